/*
 * Shows one top-level comment on a project, with its author, time and reply count, above a paged
 * list of its replies, and lets the user post a new reply. onCreate first reads the intent extras,
 * then fills the header in initViews, which also copies the comment id used by every request, and
 * only then loads the first page. The reply list is one list held by both the activity and the
 * adapter: refresh results go in at the front, load-more results go at the end, and a reply the
 * user posts is inserted at the top as a temporary entry. Posting needs the current user's info,
 * so the first send fetches it and sends once the answer arrives.
 */
package com.cydemex.client.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.bean.CommentInfo;
import com.cydemex.client.bean.UserInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.user.CommentCommentListRequest;
import com.cydemex.client.request.user.CommentRequest;
import com.cydemex.client.request.user.GetUserInfoRequest;
import com.cydemex.client.utils.ConstantUtil;
import com.cydemex.client.utils.TimeUtil;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.view.MsgListView;
import com.cydemex.client.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_comments_comments)
public class CommentsCommentsActivity extends BaseActivity  implements CommentCommentListRequest.CommentCommentListListener,
        CommentRequest.CommentsRequestListener , GetUserInfoRequest.GetUserInfoRequestListener , MsgListView.IXListViewListener {

    private static final String TAG = "GroupChatActivity";

    @ViewInject(R.id.title_left)
    private ImageView mTitleLeftBtn;

    @ViewInject(R.id.title_center)
    private View mTitleCenter;

    @ViewInject(R.id.title_right)
    private ImageView mTitlerightBtn;

    @ViewInject(R.id.title_text)
    private TextView mTitle;

    @ViewInject(R.id.msg_listView)
    private MsgListView mMsgListView;

    @ViewInject(R.id.input)
    private EditText mChatEditText;

    @ViewInject(R.id.inputBar)
    private View mInputBar;

    @ViewInject(R.id.send)
    private Button sendButton;

    @ViewInject(R.id.project_img)
    private ImageView mProjectPic;

    @ViewInject(R.id.project_name)
    private TextView mProjectName;

    @ViewInject(R.id.icon)
    RoundImageView avatar ;

    @ViewInject(R.id.textView2)
    TextView content ;

    @ViewInject(R.id.datetime)
    TextView time ;

    @ViewInject(R.id.memname)
    TextView memName ;

    @ViewInject(R.id.reply_tv)
    TextView replyTv ;

    /**
     * Stays null until a GetUserInfoRequest answers; the send button checks it to decide whether
     * to post now or fetch the user first.
     */
    private UserInfo repUserInfo;

    /**
     * 聊天类型:0:客服微信群;  1:小组微信群 ; 2:平评论
     */
    public static final String CHAT_TYPE_KEY = "chat_type_key";
    public static final int CHAT_CUSTOMER_SERVICE = 0;
    public static final int CHAT_DISCUSSION_GROUP = 1;
    public static final int CHAT_PING_LUN = 2;
    public static final String COMMENTS_KEY = "comments";

    /**
     * The adapter holds this same list object, so whatever the callbacks add here is what the rows
     * show.
     */
    List<CommentInfo> mProjectList = new ArrayList<CommentInfo>();

    private CommentsCommentsAdapter mCommentsCommentsAdapter;

    private InputMethodManager mInputMethodManager;

    private int type;
    private String projectImg = "";
    private String projectName = "";
    private String projectId = "";
    /**
     * Stays empty unless a CommentInfo extra was passed, because initViews is the only place that
     * sets it.
     */
    private String comment_id = "";

    public static final String PROJECT_ID_KEY = "project_id";
    public static final String PROJECT_IMG_KEY = "project_img";
    public static final String PROJECT_NAME_KEY = "project_name";
    private CommentInfo mCommentInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageName = this.getClass().getName();
        // initData must run first: initViews reads the extras it stores, and the first request
        // below depends on comment_id, which initViews sets.
        initData();
        initViews();
        sendRequest(comment_id,20,"");
    }

    private void initData() {
        Intent intent = getIntent();
        projectId = intent.getStringExtra(PROJECT_ID_KEY);
        projectImg = intent.getStringExtra(PROJECT_IMG_KEY);
        projectName = intent.getStringExtra(PROJECT_NAME_KEY);
        mCommentInfo = intent.getParcelableExtra(COMMENTS_KEY);
    }

    /**
     * The sign of count sets the direction: onCommentsListFetched puts results at the front when
     * reqMax is positive and at the end when it is negative. A count of 0 leaves reqMax at the
     * request's default. An empty ccid sends no anchor id, which asks for the first page.
     */
    private void sendRequest(String commentid , int count, String ccid) {
        CommentCommentListRequest mCommentCommentListRequest = new CommentCommentListRequest(this);
        mCommentCommentListRequest.reqCommentid = commentid;
        if (count != 0) {
            mCommentCommentListRequest.reqMax = count;
        }
        if (!TextUtils.isEmpty(ccid)) {
            mCommentCommentListRequest.reqCommentCommentid = ccid;
        }
        RequestManager.getInstance().sendRequest(mCommentCommentListRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mTitleLeftBtn.setImageResource(R.drawable.search_title_back);
        mTitle.setVisibility(View.VISIBLE);
        mTitlerightBtn.setVisibility(View.GONE);
        mTitleCenter.setVisibility(View.GONE);
        mTitleLeftBtn.setVisibility(View.VISIBLE);

        mChatEditText.addTextChangedListener(textWatcher);
        // Starts disabled; textWatcher enables it once the input has text.
        sendButton.setEnabled(false);

        mCommentsCommentsAdapter = new CommentsCommentsAdapter(this , mProjectList);
        mMsgListView.setAdapter(mCommentsCommentsAdapter);
        mMsgListView.setXListViewListener(this);
        // Lets the list fire onLoadMore, alongside onRefresh, from the list's pull gestures.
        mMsgListView.setPullLoadEnable(true);

        mTitle.setText(R.string.ping_lun_xq);
        mProjectName.setText(projectName);
        if (!TextUtils.isEmpty(projectImg)) {
            ImageLoader.getInstance().displayImage(projectImg, mProjectPic);
        } else {
            mProjectPic.setVisibility(View.GONE);
        }
        // The header is filled only when a comment was passed in; otherwise it keeps the layout's
        // defaults.
        if (mCommentInfo != null) {
            long dateMilliseconds = mCommentInfo.hftime;
            comment_id = mCommentInfo.pro_comment_id;
            // hftime is in seconds, so it is multiplied by 1000 for milliseconds; for example
            // 1,500,000,000 becomes 1,500,000,000,000.
            String date = TimeUtil.getChatTime(dateMilliseconds * 1000);
            String message = mCommentInfo.content;
            String uname = mCommentInfo.uname;
            String imageUrl = mCommentInfo.tx;
            int total = mCommentInfo.total;
            // Passes the text's font height so the converter can size what it inserts to match the
            // line.
            float fontHeight = content.getPaint().getFontMetrics(null);
            content.setText(ConstantUtil.convertNormalStringToSpannableString(this,message, true,fontHeight));
            replyTv.setText(String.format(getString(R.string.reply_count),total));
            time.setText(date);
            memName.setText(uname);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.ic_mine_avator_default) //设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.ic_mine_avator_default) //设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.ic_mine_avator_default) //设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true) //设置下载的图片是否缓存在内存中
                    .cacheOnDisc(true) //设置下载的图片是否缓存在SD卡中
                    .build();

            ImageLoader.getInstance().displayImage(imageUrl,avatar , options);
        }

    }

    /**
     * Only the back button and the send button have cases in the switch; other ids bound here do
     * nothing.
     */
    @OnClick({2131493280, 2131493281, 2131493257, 2131492945, 2131492944})
    private void viewOnclick(View view) {
        switch (view.getId()) {
            case R.id.title_left:  //返回
                finish();
                break;
            case R.id.send:  //发送数据
                // After the first successful user lookup, later sends go straight out. Until then
                // each tap shows progress and fetches the user, and onUserInfoFetched then calls
                // sendMessage again.
                if (repUserInfo != null) {
                    sendMessage();
                } else {
                    showProgress(true);
                    GetUserInfoRequest mGetUserInfoRequest = new GetUserInfoRequest(this);
                    RequestManager.getInstance().sendRequest(mGetUserInfoRequest);
                }
                break;
        }
    }

    @OnTouch({R.id.msg_listView})
    private boolean viewOnTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.msg_listView:
                // Tapping the list hides the keyboard. Returning false lets the list go on
                // handling the touch, so it still scrolls.
                mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
                break;
        }
        return false;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button stays enabled only while the box holds at least one character.
            if (s.length() > 0) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void sendMessage() {
        if (null == mChatEditText) {
            ToastUtils.showShort(this, R.string.unable_to_send);
        } else {
            // The input is cleared only after the request is queued. The text is therefore still
            // in the box when the user-info path calls back into this method.
            String msg = mChatEditText.getText().toString();
            if (TextUtils.isEmpty(msg)) {
                ToastUtils.showShort(this, R.string.content_not_empty);
            } else {
                sendMessage(msg);
                mChatEditText.setText("");
            }
        }
    }

    /**
     * The reply is tied to both the project and the top comment being viewed.
     */
    private void sendMessage(String msg) {
        CommentRequest mCommentRequest = new CommentRequest(this);
        mCommentRequest.reqContent = msg;
        mCommentRequest.reqProjId = projectId;
        mCommentRequest.reqCommentId = comment_id;
        RequestManager.getInstance().sendRequest(mCommentRequest);
    }

    /**
     * Uses the first entry that is not a temporary local reply as the anchor. Temporary entries
     * have an empty id and cannot serve as one. For example, with [temp, A, B] the anchor is A. If
     * every entry is temporary, commentInfo ends as the last temporary entry, its id is empty, and
     * the refresh just stops.
     */
    @Override
    public void onRefresh() {
        if (mProjectList != null) {
            if (mProjectList.size() > 0) {
                CommentInfo commentInfo = null;
                for (int i = 0;i < mProjectList.size();i++) {
                    commentInfo = mProjectList.get(i);
                    if (!commentInfo.isTemMsg) {
                        break;
                    }
                }
                if (commentInfo == null || TextUtils.isEmpty(commentInfo.pro_comment_id)) {
                    mMsgListView.stopRefresh();
                    return;
                }
                sendRequest(comment_id, 20, commentInfo.pro_comment_id);
            } else {
                sendRequest(comment_id, 20, "");
            }
        }
    }

    /**
     * Mirrors onRefresh from the other end. It scans backward for the last real entry and asks
     * with count -20 so the results are appended.
     */
    @Override
    public void onLoadMore() {
        if (mProjectList != null) {
            if (mProjectList.size() > 0) {
                CommentInfo commentInfo = null;
                for (int i = mProjectList.size()-1;i >= 0;i--) {
                    commentInfo = mProjectList.get(i);
                    if (!commentInfo.isTemMsg) {
                        break;
                    }
                }
                if (commentInfo == null || TextUtils.isEmpty(commentInfo.pro_comment_id)) {
                    mMsgListView.stopLoadMore();
                    return;
                }
                sendRequest(comment_id, -20, commentInfo.pro_comment_id);
            } else {
                sendRequest(comment_id, -20, "");
            }
        }
    }

    /**
     * Each kind of failed request undoes only its own UI state: list requests stop both pull
     * indicators, and a failed user lookup hides the progress shown by the send button.
     */
    @Override
    public void onRequestError(RequestBase request) {
        if (request instanceof CommentCommentListRequest) {
            mMsgListView.stopLoadMore();
            mMsgListView.stopRefresh();
        } else if (request instanceof GetUserInfoRequest) {
            showProgress(false);
            ToastUtils.showShort(this, R.string.unable_to_send);
        } else if (request instanceof CommentRequest) {
            ToastUtils.showShort(this, R.string.unable_to_send);
        }
    }

    /**
     * Called when a reply is posted. The reply is shown at once as a placeholder built from the
     * cached user and the sent text, with an empty id, the current time in seconds and isTemMsg
     * set, so that refresh and load-more skip it as an anchor. If repUserInfo is null, nothing is
     * inserted.
     */
    @Override
    public void onCommentsFetched(CommentRequest request) {
        if (mProjectList != null) {
            if (repUserInfo != null) {
                CommentInfo mCommentInfo = new CommentInfo();
                mCommentInfo.pro_comment_id = "";
                mCommentInfo.userid = repUserInfo.userId;
                mCommentInfo.uname = repUserInfo.nick;
                mCommentInfo.tx = repUserInfo.userCover;
                mCommentInfo.content = request.reqContent;
                mCommentInfo.hftime = System.currentTimeMillis() / 1000;
                mCommentInfo.total = 0;
                mCommentInfo.isTemMsg = true;
                mProjectList.add(0, mCommentInfo);
            }
            if (mProjectList.size() > 0 && mCommentsCommentsAdapter != null) {
                mCommentsCommentsAdapter.setProjectList(mProjectList);
            }
        }
    }

    @Override
    public void onCommentsListFetched(CommentCommentListRequest request) {
        // Both indicators are stopped before checking the result, so an empty response still ends
        // the gesture.
        mMsgListView.stopLoadMore();
        mMsgListView.stopRefresh();
        if (request.repProjectList != null) {
            // A reqMax of 0 matches neither branch, so those results are dropped.
            if (request.reqMax > 0) {
                mProjectList.addAll(0, request.repProjectList);
            } else if (request.reqMax < 0) {
                mProjectList.addAll(request.repProjectList);
            }
            if (mCommentsCommentsAdapter != null) {
                mCommentsCommentsAdapter.setProjectList(mProjectList);
            }
        }
    }

    @Override
    public void onUserInfoFetched(GetUserInfoRequest request) {
        showProgress(false);
        // sendMessage runs even if the response has no user info. The reply is still posted, but
        // onCommentsFetched then inserts no placeholder.
        repUserInfo = request.repUserInfo;
        sendMessage();
    }
}
