/*
 * Shows one project's comments together with a summary header, and lets the user post new
 * comments. onCreate reads the project fields from the Intent, builds the views and asks for the
 * first page of 20. The sign of a request's reqMax decides where the returned page goes: positive
 * pages are added at the top and negative pages at the bottom. The list is shared by reference
 * with CommentsAdapter. Sending needs the user's profile first, so it is fetched once if missing.
 * After a successful post, a local placeholder row is added at the top. Tapping a real row opens
 * that comment's thread.
 */
package com.cydemex.client.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.bean.CommentInfo;
import com.cydemex.client.bean.UserInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.user.CommentRequest;
import com.cydemex.client.request.user.CommentsListRequest;
import com.cydemex.client.request.user.GetUserInfoRequest;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.view.MsgListView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_comments)
public class CommentsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		CommentRequest.CommentsRequestListener, CommentsListRequest.CommentsListRequestListener,
		GetUserInfoRequest.GetUserInfoRequestListener, MsgListView.IXListViewListener {
	
	/**
	 * Intent extra keys. Callers that start this screen, and CommentsCommentsActivity, use them to
	 * pass project details.
	 */
	public static final String PROJECT_ID_KEY = "project_id";
	public static final String PROJECT_IMG_KEY = "project_img";
	public static final String PROJECT_NAME_KEY = "project_name";
	public static final String CHAT_TYPE_KEY = "chat_type_key";
	public static final String PROJECT_CREATE_TIME_KEY = "project_create_time";
	public static final String PROJECT_MJZTS_KEY = "project_mjzts";
	public static final String PROJECT_RAISED_KEY = "project_raised";


	private static final String TAG = "GroupChatActivity";

	/**
	 * Chat modes read by ChatAdapter. Only CHAT_DISCUSSION_GROUP is compared against in the code
	 * here.
	 */
	public static final int CHAT_CUSTOMER_SERVICE = 0;
	public static final int CHAT_DISCUSSION_GROUP = 1;
	public static final int CHAT_PING_LUN = 2;

	/**
	 * Page size for list requests. Its sign gives the paging direction: +20 loads above the anchor
	 * and -20 loads below it.
	 */
	private final int NUM = 20;

	@ViewInject(R.id.title_text)
	private TextView mTitle;

	@ViewInject(R.id.title_center)
	private View mTitleCenter;

	@ViewInject(R.id.title_left)
	private ImageView mTitleLeftBtn;

	@ViewInject(R.id.title_right)
	private ImageView mTitlerightBtn;

	@ViewInject(R.id.input)
	private EditText mChatEditText;

	@ViewInject(R.id.inputBar)
	private View mInputBar;
	@ViewInject(R.id.msg_listView)
	private MsgListView mMsgListView;
	private CommentsAdapter mCommentsAdapter;
	@ViewInject(R.id.send)
	private Button sendButton;
	@ViewInject(R.id.project_name)
	private TextView mProjectName;
	@ViewInject(R.id.project_img)
	private ImageView mProjectPic;
	@ViewInject(R.id.raised)
	private TextView tvRaised;
	@ViewInject(R.id.surplus)
	private TextView tvSurplus;
	/**
	 * The same list object is handed to CommentsAdapter. Changes made here therefore only need a
	 * notify, done through setProjectList.
	 */
	List<CommentInfo> mProjectList = new ArrayList<CommentInfo>();
	private InputMethodManager mInputMethodManager;

	/**
	 * Profile of the logged-in user. It stays null until the first send fetches it, and it
	 * supplies the name and avatar for placeholder rows.
	 */
	private UserInfo repUserInfo;
	
	/**
	 * Creation time in seconds; initViews multiplies it by 1000. projectMjts is the number of days
	 * in the project's run.
	 */
	private long projectCreateTime;
	private int projectMjts;
	private double projectRaised;
	private int type;

	private String projectImg = "";
	private String projectName = "";
	private String projectId = "";
	
	/**
	 * Keeps the send button enabled only while the input holds at least one character.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0) {
				sendButton.setEnabled(true);
			} else  {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = this.getClass().getName();
		initData();
		initViews();
		// The first load uses a positive page size and no anchor id, so the result is added at the
		// top of the empty list.
		sendRequest(projectId, NUM, "");
		
	}
	
	private void initData() {
		Intent intent = getIntent();
		projectId = intent.getStringExtra(PROJECT_ID_KEY);
		projectImg = intent.getStringExtra(PROJECT_IMG_KEY);
		projectName = intent.getStringExtra(PROJECT_NAME_KEY);
		projectCreateTime = intent.getLongExtra(PROJECT_CREATE_TIME_KEY, 0);
		projectMjts = intent.getIntExtra(PROJECT_MJZTS_KEY, 0);
		projectRaised = intent.getDoubleExtra(PROJECT_RAISED_KEY, 0);
	}
	
	/**
	 * When max is 0, reqMax keeps the request's own default. When commentId is empty, no anchor is
	 * set.
	 */
	private void sendRequest(String id, int max, String commentId) {
		CommentsListRequest mCommentsListRequest = new CommentsListRequest(this);
		mCommentsListRequest.reqProjId = id;
		if (max != 0) {
			mCommentsListRequest.reqMax = max;
		}
		if (!TextUtils.isEmpty(commentId)) {
			mCommentsListRequest.reqCommentid  = commentId;
		}
		
		RequestManager.getInstance().sendRequest(mCommentsListRequest);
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
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		mTitleLeftBtn.setImageResource(R.drawable.search_title_back);
		mTitle.setVisibility(View.VISIBLE);
		mTitlerightBtn.setVisibility(View.GONE);
		mTitleCenter.setVisibility(View.GONE);
		mTitleLeftBtn.setVisibility(View.VISIBLE);
		mChatEditText.addTextChangedListener(textWatcher);
		sendButton.setEnabled(false);

		mCommentsAdapter = new CommentsAdapter(this, mProjectList);
		mMsgListView.setAdapter(mCommentsAdapter);
		mMsgListView.setPullLoadEnable(true);
		mMsgListView.setXListViewListener(this);
		mMsgListView.setOnItemClickListener(this);

		mTitle.setText(R.string.ping_lun);
		mProjectName.setText(projectName);
		
		// Uses the current time plus the application's time difference. For example, if the
		// adjusted now is 3.5 days after projectCreateTime*1000, integer division gives
		// managedDays 3. With projectMjts 30, the summary then shows 27 days left. A result of 0
		// or below shows the project-ended text instead.
		long timeDifference = WCApplication.getInst().getTimeDifference();
		long currentTime = System.currentTimeMillis();
		currentTime += timeDifference;
		long remainingTime = currentTime - projectCreateTime * 1000; // ms
		int managedDays = new Long(remainingTime / 1000 / 60 / 60 / 24).intValue();
		int leftDays = projectMjts - managedDays;
		String dayString = getString(R.string.day);
		String dayString2 = getString(R.string.yuan);
		// The amount raised is formatted through its string form. For example, a value of 1500.0
		// is inserted as "1500.0".
		String rgje = String.format(dayString2, projectRaised + "");
		String ssed = null;
		if (leftDays > 0) {
			ssed = String.format(dayString, leftDays + "");

		} else {
			ssed = getString(R.string.project_end);
		}
		
		tvRaised.setText(rgje);
		tvSurplus.setText(ssed);
        
        // With no image URL, the picture view is hidden instead of left empty.
        if (!TextUtils.isEmpty(projectImg)) {
        	ImageLoader.getInstance().displayImage(projectImg, mProjectPic);
        } else {
        	mProjectPic.setVisibility(View.GONE);
        }
	}
	
	@OnClick({ R.id.send, R.id.title_right, R.id.title_left, R.id.project_name, R.id.project_img })
	private void viewOnclick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.send:
			// A missing profile is loaded first, with a progress indicator. onUserInfoFetched then
			// stores it and continues the send. Both that path and a failed fetch hide the
			// progress again.
			if (repUserInfo != null) {
				sendMessage();
			} else {
				showProgress(true);
				GetUserInfoRequest mGetUserInfoRequest = new GetUserInfoRequest(this);
				RequestManager.getInstance().sendRequest(mGetUserInfoRequest);
			}
			break;
		default:
			break;
		}
	}

	@OnTouch({ R.id.msg_listView })
	private boolean viewOnTouch(View v, MotionEvent m) {
		switch (v.getId()) {
		case R.id.msg_listView:
			mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
			break;
		default:
			break;
		}
		// Returns false so the list still receives the touch and scrolls. The keyboard is only
		// hidden as a side effect.
		return false;
	}

	private void sendMessage() {
		if (mChatEditText == null) {
			ToastUtils.showShort(CommentsActivity.this, R.string.unable_to_send);
			return;
		} else {
			String msg = mChatEditText.getText().toString();
			if (TextUtils.isEmpty(msg)) {
				ToastUtils.showShort(CommentsActivity.this, R.string.content_not_empty);
				return;
			} else {
				sendMessage(msg);
				// The input is cleared right after the request is queued, before the server has
				// answered.
				mChatEditText.setText("");
			}
		}

	}

	/**
	 * Sends only the text and the project id. The user's identity is added by the request itself
	 * or its manager.
	 */
	private void sendMessage(String content) {
		CommentRequest mCommentRequest = new CommentRequest(this);
		mCommentRequest.reqContent = content;
		mCommentRequest.reqProjId = projectId;
		RequestManager.getInstance().sendRequest(mCommentRequest);
	}

	/**
	 * Uses the first row that is not a local placeholder as the anchor. Placeholders have an empty
	 * id and a local time, so they cannot anchor a page. If every row is a placeholder, nothing is
	 * fetched.
	 */
	@Override
	public void onRefresh() {
		if (mProjectList != null) {
			if (mProjectList.size() > 0) {
				CommentInfo item = null;
				for (int i = 0; i < mProjectList.size(); i++) {
					item = mProjectList.get(i);
					if (!item.isTemMsg) {
						break;
					}
				}
				if (item != null && !TextUtils.isEmpty(item.pro_comment_id)) {
					sendRequest(projectId, NUM, item.pro_comment_id);
				} else {
					mMsgListView.stopRefresh();
				}
			} else {
				sendRequest(projectId, NUM, "");
			}
		}
	}

	/**
	 * Mirror of onRefresh for the bottom of the list. It scans from the end for the last real
	 * comment and asks for the next 20 below it. If there is no usable anchor, it stops both
	 * indicators and shows a no-more-comments toast.
	 */
	@Override
	public void onLoadMore() {
		if (mProjectList != null) {
			if (mProjectList.size() > 0) {
				CommentInfo item = null;
				for (int i = mProjectList.size() - 1; i >= 0; i--) {
					item = mProjectList.get(i);
					if (!item.isTemMsg) {
						break;
					}
				}
				if (item != null && !TextUtils.isEmpty(item.pro_comment_id)) {
					sendRequest(projectId, -NUM, item.pro_comment_id);
				} else {
					mMsgListView.stopLoadMore();
					mMsgListView.stopRefresh();
					ToastUtils.showShort(CommentsActivity.this, "没有更多评论");
				}
			} else {
				// An empty list loads with a negative page size, so the results are added at the
				// bottom.
				sendRequest(projectId, -NUM, "");
			}
		}
	}

	@Override
	public void onRequestError(RequestBase request) {
		// For a list request, the pull indicators must be stopped, or the list would stay in its
		// loading state. A failed profile or post request only shows the unable-to-send toast.
		if (request instanceof CommentsListRequest) {
			mMsgListView.stopLoadMore();
			mMsgListView.stopRefresh();
		} else if (request instanceof GetUserInfoRequest) {
			showProgress(false);
			ToastUtils.showShort(CommentsActivity.this, R.string.unable_to_send);
		} else if (request instanceof CommentRequest) {
			ToastUtils.showShort(CommentsActivity.this, R.string.unable_to_send);
		}
	}

	@Override
	public void onCommentsListFetched(CommentsListRequest request) {
		mMsgListView.stopLoadMore();
		mMsgListView.stopRefresh();
		// The page goes at the top when reqMax > 0 and at the bottom when reqMax < 0. A request
		// with reqMax 0 adds nothing to the list.
		if (request.repProjectList != null) {

			if (request.reqMax > 0) {
				mProjectList.addAll(0, request.repProjectList);
			} else if (request.reqMax < 0) {
				mProjectList.addAll(request.repProjectList);
			}
			if (mCommentsAdapter != null) {
				mCommentsAdapter.setProjectList(mProjectList);
			}
			
		}
	}

	@Override
	public void onCommentsFetched(CommentRequest request) {
		if (mProjectList != null) {
			if (repUserInfo != null) {
				// Builds a placeholder for the posted comment from the cached profile. The
				// placeholder has an empty id, hftime in seconds so the adapter's x1000 applies,
				// and zero replies. It is marked isTemMsg, so paging and item taps skip it.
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
			
			if (mProjectList.size() > 0 && mCommentsAdapter != null) {
				mCommentsAdapter.setProjectList(mProjectList);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mCommentsAdapter != null) {
			// The list position is shifted down by one before it is used as an adapter index.
			CommentInfo mCommentInfo = (CommentInfo) mCommentsAdapter.getItem(position - 1);
			// Placeholder rows have no server id, so they cannot open a comment thread.
			if (mCommentInfo.isTemMsg) {
				return;
			}
			Intent plIntente = new Intent(this, CommentsCommentsActivity.class);
			plIntente.putExtra(CommentsActivity.PROJECT_ID_KEY, projectId);
			plIntente.putExtra(CommentsActivity.PROJECT_IMG_KEY, projectImg);
			plIntente.putExtra(CommentsActivity.PROJECT_NAME_KEY, projectName);
			plIntente.putExtra("comments", mCommentInfo);
			startActivity(plIntente);
		}
		
	}

	@Override
	public void onUserInfoFetched(GetUserInfoRequest request) {
		showProgress(false);
		repUserInfo = request.repUserInfo;
		sendMessage();
	}

}
