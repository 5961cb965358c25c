/*
 * Shows a chat screen for one project in one of two modes chosen by the CHAT_TYPE_KEY extra: a
 * customer-service thread that loads and posts comments through the app's own requests, or a
 * discussion group carried by a JMessageClient group conversation. In group mode, onCreate leads
 * to InJMessage, which looks for a group named after the project id in the shared
 * JMessageUtil.mGroupList. If none matches, it refills that list under the admin account, and it
 * creates the group if there is still no match. It then logs in as "<login id>_jmessage", joins
 * the group if needed and loads recent messages. Sent and received messages go into mMsgList and
 * are turned into CommentInfo rows in mProjectList, which ChatAdapter draws; six emoji grid pages
 * insert face strings into the input box.
 */
package com.cydemex.client.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.callback.GetGroupIDListCallback;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.GetGroupMembersCallback;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.bean.CommentInfo;
import com.cydemex.client.bean.JMUserInfo;
import com.cydemex.client.bean.ProjectInfo;
import com.cydemex.client.bean.RewardProjectInfo;
import com.cydemex.client.bean.StockProjectBasicInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.reward.RewardProjectRequest;
import com.cydemex.client.request.stock.StockBasicProjectRequest;
import com.cydemex.client.request.user.AddServiceRequest;
import com.cydemex.client.request.user.GetUserInfoRequest;
import com.cydemex.client.request.user.ServiceListRequest;
import com.cydemex.client.request.usrprj.CheckDiscussionGroupRequest;
import com.cydemex.client.request.usrprj.CreatDiscussionGroupRequest;
import com.cydemex.client.request.usrprj.DeleteDiscussionGroupRequest;
import com.cydemex.client.request.usrprj.UserchatRequest;
import com.cydemex.client.utils.ConstantUtil;
import com.cydemex.client.utils.HandleResponseCode;
import com.cydemex.client.utils.JsonUtil;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.view.CirclePageIndicator;
import com.cydemex.client.view.MsgListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The layout and the ViewInject fields are bound by xUtils annotations. Each request below is
 * built with this activity as its listener, so every reply returns to one of the Fetched or
 * onRequestError methods here.
 */
@ContentView(R.layout.group_chat)
public class ChatActivity extends BaseActivity implements RewardProjectRequest.RewardProjectRequestListener,
		StockBasicProjectRequest.StockBasicProjectRequestListener,
		AddServiceRequest.AddServiceRequestListener, GetUserInfoRequest.GetUserInfoRequestListener,
		ServiceListRequest.ServiceListRequestListener, CheckDiscussionGroupRequest.CheckDiscussionGroupRequestListener,
		CreatDiscussionGroupRequest.CreatDiscussionGroupRequestListener, UserchatRequest.UserchatRequestListener,
		MsgListView.IXListViewListener {

	/**
	 * Values for the CHAT_TYPE_KEY extra, read into type by initData; requestData, initViews and
	 * sendMessage branch on type.
	 */
	public static final int CHAT_CUSTOMER_SERVICE = 0;
	public static final int CHAT_DISCUSSION_GROUP = 1;
	public static final int CHAT_PING_LUN = 2;

	public static final String CHAT_TYPE_KEY = "chat_type_key";
	/**
	 * Values for the PROJECT_TYPE_KEY extra; they pick which project request refreshes the raised
	 * amount in initViews.
	 */
	public static final int PROJECT_TYPE_EBCF = 0;
	public static final int PROJECT_TYPE_RECF = 1;

	/**
	 * Intent extra keys. Only the id and type keys are read in every mode; the rest are read only
	 * for a discussion group.
	 */
	public static final String PROJECT_TYPE_KEY = "project_type";
	public static final String PROJECT_ID_KEY = "project_id";
	public static final String PROJECT_IMG_KEY = "project_img";
	public static final String PROJECT_NAME_KEY = "project_name";
	public static final String PROJECT_CREATE_TIME_KEY = "project_create_time";
	public static final String PROJECT_MJZTS_KEY = "project_mjzts";
	public static final String PROJECT_RAISED_KEY = "project_raised";

	/**
	 * Tells whether the group screen was opened from a create flow or a list; only FROM_LIST makes
	 * initViews fetch a fresh raised amount.
	 */
	public static final String CHAT_DISCUSSION_GROUP_FROM_KEY = "chat_discussion_group_from_key";
	public static final int CHAT_DISCUSSION_GROUP_FROM_CREATE = 0;
	public static final int CHAT_DISCUSSION_GROUP_FROM_LIST = 1;

	/**
	 * mOffset starts as the size of the first history page (18) and is later set by
	 * dropDownToRefresh to the size of the last older page. mStart is the index, counted from the
	 * newest message, where the next older page begins.
	 */
	private int mOffset = 18;
	private int mStart;
	/**
	 * Set true by dropDownToRefresh when it fetched at least one older message; refresh uses it to
	 * choose the scroll position.
	 */
	private boolean mHasLastPage = false;
	private boolean mIsFaceShow = false;
	/**
	 * Index of the emoji page in view, kept by the indicator listener and used to turn a grid
	 * position into a face index.
	 */
	private int mCurrentPage = 0;

	/**
	 * Rows shown by ChatAdapter in both modes, oldest at the top. In group mode they are rebuilt
	 * from mMsgList; in customer-service mode they come from ServiceListRequest replies.
	 */
	List<CommentInfo> mProjectList = new ArrayList<CommentInfo>();

	@ViewInject(R.id.title_left)
	private ImageView mTitleLeftBtn;
	@ViewInject(R.id.title_right_tv)
	private TextView mTitlerightTv;
	@ViewInject(R.id.title_center)
	private View mTitleCenter;
	@ViewInject(R.id.title_text)
	private TextView mTitle;
	@ViewInject(R.id.title_right)
	private ImageView mTitlerightBtn;

	@ViewInject(R.id.face_ll)
	private LinearLayout mFaceRoot;
	@ViewInject(R.id.face_pager)
	private ViewPager mFaceViewPager;
	@ViewInject(R.id.face_switch_btn)
	private ImageButton mFaceSwitch;
	@ViewInject(R.id.msg_listView)
	private MsgListView mMsgListView;
	@ViewInject(R.id.inputBar)
	private View mInputBar;
	@ViewInject(R.id.input)
	private EditText mChatEditText;

	@ViewInject(R.id.customer_service_layout)
	private View mCustomerServiceLayout;
	@ViewInject(R.id.group_chat_layout)
	private View mGroupChatLayout;

	@ViewInject(R.id.project_name)
	private TextView mProjectName;
	@ViewInject(R.id.project_img)
	private ImageView mProjectPic;
	@ViewInject(R.id.raised)
	private TextView tvRaised;
	@ViewInject(R.id.surplus)
	private TextView tvSurplus;

	@ViewInject(R.id.send)
	private Button sendButton;
	private ChatAdapter mChatAdapter;

	/**
	 * Raw group messages, oldest first. Non-text messages are skipped during conversion, so this
	 * list can hold more entries than mProjectList.
	 */
	private List<Message> mMsgList = new ArrayList<Message>();

	/**
	 * The face map's keys in keySet order. getGridView reads the key and the map's values at the
	 * same index, so it relies on both iterating in the same order.
	 */
	private List<String> mFaceMapKeys;
	private InputMethodManager mInputMethodManager;

	private int type;
	private String projectId = "";
	private String projectImg = "";
	private String projectName = "";
	private long projectCreateTime;
	private int projectMjts;
	private double projectRaised;

	/**
	 * Number of getGroupInfo callbacks still pending in checkAllGroup; reCheck runs when it
	 * reaches zero.
	 */
	private int mGropCount = 0;
	private GroupInfo mGroupInfo;
	private Conversation groupConversation;
	/**
	 * Id of this project's group, set only in loadGroupDataRequest; every member, conversation and
	 * exit call uses it.
	 */
	private long groupId;

	/**
	 * Keeps the send button enabled only while the input holds at least one character.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				sendButton.setEnabled(true);
			} else {
				sendButton.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private static final String TAG = "GroupChatActivity";
	private int cdg_from_type = CHAT_DISCUSSION_GROUP_FROM_CREATE;
	/**
	 * Set once the user's session has entered the group conversation. onDestroy uses it to exit
	 * and log out, and sendMessage restarts the join flow while it is false.
	 */
	private Boolean islogin = false;
	private int projecy_type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run first, because initViews and requestData read type, projectId and the
		// project fields it fills; requestData runs last because its callbacks use the adapter
		// created in initViews.
		super.onCreate(savedInstanceState);

		mPageName = "chat_customer_service";

		initData();

		initViews();

		initFacePage();

		requestData();

}

	private void requestData() {
		// Loads the latest 20 comments; an empty comment id means no anchor.
		if (type == CHAT_CUSTOMER_SERVICE) {
			sendRequest(projectId, 20, "");

		} else if (type == CHAT_DISCUSSION_GROUP) {
			JMessageClient.setNotificationMode(0);

			// The progress dialog stays up, not cancelable, until the group flow finishes; each
			// failure branch in that flow calls showProgress(false).
			setCancelable(false);
			showProgress(true);
			
			InJMessage();
		}
	}

	/**
	 * Logs in as admin and replaces the shared group cache with the info of every group id. Each
	 * getGroupInfo callback decrements mGropCount; for example, 3 ids set the count to 3, and
	 * reCheck runs after the third callback. With no groups, reCheck runs at once.
	 */
	public void checkAllGroup() {
		JMessageClient.logout();
		JMessageClient.login("admin", "000000", new BasicCallback() {

			@Override
			public void gotResult(int code, String arg1) {
				if (code == 0) {
					JMessageClient.getGroupIDList(new GetGroupIDListCallback() {

						@Override
						public void gotResult(int code, String desc,
								List<Long> groupIds) {
							if (code == 0) {

								JMessageUtil.mGroupList.clear();

								// A null id list counts as zero groups, so reCheck still runs.
								mGropCount = (groupIds == null ? 0 : groupIds
										.size());

								if (mGropCount == 0) {
									reCheck();
								}
								if (groupIds != null) {
									for (long groupID : groupIds) {
										getGroupInfo(groupID);
									}
								}

							}
						}
					});
				} else {
					Log.d("gang", "login failed");
					ToastUtils.showShort(WCApplication.getInst(),
							R.string.get_msg_filed);
				}

			}
		});
	}

	/**
	 * The counter is decremented even when the lookup returns no info, so one failed group does
	 * not stop reCheck from running.
	 */
	public void getGroupInfo(long groupID) {
		JMessageClient.getGroupInfo(groupID, new GetGroupInfoCallback() {

			@Override
			public void gotResult(int code, String desc, GroupInfo groupInfo) {
				if (groupInfo != null) {
					JMessageUtil.mGroupList.add(groupInfo);
				}

				mGropCount--;
				if (mGropCount <= 0) {
					reCheck();
				}
			}
		});
	}

	/**
	 * Tries the cached group list first. A group matches when its name equals the project id,
	 * which is the name creatGroup gives it. On a miss it refills the cache through checkAllGroup
	 * instead of creating at once.
	 */
	private void InJMessage() {
		mGroupInfo = null;
		for (GroupInfo info : JMessageUtil.mGroupList) {
			if (projectId.equals(info.getGroupName())) {
				mGroupInfo = info;
				break;
			}
		}

		if (mGroupInfo == null) {
			checkAllGroup();
		} else {
			syncDisscussionGroup();
		}
	}

	/**
	 * Repeats the match after the cache refill. On a second miss it creates the group instead of
	 * refetching, so the lookup cannot loop.
	 */
	private void reCheck() {
		mGroupInfo = null;
		for (GroupInfo info : JMessageUtil.mGroupList) {
			if (projectId.equals(info.getGroupName())) {
				mGroupInfo = info;
				break;
			}
		}

		if (mGroupInfo == null) {
			creatGroup();
		} else {
			syncDisscussionGroup();
		}
	}

	/**
	 * Fills mGroupInfo only when it is still null, as it is after creatGroup led straight to
	 * loadGroupDataRequest. The info is also added to the shared cache, so the next InJMessage
	 * finds the group without a refetch.
	 */
	private void refectGroupInfo(long groupID) {
		if (mGroupInfo == null) {
			JMessageClient.getGroupInfo(groupID, new GetGroupInfoCallback() {

				@Override
				public void gotResult(int code, String desc, GroupInfo groupInfo) {
					mGroupInfo = groupInfo;
					if (groupInfo != null) {
						JMessageUtil.mGroupList.add(groupInfo);
					}
				}
			});
		}
	}

	/**
	 * Needs mGroupInfo set. It starts the user's login and join, and at the same time asks the app
	 * server which group id it has for the project; onCheckDiscussionGroupFetched handles that
	 * reply.
	 */
	private void syncDisscussionGroup() {

		loadGroupDataRequest(mGroupInfo.getGroupID());

		CheckDiscussionGroupRequest mCheckDiscussionGroupRequest = new CheckDiscussionGroupRequest(
				this);
		mCheckDiscussionGroupRequest.reqProjId = projectId;
		RequestManager.getInstance().sendRequest(
				mCheckDiscussionGroupRequest);
	}

	/**
	 * Runs after addMeToGroup has added the user under the admin session: it switches back to the
	 * user's session and opens the conversation.
	 */
	private void loginAndChat(final String userid) {
		JMessageClient.logout();
		JMessageClient.login(userid, "000000", new BasicCallback() {

			@Override
			public void gotResult(int code, String arg1) {
				if (code == 0) {
					JMessageClient.enterGroupConversation(groupId);
					islogin = true;
					groupConversation = JMessageClient
							.getGroupConversation(groupId);
					if (groupConversation == null) {
						groupConversation = Conversation
								.createGroupConversation(groupId);
					}
					if (groupConversation != null) {
						mTitlerightTv.setEnabled(true);

						showProgress(false);
						// getMessagesFromNewest returns the newest mOffset messages newest first;
						// reversing puts them oldest first for display, and mStart = mOffset makes
						// the next older page begin after them.
						mMsgList = groupConversation.getMessagesFromNewest(0,
								mOffset);
						Log.d("gang", "mMsgList size : " + mMsgList.size());
						reverse(mMsgList);
						mStart = mOffset;

						messageListToCommentInfoList(mMsgList);

						mChatAdapter.setProjectList(mProjectList);
					}
					refectGroupInfo(groupId);
				} else {
					Log.d("gang", "login failed");
					ToastUtils
							.showShort(ChatActivity.this, R.string.get_msg_filed);
					showProgress(false);
				}
			}
		});
	}

	/**
	 * Adding members needs the admin session, so the user's session is dropped; loginAndChat logs
	 * the user back in on success.
	 */
	private void addMeToGroup(final String userid) {
		final List<String> nameList = new ArrayList<String>();
		nameList.add(userid);

		JMessageClient.logout();
		JMessageClient.login("admin", "000000", new BasicCallback() {

			@Override
			public void gotResult(int code, String arg1) {
				if (code == 0) {
					JMessageClient.addGroupMembers(groupId, nameList,
							new BasicCallback() {

								@Override
								public void gotResult(int code,
										String arg1) {
									if (code == 0) {
										loginAndChat(userid);
									} else {
										ToastUtils.showShort(ChatActivity.this,
												R.string.get_msg_filed);
										showProgress(false);
									}
								}
							});
				} else {
					ToastUtils.showShort(ChatActivity.this,
							R.string.get_msg_filed);
					showProgress(false);
				}

			}
		});
	}

	/**
	 * Checks membership by user name. A member opens the conversation directly, with the same
	 * steps as loginAndChat; a non-member goes through addMeToGroup. A failed member query leads
	 * to creatGroup.
	 */
	private void getGroupMembers(final String userid) {
		JMessageClient.getGroupMembers(groupId,
				new GetGroupMembersCallback() {

					@Override
					public void gotResult(int code, String arg1,
							List<UserInfo> members) {
						if(code == 0){
							boolean isbelongGroup = false;
							for (UserInfo userinfo : members) {
								String userName = userinfo.getUserName();
								if (userid.equals(userName)) {
									isbelongGroup = true;
									break;
								}
							}
	
							if (!isbelongGroup) {
								addMeToGroup(userid);
							} else {
								JMessageClient.enterGroupConversation(groupId);
								islogin = true;
								groupConversation = JMessageClient
										.getGroupConversation(groupId);
								if (groupConversation == null) {
									groupConversation = Conversation
											.createGroupConversation(groupId);
								}
								if (groupConversation != null) {
									mTitlerightTv.setEnabled(true);
	
									showProgress(false);
									mMsgList = groupConversation
											.getMessagesFromNewest(0, mOffset);
									Log.d("gang",
											"mMsgList size : " + mMsgList.size());
									reverse(mMsgList);
									mStart = mOffset;
	
									messageListToCommentInfoList(mMsgList);
	
									mChatAdapter.setProjectList(mProjectList);
								}
								refectGroupInfo(groupId);
							}
						} else {
							creatGroup();
						}
					}
				});
	}

	/**
	 * A failed login is taken to mean the account does not exist yet, so it registers; a
	 * successful register calls this method again.
	 */
	private void jMsgLoginUserid(final String userid) {
		JMessageClient.logout();
		JMessageClient.login(userid, "000000", new BasicCallback() {

			@Override
			public void gotResult(int code, String arg1) {
				if (code == 0) {
					getGroupMembers(userid);
				} else {
					register(userid);
				}
			}
		});
	}

	private void register(final String userid) {
		JMessageClient.register(userid, "000000", new BasicCallback() {

			@Override
			public void gotResult(int code, String arg1) {
				if (code == 0) {
					jMsgLoginUserid(userid);
				} else {
					Log.d("gang", "login failed");
					ToastUtils
							.showShort(ChatActivity.this, R.string.get_msg_filed);
					showProgress(false);
				}
			}
		});
	}

	private void reverse(List<Message> list) {

		Collections.reverse(list);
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

	/**
	 * Exits and logs out only if the join flow reached the conversation. The receiver unregistered
	 * here is the one initData registers when type is CHAT_DISCUSSION_GROUP (value 1).
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (islogin) {
			JMessageClient.exitConversaion();
			JMessageClient.logout();
		}
		if (type == 1) {
			JMessageClient.unRegisterEventReceiver(this);
		}
	}

	private void initData() {
		Intent intent = getIntent();
		type = intent.getIntExtra(CHAT_TYPE_KEY, CHAT_CUSTOMER_SERVICE);
		projectId = intent.getStringExtra(PROJECT_ID_KEY);
		projecy_type = intent.getIntExtra(PROJECT_TYPE_KEY, 0);

		if (type == CHAT_DISCUSSION_GROUP) {
			JMessageClient.registerEventReceiver(this);

			mPageName = "chat_discussion_group";
			projectImg = intent.getStringExtra(PROJECT_IMG_KEY);
			projectName = intent.getStringExtra(PROJECT_NAME_KEY);
			projectCreateTime = intent.getLongExtra(PROJECT_CREATE_TIME_KEY, 0);
			projectMjts = intent.getIntExtra(PROJECT_MJZTS_KEY, 0);
			projectRaised = intent.getDoubleExtra(PROJECT_RAISED_KEY, 0);
			cdg_from_type = intent.getIntExtra(
					CHAT_DISCUSSION_GROUP_FROM_KEY,
					CHAT_DISCUSSION_GROUP_FROM_CREATE);
		}

		// Copies the face map keys once, in keySet order, for the emoji grid to index.
		WCApplication app = (WCApplication) getApplication();
		Set<String> keySet = app.getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
	}

	private void initViews() {
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mTitleLeftBtn.setImageResource(R.drawable.search_title_back);
		mTitle.setVisibility(View.VISIBLE);
		mTitlerightBtn.setVisibility(View.GONE);
		mTitleCenter.setVisibility(View.GONE);
		mTitleLeftBtn.setVisibility(View.VISIBLE);

		mChatEditText.addTextChangedListener(textWatcher);
		sendButton.setEnabled(false);

		mChatAdapter = new ChatAdapter(this, mProjectList, type);
		mMsgListView.setAdapter(mChatAdapter);
		mMsgListView.setPullLoadEnable(false);
		mMsgListView.setXListViewListener(this);

		if (type == CHAT_CUSTOMER_SERVICE) {
			mTitlerightTv.setVisibility(View.GONE);
			mTitle.setText(R.string.customer_service);

			mCustomerServiceLayout.setVisibility(View.VISIBLE);
			mGroupChatLayout.setVisibility(View.GONE);
		} else if (type == CHAT_DISCUSSION_GROUP) {
			mTitlerightTv.setVisibility(View.VISIBLE);
			mTitlerightTv.setText(R.string.exit_group);
			mTitlerightTv.setEnabled(false);

			mTitle.setText(R.string.discussion_group);

			mCustomerServiceLayout.setVisibility(View.GONE);
			mGroupChatLayout.setVisibility(View.VISIBLE);

			mProjectName.setText(projectName);

			// Server time is the device clock plus the stored difference. projectCreateTime is in
			// seconds, so it is scaled to milliseconds, and integer division gives whole days
			// open. For example, 10.5 days open with projectMjts 30 gives leftDay 20; 0 or fewer
			// days left shows project_end.
			long timeDifference = WCApplication.getInst().getTimeDifference();
			long serverCurrentTimeMillis = System.currentTimeMillis()
					+ timeDifference;

			int opened = new Long(
					((serverCurrentTimeMillis - (projectCreateTime * 1000)) / 1000 / 60 / 60 / 24))
					.intValue();
			int leftDay = projectMjts - opened;

			String day = getString(R.string.day);
			String yuan = getString(R.string.yuan);

			// The yuan string resource is the format pattern; "" + double gives text such as
			// "1500.0".
			String rgje = String.format(yuan, "" + projectRaised);
			String leftDayStr = "";
			if (leftDay > 0) {
				leftDayStr = String.format(day, "" + (leftDay));
			} else {
				leftDayStr = getString(R.string.project_end);
			}

			tvRaised.setText(rgje);
			tvSurplus.setText(leftDayStr);

			if (!TextUtils.isEmpty(projectImg)) {
				ImageLoader.getInstance().displayImage(projectImg, mProjectPic);
			} else {
				mProjectPic.setVisibility(View.GONE);
			}

			// Only a screen opened from the list refetches the raised amount; the reply lands in
			// onStockBasicProjectFetched or onRewardProjectFetched.
			if (cdg_from_type == CHAT_DISCUSSION_GROUP_FROM_LIST) {
				if (projecy_type == PROJECT_TYPE_EBCF) {
					StockBasicProjectRequest mStockBasicProjectRequest = new StockBasicProjectRequest(
							this);
					mStockBasicProjectRequest.reqProjectId = projectId;
					RequestManager.getInstance().sendRequest(
							mStockBasicProjectRequest);
				} else if (projecy_type == PROJECT_TYPE_RECF) {
					RewardProjectRequest mStockBasicProjectRequest = new RewardProjectRequest(
							this);
					mStockBasicProjectRequest.reqProjectId = projectId;
					RequestManager.getInstance().sendRequest(
							mStockBasicProjectRequest);
				}
			}
		}

	}

	/**
	 * Builds six emoji pages, each a GridView for FaceAdapter page i. The indicator's listener
	 * keeps mCurrentPage in step with the visible page.
	 */
	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < 6; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdapter adapter = new FacePageAdapter(lv);

		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);

		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		// The panel starts hidden; face_switch_btn, the input box and the back key toggle or close
		// it.
		mFaceRoot.setVisibility(View.GONE);

		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageSelected(int position) {
						mCurrentPage = position;
					}
				});
	}

	// @formatter:off
	@OnClick({ R.id.input, R.id.send, R.id.face_switch_btn, R.id.title_left,
			R.id.title_right_tv, R.id.customer_service_layout })
	// @formatter:on
	private void viewOnclick(View view) {
		switch (view.getId()) {
		// Tapping the input hides the emoji panel, so the panel and the keyboard do not show
		// together.
		case R.id.input:
			mFaceRoot.setVisibility(View.GONE);
			mIsFaceShow = false;
			break;
		case R.id.send:
			sendMessage();
			break;
		case R.id.customer_service_layout:
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:" + "40000000000");
			intent.setData(data);
			startActivity(intent);
			break;
		case R.id.face_switch_btn:
			if (mIsFaceShow) {
				mFaceRoot.setVisibility(View.GONE);
				mIsFaceShow = false;
			} else {
				// Hides the keyboard before showing the panel, so they never overlap.
				mInputMethodManager.hideSoftInputFromWindow(
						mChatEditText.getWindowToken(), 0);
				mFaceRoot.setVisibility(View.VISIBLE);
				mIsFaceShow = true;
			}
			break;
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right_tv:
			// Removing a member needs the admin session. The button is disabled first to block
			// repeat taps while the calls are in flight.
			mTitlerightTv.setEnabled(false);

			String id = String.valueOf(WCApplication.getLoginUserId());
			final String userid = id + "_jmessage";

			final List<String> nameList = new ArrayList<String>();
			nameList.add(userid);

			showProgress(true);
			JMessageClient.logout();
			JMessageClient.login("admin", "000000", new BasicCallback() {

				@Override
				public void gotResult(int code, String arg1) {
					if (code == 0) {
						JMessageClient.removeGroupMembers(groupId, nameList,
								new BasicCallback() {

									@Override
									public void gotResult(int code, String arg1) {

										mTitlerightTv.setEnabled(true);

										// The user's session is restored whatever the removal
										// result was, and the result of that login is not checked.
										JMessageClient.logout();
										JMessageClient.login(userid, "000000",
												new BasicCallback() {

													@Override
													public void gotResult(
															int code,
															String arg1) {
													}
												});

										if (code != 0) {
											showProgress(false);
											ToastUtils.showShort(ChatActivity.this,
													R.string.exit_group_filed);
											return;
										}

										// On success, the caller gets RESULT_OK and the screen
										// closes.
										setResult(Activity.RESULT_OK);
										finish();

										showProgress(false);
										ToastUtils.showShort(ChatActivity.this,
												R.string.exit_group_ok);
									}
								});
					} else {
						ToastUtils.showShort(ChatActivity.this,
								R.string.exit_group_filed);
						showProgress(false);
					}

				}
			});

			break;
		default:
			break;
		}
	}

	@OnTouch(R.id.msg_listView)
	private boolean viewOnTouch(View v, MotionEvent event) {
		// Any touch on the message list hides the keyboard. Returning false lets the list still
		// scroll and handle the touch.
		switch (v.getId()) {
		case R.id.msg_listView:
			mInputMethodManager.hideSoftInputFromWindow(
					mChatEditText.getWindowToken(), 0);
			break;
		default:
			break;
		}
		return false;
	}

	private void sendMessage() {

		// Shows a toast for empty input instead of sending.
		if (mChatEditText == null) {
			ToastUtils.showShort(this, R.string.unable_to_send);
		} else {
			String msg = mChatEditText.getText().toString();

			if (TextUtils.isEmpty(msg)) {
				ToastUtils.showShort(this, R.string.content_not_empty);
			} else {
				sendMessage(msg);
			}
		}
	}

	/**
	 * Acts only in customer-service mode. A positive count asks for comments after commentid and a
	 * negative one for comments before it; onServiceListFetched reads the sign of reqMax to append
	 * or prepend. A count of 0 leaves reqMax at its default.
	 */
	private void sendRequest(String projectId, int count, String commentid) {
		if (type == CHAT_CUSTOMER_SERVICE) {

			ServiceListRequest mServiceListRequest = new ServiceListRequest(this);
			mServiceListRequest.reqProjId = projectId;
			if(count!= 0) mServiceListRequest.reqMax = count;
			if(!TextUtils.isEmpty(commentid)) mServiceListRequest.reqCommentid = commentid;
			RequestManager.getInstance().sendRequest(mServiceListRequest);
		} 
	}

	private void sendMessage(String msg) {
		// Customer-service posts go to the server, and onAddServiceFetched then pulls the newer
		// comments into the list.
		if (type == CHAT_CUSTOMER_SERVICE) {

			AddServiceRequest mAddServiceRequest = new AddServiceRequest(this);
			mAddServiceRequest.reqContent = msg;
			mAddServiceRequest.reqProjId = projectId;
			RequestManager.getInstance().sendRequest(mAddServiceRequest);

		} else if (type == CHAT_DISCUSSION_GROUP) {

			// Without a joined conversation it restarts the join flow and returns before clearing
			// the input, so the typed text is kept.
			if (!islogin) {
				requestData();
				return;
			}

			// Group messages are sent as a JSON string that carries the text, the sender's avatar
			// URL and nickname; a fixed nickname is used when no user info is loaded.
			JMUserInfo mJMUserInfo = new JMUserInfo();

			mJMUserInfo.setMessage(msg);
			com.cydemex.client.bean.UserInfo userinfo = WCApplication.getInst().mUserinfo;
			mJMUserInfo.setImgUrl(userinfo != null ? userinfo.userCover : "");
			mJMUserInfo.setNickName(userinfo != null ? userinfo.nick : "匿名");

			String fromJMUserInfotoJSONString = JsonUtil
					.fromJMUserInfotoJSONString(mJMUserInfo);

			TextContent content = new TextContent(
					fromJMUserInfotoJSONString);
			Message message = groupConversation.createSendMessage(content);
			
			// A null message means the conversation cannot send, so it reruns InJMessage with the
			// progress dialog up; the input is kept.
			if (message == null) {
				ToastUtils.showShort(this, R.string.re_login_group);
				setCancelable(false);
				showProgress(true);
				
				InJMessage();
				return;
			}
			// Also reports the message to the app server with the project, group id and IMEI,
			// alongside the JMessageClient send.
			UserchatRequest mUserchatRequest = new UserchatRequest(this);
			mUserchatRequest.reqContent = msg;
			mUserchatRequest.reqProjId = projectId;
			mUserchatRequest.reqGroupId = groupId + "";
			mUserchatRequest.reqImei = WCApplication.getImei();
			RequestManager.getInstance().sendRequest(mUserchatRequest);
			// The callback is set before sendMessage so the result is not missed. Status 803008
			// adds a local custom message flagged blackList; its non-text content makes
			// addBottomMessageToCommentInfo skip the row, so only mMsgList grows.
			message.setOnSendCompleteCallback(new BasicCallback() {
				@Override
				public void gotResult(int status, String desc) {
					Log.i("ChatController", "send callback " + status
							+ " desc " + desc);
					if (status == 803008) {
						CustomContent customContent = new CustomContent();
						customContent.setBooleanValue("blackList", true);

						Message customMsg = groupConversation
								.createSendMessage(customContent);

						addMsgToList(customMsg);
					} else if (status != 0) {
						HandleResponseCode.onHandle(ChatActivity.this, status,
								false);
					}
					if (mChatAdapter != null) {
						mChatAdapter.notifyDataSetChanged();
					}
				}
			});

			// The message is added locally before sending so it shows at once; onEvent later
			// matches its echo by id against the last message.
			addMsgToList(message);

			JMessageClient.sendMessage(message);
		}

		// Reached in both modes after a send, leaving the input empty and, through the watcher,
		// the send button disabled.
		mChatEditText.setText("");
	}

	/**
	 * 表情页的gridview
	 * 
	 * @param i
	 * @return
	 */
	private GridView getGridView(final int i) {
		// Seven columns with transparent selector and background, so only the face images show.
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell at index NUM deletes. If the character before the cursor is "]",
				// everything back to the nearest "[" is removed as one face code; for example
				// "ab[xy]" with the cursor at 6 finds "[" at 2 and leaves "ab". Otherwise one
				// character is removed, and a cursor at 0 does nothing.
				if (position == WCApplication.NUM) {// 点击了删除按钮
					int selection = mChatEditText.getSelectionStart();
					String text = mChatEditText.getText().toString();

					if (selection > 0) {
						String text2 = text.substring(selection - 1, selection);

						if ("]".equals(text2)) {
							int start = text.lastIndexOf("[", selection - 1);
							int end = selection;

							if (start >= 0) {
								mChatEditText.getText().delete(start, end);
							} else {
								mChatEditText.getText().delete(selection - 1,
										selection);
							}
						} else {
							mChatEditText.getText().delete(selection - 1,
									selection);
						}
					}

					return;
				}

				// Each page holds NUM faces plus the delete cell, so page 2, position 3 is face
				// 2*NUM+3 overall.
				int count = mCurrentPage * WCApplication.NUM + position;

				WCApplication app = (WCApplication) getApplication();
				Map<String, Integer> faceMap = app.getFaceMap();

				int size = faceMap != null ? faceMap.size() : 0;
				// Cells past the last face, such as fillers on the final page, are ignored.
				if (count >= size) {
					return;
				}
				// The resource id and the key are both taken at index count, which relies on
				// values() and keySet() iterating in the same order.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						((Integer) app.getFaceMap().values().toArray()[count])
								.intValue());
				if (bitmap != null) {
					String emojiStr = mFaceMapKeys.get(count);

					TextPaint paint = mChatEditText.getPaint();
					float fontHeight = paint.getFontMetrics(null);

					int selStart = mChatEditText.getSelectionStart();
					int selEnd = mChatEditText.getSelectionEnd();

					// Converts the face key into a spannable image sized to the input's font
					// height. It replaces any selection, or inserts at the cursor.
					CharSequence text = ConstantUtil
							.convertNormalStringToSpannableString(
									ChatActivity.this, emojiStr, true,
									fontHeight);

					if (selStart == selEnd) {
						mChatEditText.getText().insert(selStart, text);
					} else {
						mChatEditText.getText().replace(selStart, selEnd, text);
					}
				} else {
					// If the image cannot be decoded, the key is inserted as plain text and the
					// cursor is placed after it.
					String ori = mChatEditText.getText().toString();

					int index = mChatEditText.getSelectionStart();
					StringBuilder stringBuilder = new StringBuilder(ori);
					stringBuilder.insert(index, mFaceMapKeys.get(count));
					mChatEditText.setText(stringBuilder.toString());
					mChatEditText.setSelection(index
							+ mFaceMapKeys.get(count).length());
				}
			}
		});

		return gv;
	}

	/**
	 * 禁止grideview滑动
	 * 
	 * @return
	 */
	private OnTouchListener forbidenScroll() {
		// Consuming ACTION_MOVE stops the grid from scrolling, while down and up still pass
		// through so taps select faces.
		OnTouchListener listener = new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};

		return listener;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		// A back-key release while the emoji panel is open closes the panel instead of leaving the
		// screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& mFaceRoot != null && mFaceRoot.getVisibility() == View.VISIBLE) {
			mFaceRoot.setVisibility(View.GONE);
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}

		return ret;
	}

	@Override
	public void onRefresh() {
		if (mProjectList != null) {
			// A pull-down asks for 20 comments before the first row; an empty list asks with no
			// anchor. If the first row has no id, nothing is sent.
			if (type == CHAT_CUSTOMER_SERVICE) {
				if (mProjectList.size() > 0) {
					CommentInfo commentInfo = mProjectList.get(0);
					if (commentInfo != null && commentInfo.pro_comment_id!=null) {
						sendRequest(projectId, -20,commentInfo.pro_comment_id);
					}
				}else{
					sendRequest(projectId, -20,"");
				}
			} else if (type == CHAT_DISCUSSION_GROUP) {
				// In group mode a pull-down loads older messages from the local conversation.
				refresh();
			}

		}
	}

	/**
	 * Asks for 20 comments after the last row. initViews turns pull-load off, but
	 * onAddServiceFetched uses the same logic after each post.
	 */
	@Override
	public void onLoadMore() {
		if (mProjectList != null) {
			if (mProjectList.size() > 0) {
				CommentInfo commentInfo = mProjectList.get(mProjectList.size()-1);
				if (commentInfo != null && commentInfo.pro_comment_id!=null) {
					sendRequest(projectId, 20, commentInfo.pro_comment_id);
				}
			}else{
				sendRequest(projectId, 20, "");
			}
		}
	}

	@Override
	public void onRequestError(RequestBase request) {
		// Failures in group setup end the progress dialog. The requests in the third branch are
		// left without handling, and any other request stops the list's refresh and load
		// indicators.
		if (request instanceof CheckDiscussionGroupRequest) {
			Log.d("gang", "CheckDiscussionGroupRequest failed");
			ToastUtils.showShort(this, R.string.get_msg_filed);
			showProgress(false);
		} else if (request instanceof CreatDiscussionGroupRequest) {
			Log.d("gang", "CreatDiscussionGroupRequest failed");
			ToastUtils.showShort(this, R.string.get_msg_filed);
			showProgress(false);
		} else if (request instanceof GetUserInfoRequest || request instanceof StockBasicProjectRequest||
				request instanceof RewardProjectRequest || request instanceof UserchatRequest) {

		} else {
			mMsgListView.stopRefresh();
			mMsgListView.stopLoadMore();
		}
	}

	@Override
	public void onAddServiceFetched(AddServiceRequest request) {
		if (mProjectList != null) {
			if (mProjectList.size() > 0) {
				CommentInfo commentInfo = mProjectList.get(mProjectList.size()-1);
				if (commentInfo != null && commentInfo.pro_comment_id!=null) {
					sendRequest(projectId, 20, commentInfo.pro_comment_id);
				}
			}else{
				sendRequest(projectId, 20, "");
			}
		}
	}

	@Override
	public void onServiceListFetched(ServiceListRequest request) {
		// The indicators stop even when the reply has no list.
		mMsgListView.stopRefresh();
		mMsgListView.stopLoadMore();
		if (request.repProjectList != null) {
			
			// The batch is reversed to match list order. It is prepended when the request asked
			// for earlier comments (reqMax < 0) and appended when it asked for later ones; reqMax
			// 0 adds nothing.
			Collections.reverse(request.repProjectList);
			if (request.reqMax < 0) {
				mProjectList.addAll(0, request.repProjectList);
			} else if (request.reqMax > 0) {
				mProjectList.addAll(request.repProjectList);
			}
			if (mChatAdapter != null) {
				mChatAdapter.setProjectList(mProjectList);
			}
		}
	}

	/**
	 * Rebuilds mProjectList from the given messages, skipping non-text ones. Each text is parsed
	 * back into the JSON payload built by sendMessage; uname falls back to the sender's user name
	 * when the nickname is empty.
	 */
	public List<CommentInfo> messageListToCommentInfoList(
			List<Message> mMassageList) {
		mProjectList.clear();
		for (Message message : mMassageList) {
			if (!(message.getContent() instanceof TextContent)) {
				continue;
			}
			CommentInfo mCommentInfo = new CommentInfo();
			long nowDate = message.getCreateTime();

			UserInfo fromUser = message.getFromUser();

			String content = ((TextContent) message.getContent()).getText();
			JMUserInfo jmUserInfo = JsonUtil.getJMUserInfo(content);

			String nickname = jmUserInfo.getNickName();
			String userName = message.getFromUser().getUserName();

			mCommentInfo.content = jmUserInfo.getMessage();
			mCommentInfo.hftime = nowDate;
			mCommentInfo.tx = jmUserInfo.getImgUrl();
			mCommentInfo.userid = userName;

			if (TextUtils.isEmpty(nickname)) {
				mCommentInfo.uname = userName;
			} else {
				mCommentInfo.uname = nickname;
			}

			mProjectList.add(mCommentInfo);
		}

		return mProjectList;
	}

	/**
	 * Same conversion as above for one message, but it inserts at the top; dropDownToRefresh uses
	 * it for older messages.
	 */
	public void addTopMessageToCommentInfo(Message message) {
		if (!(message.getContent() instanceof TextContent)) {
			return;
		}
		CommentInfo mCommentInfo = new CommentInfo();
		long nowDate = message.getCreateTime();

		UserInfo fromUser = message.getFromUser();

		String content = ((TextContent) message.getContent()).getText();
		JMUserInfo jmUserInfo = JsonUtil.getJMUserInfo(content);

		String nickname = jmUserInfo.getNickName();
		String userName = message.getFromUser().getUserName();

		mCommentInfo.content = jmUserInfo.getMessage();
		mCommentInfo.hftime = nowDate;
		mCommentInfo.tx = jmUserInfo.getImgUrl();
		mCommentInfo.userid = userName;

		if (TextUtils.isEmpty(nickname)) {
			mCommentInfo.uname = userName;
		} else {
			mCommentInfo.uname = nickname;
		}

		mProjectList.add(0, mCommentInfo);
	}

	/**
	 * Appends one row. There is no content check here: non-text content throws inside the try
	 * block, and no row is added.
	 */
	public void addBottomMessageToCommentInfo(Message message) {
		CommentInfo mCommentInfo = new CommentInfo();
		long nowDate = message.getCreateTime();

		UserInfo fromUser = message.getFromUser();

		try {
			String content = ((TextContent) message.getContent()).getText();
			JMUserInfo jmUserInfo = JsonUtil.getJMUserInfo(content);

			String nickname = jmUserInfo.getNickName();
			String userName = message.getFromUser().getUserName();

			mCommentInfo.content = jmUserInfo.getMessage();
			mCommentInfo.hftime = nowDate;
			mCommentInfo.tx = jmUserInfo.getImgUrl();
			mCommentInfo.userid = userName;

			if (TextUtils.isEmpty(nickname)) {
				mCommentInfo.uname = userName;
			} else {
				mCommentInfo.uname = nickname;
			}

			mProjectList.add(mCommentInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getOffset() {
		return mOffset;
	}

	public boolean isHasLastPage() {
		return mHasLastPage;
	}

	/**
	 * Moves mStart past the page just loaded. For example, 18 first loaded gives 18; refresh then
	 * adds the last page size.
	 */
	public void refreshStartPosition() {
		mStart += mOffset;
	}

	/**
	 * Called for each appended message, so offsets counted from the newest stay right. For
	 * example, two new messages move mStart from 18 to 20, and the next older page starts at 20.
	 */
	private void incrementStartPosition() {
		mStart++;
	}

	/**
	 * Fetches up to 18 messages older than mStart, which arrive newest first. Inserting each at
	 * index 0 leaves them oldest first; a batch [A newer, B older] ends as [B, A, ...].
	 */
	public void dropDownToRefresh() {
		if (groupConversation != null) {
			List<Message> msgList = groupConversation.getMessagesFromNewest(
					mStart, 18);

			if (msgList != null) {
				for (Message msg : msgList) {
					mMsgList.add(0, msg);
					addTopMessageToCommentInfo(msg);
				}

				// mOffset records how many rows were prepended, so refresh can scroll to keep the
				// old top row in view.
				if (msgList.size() > 0) {
					mOffset = msgList.size();
					mHasLastPage = true;
				} else {
					mOffset = 0;
					mHasLastPage = false;
				}

				mChatAdapter.setProjectList(mProjectList);
			}
		}
	}

	/**
	 * After prepending, setSelection(getOffset()) keeps the view on the row that was at the top,
	 * and then mStart moves past the new page. With nothing older left, it scrolls to the top.
	 */
	public void refresh() {
		dropDownToRefresh();
		mMsgListView.stopRefresh();
		if (isHasLastPage()) {
			mMsgListView.setSelection(getOffset());
			refreshStartPosition();
		} else {
			mMsgListView.setSelection(0);
		}
	}

	/**
	 * Receives message events through the receiver registered in initData. The work is posted to
	 * the UI thread because it changes the lists and the adapter.
	 */
	public void onEvent(MessageEvent event) {
		final Message msg = event.getMessage();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Assumes the target is a group and drops messages for other groups.
				long groupID = ((GroupInfo) msg.getTargetInfo()).getGroupID();
				if (groupID == groupId) {
					Message lastMsg = null;

					if (mMsgList.size() > 0) {
						lastMsg = mMsgList.get(mMsgList.size() - 1);
					}

					// A message whose id equals the last local message, such as the echo of one
					// just sent, only refreshes the adapter instead of being added twice.
					if (lastMsg != null && msg.getId() == lastMsg.getId()) {
						mChatAdapter.notifyDataSetChanged();
					} else {
						addMsgToList(msg);
					}
				}
			}
		});
	}

	public void addMsgToList(Message msg) {
		// Keeps mMsgList, mProjectList and mStart in step, then hands the rows to the adapter on
		// the UI thread.
		mMsgList.add(msg);
		addBottomMessageToCommentInfo(msg);
		incrementStartPosition();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mChatAdapter.setProjectList(mProjectList);
			}
		});
	}

	/**
	 * Sets groupId for every later group call. If JMessageClient already holds this user's
	 * session, it skips the login and goes straight to the membership check.
	 */
	private void loadGroupDataRequest(long groupID) {
		groupId = groupID;

		String id = String.valueOf(WCApplication.getLoginUserId());
		final String userid = id + "_jmessage";
		Log.d("gang", "userid : " + userid);
		UserInfo uInfo = JMessageClient.getMyInfo();
		if (uInfo != null) {
			String userName = uInfo.getUserName();
			if (userName != null && userName.equals(userid)) {
				getGroupMembers(userid);
			} else {
				jMsgLoginUserid(userid);
			}
		} else {
			jMsgLoginUserid(userid);
		}
	}

	private void checkAdminGroup() {
		JMessageClient.logout();
		JMessageClient.login("admin", "000000", new BasicCallback() {

			@Override
			public void gotResult(int code, String arg1) {
				if (code == 0) {
					JMessageClient.getGroupIDList(new GetGroupIDListCallback() {

						@Override
						public void gotResult(int code, String desc,
								List<Long> groupIds) {
							if (code == 0) {
								for (Long groupID : groupIds) {

								}

							}
						}
					});
				} else {
					Log.d("gang", "login failed");
					ToastUtils
							.showShort(ChatActivity.this, R.string.get_msg_filed);
					showProgress(false);
				}

			}
		});
	}

	/**
	 * Creates the group under the admin session. The group is named after the project id, so later
	 * InJMessage lookups match it, and the project info is stored as JSON in the description.
	 * Success continues with the new id in loadGroupDataRequest.
	 */
	private void creatGroup() {
		JMessageClient.logout();
		JMessageClient.login("admin", "000000", new BasicCallback() {

			@Override
			public void gotResult(int code, String arg1) {
				if (code == 0) {
					ProjectInfo mProjectInfo = new ProjectInfo(projectName,
							projectImg, projectId, projectCreateTime,
							projectMjts, projectRaised,projecy_type);
					String fromProjectInfotoJSONString = JsonUtil
							.fromProjectInfotoJSONString(mProjectInfo);
					JMessageClient.createGroup(projectId,
							fromProjectInfotoJSONString,
							new CreateGroupCallback() {

								@Override
								public void gotResult(int code, String arg1,
										long groupid) {
									if (code == 0) {
										loadGroupDataRequest(groupid);
									} else {
										Log.d("gang", "createGroup failed");
										ToastUtils.showShort(
												ChatActivity.this,
												R.string.get_msg_filed);
										showProgress(false);
									}
								}
							});
				} else {
					Log.d("gang", "login failed");
					ToastUtils
							.showShort(ChatActivity.this, R.string.get_msg_filed);
					showProgress(false);
				}

			}
		});
	}

	@Override
	public void onCheckDiscussionGroupFetched(CheckDiscussionGroupRequest request) {
		Log.d("glg",  "request.repGroupID : "+request.repGroupID);
		// "0" means the server has no group for the project, so ours is registered. A different id
		// replaces the old server record with ours; a matching id needs no action. This reads
		// mGroupInfo, which syncDisscussionGroup requires to be set.
		if (!"0".equals(request.repGroupID)) {
			if(!request.repGroupID.equals("" + mGroupInfo.getGroupID())){
				deleteGroup(request.repGroupID); 
			}
		}else{
			sendCreatGroupRequest();
		}

	}

	/**
	 * Removes the server's record of another group id for this project. Success registers the
	 * current group; an error is not handled.
	 */
	private void deleteGroup(final String groupId) {
		DeleteDiscussionGroupRequest mDeleteDiscussionGroupRequest = new DeleteDiscussionGroupRequest(new DeleteDiscussionGroupRequest.DeleteDiscussionGroupRequestListener() {
			
			@Override
			public void onRequestError(RequestBase request) {

			}
			
			@Override
			public void onDeleteDiscussionGroupFetched(
					DeleteDiscussionGroupRequest request) {
				sendCreatGroupRequest();
			}
		});
		mDeleteDiscussionGroupRequest.reqGroupId = groupId;
		mDeleteDiscussionGroupRequest.reqProjId = projectId;
		
		RequestManager.getInstance().sendRequest(mDeleteDiscussionGroupRequest);
	}

	/**
	 * Registers the current group id for the project on the server, along with the device IMEI.
	 */
	private void sendCreatGroupRequest() {
		CreatDiscussionGroupRequest mCreatDiscussionGroupRequest = new CreatDiscussionGroupRequest(
				this);
		mCreatDiscussionGroupRequest.reqProjId = projectId;
		mCreatDiscussionGroupRequest.reqGroupId = "" + mGroupInfo.getGroupID();
		String imei = WCApplication.getImei();
		mCreatDiscussionGroupRequest.reqImei = imei;
		RequestManager.getInstance().sendRequest(
				mCreatDiscussionGroupRequest);
	}

	@Override
	public void onCreatDiscussionGroupFetched(CreatDiscussionGroupRequest request) {
		
	}

	@Override
	public void onUserInfoFetched(GetUserInfoRequest request) {

	}

	@Override
	public void onStockBasicProjectFetched(StockBasicProjectRequest request) {
		// Updates the raised amount shown for a stock project, using the same yuan format as
		// initViews.
		StockProjectBasicInfo repBasicInfo = request.repBasicInfo;
		if (repBasicInfo != null) {
			String yuan = getString(R.string.yuan);
			projectRaised = repBasicInfo.sprjRgje;
			String rgje = String.format(yuan, "" + projectRaised);
			tvRaised.setText(rgje);
		}
	}

	@Override
	public void onRewardProjectFetched(RewardProjectRequest request) {
		// Updates the raised amount shown for a reward project from its current money.
		RewardProjectInfo repProjectInfo = request.repProjectInfo;
		if (repProjectInfo != null) {
			String yuan = getString(R.string.yuan);
			projectRaised = repProjectInfo.rprjCurrentMoney;
			String rgje = String.format(yuan, "" + projectRaised);
			tvRaised.setText(rgje);
		}
	}

	@Override
	public void onUserchatFetched(UserchatRequest request) {
		
	}


}
