/*
 * Shows one crowd-venture project: a header image pager, funding progress, time left, an HTML
 * description and one expandable row per reward good, plus toolbar actions for favourite, chat,
 * comments and share. onCreate reads the intent in initData and picks the network requests by
 * value type. The fetch callbacks store the project in projectInfo, then call initView and
 * initGoodMessageView, and the click handlers and share data read that same state afterwards. The
 * favourite toggle works as a round trip: onIsFavourite sets mFavouriteStatus, a click sends the
 * opposite operation, and onChangeFavourite adopts the requested value and updates the icon.
 */
package com.cydemex.client.activity.recf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.activity.BaseFragmentActivity;
import com.cydemex.client.activity.chat.ChatActivity;
import com.cydemex.client.activity.chat.CommentsActivity;
import com.cydemex.client.activity.login.LoginActivity;
import com.cydemex.client.bean.RewardProjectGoodInfo;
import com.cydemex.client.bean.RewardProjectInfo;
import com.cydemex.client.bean.ShareInfo;
import com.cydemex.client.datareport.DataReportManager;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.commonweal.CommonwealProjectRequest;
import com.cydemex.client.request.reward.RewardProjectRequest;
import com.cydemex.client.request.user.ChangeFavouriteRequest;
import com.cydemex.client.request.user.IsFavouriteRequest;
import com.cydemex.client.utils.ConstantUtil;
import com.cydemex.client.utils.HtmlGenerateHelper;
import com.cydemex.client.utils.PreferenceUtils;
import com.cydemex.client.utils.TimeUtil;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.utils.ViewFactory;
import com.cydemex.client.view.CycleViewPager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 *  @Description 人群创投详情
 */
@ContentView(R.layout.activity_recf_details)
public class RECFDetailsActivity extends BaseFragmentActivity implements CommonwealProjectRequest.CommonwealProjectRequestListener,RewardProjectRequest.RewardProjectRequestListener,ChangeFavouriteRequest.ChangeFavouriteRequestListener,IsFavouriteRequest.IsFavouriteRequestListener{

    @ViewInject(R.id.details_back)
    private ImageView mBack;
    @ViewInject(R.id.details_customer_service)
    private TextView mCustomerService;
    @ViewInject(R.id.details_invetor)
    private TextView mDeatilsInvetor;
    @ViewInject(R.id.details_ping_lun)
    private TextView mPingLun;
    @ViewInject(R.id.details_share)
    private TextView mShare;
    /**
     * Favourite state read by the collection click: 1 is favourited and 0 is not. -1 is treated as
     * unknown and blocks the toggle with a toast.
     */
    private int mFavouriteStatus = 0;
	@ViewInject(R.id.details_collection)
	private TextView mCollection;
	@ViewInject(R.id.viewpager_layout)
	private FrameLayout mViewpagerLayout;

	/**
	 * Image views handed to the pager. They are rebuilt only when the project has at least one top
	 * image.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
    @ViewInject(R.id.endtime)
    private TextView mEndTime;

    @ViewInject(R.id.details_discussion_group)
    private TextView mDiscussionGroup;

    @ViewInject(R.id.project_name_tv)
    private TextView mProjectName;

    @ViewInject(R.id.target_tv)
    private TextView mTargetTv;

    @ViewInject(R.id.target_total)
    private TextView mTargetTotal;

    @ViewInject(R.id.project_progress)
    private ProgressBar mProjectProgress;

    @ViewInject(R.id.prompt_tv)
    private TextView mPromptTv;

    @ViewInject(R.id.investment_probability)
    private TextView mInvestmentProbability;

    @ViewInject(R.id.completed_tv)
    private TextView mCompletedTv;

    @ViewInject(R.id.end_time_tv)
    private TextView mEndTimeTv;

    @ViewInject(R.id.good_message_layout)
    private LinearLayout mGoodMessageLayout;

    @ViewInject(R.id.recf_details_tab_content)
    private WebView mRecfDetailsTabContent;
    
    public static final String PROJECT_BASIC_KEY = "project_basic_key"; // 在recf中点击具体某项进入详情页
    public static final String PROJECT_ID_KEY = "project_id_key"; // 根据projectId先获取详情信息后再进入详情页
    public static final String VALUE_TYPE_KEY = "value_type_key"; // 标识进入详情页的值类型
    public static final int VALUE_TYPE_PROJECT_BASIC = 0; // 值类型:项目基本信息
    public static final int VALUE_TYPE_PROJECT_ID = 1; // 值类型:projectId
    public static final int VALUE_TYPE_COMMONWEAL = 2; // 值类型:公益项目
    
    private String projectId;
    /**
     * Set from the intent in the basic case, and replaced by each fetch callback that returns a
     * project. initView and every click handler except back, share and investor do nothing useful
     * while it is null.
     */
    private RewardProjectInfo projectInfo;
    private int valueType;
    /**
     * Set by initView from the remaining hours. initGoodMessageView reads it to disable support
     * buttons, so initView must run first for the value to be current.
     */
    private boolean isTimeEnd = false;
    /**
     * Filled in stages: desUrl and imgUrl come from initView, and title and content from the goods
     * rows. The share click passes whatever has been set so far.
     */
    private ShareInfo shareInfo = new ShareInfo();
    
    /**
     * Fills the header and progress widgets from projectInfo. It returns without doing anything
     * until a project is known.
     */
    private void initView() {
        if (null == projectInfo) {
            return;
        }
        setImageViewPager();
        shareInfo.desUrl = projectInfo.rprjLinkShare;
        mProjectName.setText(projectInfo.rprjName);
        String mTargetContent = getString(R.string.target_rmb_fh);
        String rgJe = getString(R.string.rmb_fh);
        getString(R.string.day);
        rgJe = String.format(rgJe,new StringBuilder(String.valueOf(projectInfo.rprjCurrentMoney)).toString());
        // Percent funded, truncated toward zero by the int cast. For example, current 2500 and
        // total 10000 give 0.25 * 100 = 25, shown as "25%" and used as the progress bar value.
        int mYc = (int)(Double.valueOf(projectInfo.rprjCurrentMoney) / Double.valueOf(projectInfo.rprjTotalMoney) * 100);
        mInvestmentProbability.setText(new StringBuilder(String.valueOf(mYc)).append("%").toString());
        ConstantUtil.chageTextColor(mCompletedTv, new StringBuilder(String.valueOf(mYc)).toString(), new StringBuilder(String.valueOf(mYc)).append("%").toString(), getResources().getColor(R.color.red));
        mProjectProgress.setProgress(mYc);
        ConstantUtil.chageTextColor(mTargetTv, new StringBuilder(String.valueOf(projectInfo.rprjCurrentMoney)).toString(), rgJe, getResources().getColor(R.color.red));
        mTargetTotal.setText(String.format(mTargetContent,new StringBuilder(String.valueOf(projectInfo.rprjTotalMoney)).toString()));

        long timeDifference = WCApplication.getInst().getTimeDifference();
        // Server-side current time, taken as local clock plus the offset stored on the
        // application.
        long serverCurrentTimeMillis = System.currentTimeMillis() + timeDifference;
        // End time in milliseconds: rprjKstime is treated as seconds and rprjMjts as a day count.
        // The long literal makes the final product long.
        long endTime = projectInfo.rprjMjts * 24 * 60 * 60 * 1000l + projectInfo.rprjKstime * 1000l;
        Log.d("gang","endTime : " + endTime);
        // Whole hours left, truncated toward zero. For example, 50.7 hours gives 50, shown as 2
        // days and 2 hours. Anything under one hour, or already past, gives 0 or less and takes
        // the ended branch.
        int lefttime = new Long(((endTime - serverCurrentTimeMillis) / 1000) / 60 / 60).intValue();
        Log.d("gang","lefttime : " + lefttime);
        if (lefttime > 0) {
            int leftday = lefttime / 24;
            String endtime = String.format(getString(R.string.recf_time_content),new StringBuilder(String.valueOf(leftday)).toString(), new StringBuilder(String.valueOf((lefttime % 24))).toString());
            mEndTimeTv.setText(endtime);
            isTimeEnd = false;
        } else {
            mEndTimeTv.setText(R.string.project_end);
            isTimeEnd = true;
            // Once the project has ended, the countdown label is hidden entirely.
            mEndTime.setVisibility(View.GONE);
        }
        String alertContentFormat = getResources().getString(R.string.recf_time_alert_content);
        mPromptTv.setText(String.format(alertContentFormat, TimeUtil.getDayTime(endTime), Double.valueOf(projectInfo.rprjTotalMoney)));
        mRecfDetailsTabContent.loadDataWithBaseURL(null, new HtmlGenerateHelper(this).generateHtml(18f,projectInfo.rprjDescription),"text/html", "utf-8", null);
    }
    
    /**
     * 设置图片viewpager填充
     */
    private void setImageViewPager() {
    	// A new pager fragment replaces the old one on every call. commitAllowingStateLoss lets
    	// this run from a network callback even after the activity state has been saved.
    	CycleViewPager fragment = new CycleViewPager();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.project_pic_viewpager, fragment);
        ft.commitAllowingStateLoss();
		List<String> topicList = projectInfo.rprjTopImg;
		if (topicList == null) {
			topicList = new ArrayList<String>();
		}
		// With no images, views is left as it was, so an earlier call's images would still be
		// passed to the new pager.
		if (topicList.size() > 0) {
			views.clear();
			for (int i = 0; i < topicList.size(); i++) {
				views.add(ViewFactory.getImageView(this, topicList.get(i)));
			}
		}
		if (topicList.size() > 0) {
			// The first top image also serves as the share thumbnail.
			shareInfo.imgUrl = topicList.get(0);
		}
		fragment.setVisibleAdvert(false);
		fragment.setVisibleIndicator(false);
		fragment.setData(views, null, null, null, null);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = this.getClass().getName();
		initData();
		// A project passed in is still refetched by its id so the page shows fresh figures. This
		// branch sends no favourite query, so mFavouriteStatus stays 0 here.
		if (valueType == VALUE_TYPE_PROJECT_BASIC) {
			if (null != projectInfo) {
				Log.d("glg", "sendRequest RewardProjectRequest");
				RewardProjectRequest mRewardProjectRequest = new RewardProjectRequest(this);
			    mRewardProjectRequest.reqProjectId = projectInfo.rprjId;
		        RequestManager.getInstance().sendRequest(mRewardProjectRequest);
			}
		} else if (valueType == VALUE_TYPE_PROJECT_ID) {
			RewardProjectRequest mRewardProjectRequest = new RewardProjectRequest(this);
		    mRewardProjectRequest.reqProjectId = projectId;
	        RequestManager.getInstance().sendRequest(mRewardProjectRequest);
	        IsFavouriteRequest mIsFavouriteRequest = new IsFavouriteRequest(this);
		    mIsFavouriteRequest.reqProjId = projectId;
	        RequestManager.getInstance().sendRequest(mIsFavouriteRequest);
		} else if (valueType == VALUE_TYPE_COMMONWEAL) {
			CommonwealProjectRequest mCommonwealProjectRequest = new CommonwealProjectRequest(this);
	        RequestManager.getInstance().sendRequest(mCommonwealProjectRequest);
		}
	}

	/**
	 * 初始化传入的值
	 */
	private void initData() {
		Intent intent = getIntent();
		// A missing type extra falls back to the id mode, which then expects PROJECT_ID_KEY.
		valueType = intent.getIntExtra(VALUE_TYPE_KEY, VALUE_TYPE_PROJECT_ID);
		if (valueType == VALUE_TYPE_PROJECT_BASIC) {
			projectInfo = intent.getParcelableExtra(PROJECT_BASIC_KEY);
			projectId = projectInfo.rprjId;
		} else if (valueType == VALUE_TYPE_PROJECT_ID) {
			projectId = intent.getStringExtra(PROJECT_ID_KEY);
		}
	}
 
	@OnClick({R.id.details_back, R.id.details_share, R.id.details_discussion_group,
		R.id.details_collection,R.id.details_customer_service, R.id.details_invetor, R.id.details_ping_lun })
	private void viewOnClick(View v) {
		// Every action except back and share needs a stored non-empty user id and token. Without
		// both, the login screen opens and the click is dropped.
		if (v.getId() == R.id.details_customer_service || v.getId()== R.id.details_invetor
		|| v.getId() == R.id.details_ping_lun || v.getId() == R.id.details_collection
		|| v.getId() == R.id.details_discussion_group) {
			String user_id = PreferenceUtils.getPrefString(this, "userid", "");
			String token = PreferenceUtils.getPrefString(this, "token", "");
			if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(token)) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				return;
			}
		}
		switch (v.getId()) {
		case R.id.details_back:
			this.onBackPressed();
			break;
		case R.id.details_collection:
			if (mFavouriteStatus == -1) {
				ToastUtils.showShort(this, R.string.unknown_collection_status);
				return;
			}
			DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionCollect, mPageName);
			Log.d("gang","recf collection projectId : " + projectId);
	        ChangeFavouriteRequest mChangeFavouriteRequest = new ChangeFavouriteRequest(this);
		    mChangeFavouriteRequest.reqProjId = projectId;
		    // Sends the opposite of the current state: 0 asks to add (opt 1) and 1 asks to remove
		    // (opt 0).
		    if (mFavouriteStatus == 0) {
		    	mChangeFavouriteRequest.reqOpt = 1;
		    } else if (mFavouriteStatus == 1) {
		    	mChangeFavouriteRequest.reqOpt = 0;
		    }
	        RequestManager.getInstance().sendRequest(mChangeFavouriteRequest);
			break;
		case R.id.details_discussion_group:
			if (null != projectInfo) {
				DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionDiscuss, mPageName);
				Intent dgIntente = new Intent(this, ChatActivity.class);
				dgIntente.putExtra("chat_type_key", 1); // 聊天类型-群聊
				dgIntente.putExtra("project_id", projectInfo.rprjId);
				if (projectInfo.rprjTopImg != null && projectInfo.rprjTopImg.size() > 0) {
					dgIntente.putExtra("project_img", projectInfo.rprjTopImg.get(0));
				}
				dgIntente.putExtra("project_name", projectInfo.rprjName);
				dgIntente.putExtra("project_create_time", projectInfo.rprjKstime);
				dgIntente.putExtra("project_mjzts", projectInfo.rprjMjts);
				dgIntente.putExtra("project_raised", projectInfo.rprjCurrentMoney);
				dgIntente.putExtra("project_type", 1); // 项目类型 0公益 1人群
				startActivity(dgIntente);
			}
			break;
		case R.id.details_customer_service:
			if (null != projectInfo) {
			    DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionCustomerService, mPageName);
				Intent csIntente = new Intent(this, ChatActivity.class);
				csIntente.putExtra("chat_type_key", 0); // 聊天类型-单聊
				csIntente.putExtra("project_id", projectInfo.rprjId);
				csIntente.putExtra("project_type", 1); // 项目类型 0公益 1人群
				startActivity(csIntente);
			}
			break;
		case R.id.details_ping_lun:
			if (null != projectInfo) {
				DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionComment, mPageName);
				Intent plIntente = new Intent(this, CommentsActivity.class);
				plIntente.putExtra("project_id", projectInfo.rprjId);
				if (projectInfo.rprjTopImg != null && projectInfo.rprjTopImg.size() > 0) {
					plIntente.putExtra("project_img", projectInfo.rprjTopImg.get(0));
				}
				plIntente.putExtra("project_name", projectInfo.rprjName);
				plIntente.putExtra("project_create_time", projectInfo.rprjKstime);
				plIntente.putExtra("project_mjzts", projectInfo.rprjMjts);
				plIntente.putExtra("project_raised", projectInfo.rprjCurrentMoney);
				startActivity(plIntente);
			}
			break;
		// Only shows a fixed message, although it still passes the login check above.
		case R.id.details_invetor:
            ToastUtils.showShort(this, R.string.details_invetor);
			break;
		case R.id.details_share:
			DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionShare, mPageName);
			showShareView(shareInfo);
			break;
		}
	}

	/**
	 * Failures of any request are ignored, so the widgets and mFavouriteStatus keep their previous
	 * values.
	 */
	@Override
	public void onRequestError(RequestBase request) {
	}

	/**
	 * 动态加载包含的商品信息
	 * @param repGoodInfoList
	 */
	private void initGoodMessageView(List<RewardProjectGoodInfo> repGoodInfoList) {
	    // Appends one inflated row per good to mGoodMessageLayout. Nothing clears the layout
	    // first, so each call adds rows.
	    for (final RewardProjectGoodInfo goodInfo : repGoodInfoList) {
            View goodItemView = getLayoutInflater().inflate(R.layout.recf_details_good_message_item, null);
            ((TextView)goodItemView.findViewById(R.id.good_name)).setText(goodInfo.rprjGoodName);
            // Share info is overwritten on every item, so the last item's name wins. The desUrl set
            // in initView is kept; the generic address stands in only when it is empty.
            shareInfo.title = goodInfo.rprjGoodName;
            shareInfo.content = goodInfo.rprjGoodName;
            if (TextUtils.isEmpty(shareInfo.desUrl)) {
                shareInfo.desUrl = "http://www.app.example/info/share";
            }
            ((TextView)goodItemView.findViewById(R.id.good_price)).setText(String.format(getString(R.string.rmb_fh),goodInfo.rprjGoodPrice));
            String goodNum = getString(R.string.lbcf_good_num);
            String goodAppointment = getString(R.string.lbcf_good_appointment);
            Log.d("gang","goodInfo.rprjGoodCurrentItem : " + goodInfo.rprjGoodCurrentItem);
            Log.d("gang","goodInfo.rprjGoodTotalItem : " + goodInfo.rprjGoodTotalItem);
            // Remaining stock, shown with the total. For example, total 10 with 7 already reserved
            // shows 10 and 3.
            int surplusCount = goodInfo.rprjGoodTotalItem - goodInfo.rprjGoodCurrentItem;
            ((TextView)goodItemView.findViewById(R.id.good_num)).setText(String.format(goodNum, goodInfo.rprjGoodTotalItem, surplusCount));
            ((TextView)goodItemView.findViewById(R.id.good_appointment)).setText(String.format(goodAppointment, goodInfo.rprjGoodCurrentItem));
            final WebView mWebView = (WebView) goodItemView.findViewById(R.id.recf_good_details_message);
            mWebView.loadDataWithBaseURL(null, fmtString(goodInfo.rprjGoodDescription), "text/html", "utf-8", null);
            final ImageView arrow = (ImageView)goodItemView.findViewById(R.id.project_msg_arrow);
            arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the arrow expands or collapses the good's description. Any
                    // visibility other than GONE or VISIBLE is left unchanged.
                    if (mWebView.getVisibility() == View.GONE) {
                        mWebView.setVisibility(View.VISIBLE);
                        arrow.setImageResource(R.drawable.arrow_top);
                    } else if (mWebView.getVisibility() == View.VISIBLE) {
                        mWebView.setVisibility(View.GONE);
                        arrow.setImageResource(R.drawable.arrow_bottom);
                    }
                }
            });
            Button immediateSupportBtn = (Button)goodItemView.findViewById(R.id.immediate_support_btn);
            immediateSupportBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login check runs at tap time, not when the row is built. On success, the
                    // good and the project are passed to the reservation screen.
                    if (null != goodInfo && null != projectInfo) {
                        String user_id = PreferenceUtils.getPrefString(RECFDetailsActivity.this, "userid", "");
                		String token = PreferenceUtils.getPrefString(RECFDetailsActivity.this, "token", "");
                		if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(token)) {
                			Intent intent = new Intent(RECFDetailsActivity.this, LoginActivity.class);
                			startActivity(intent);
                			return;
                		}
                        Intent intent = new Intent(RECFDetailsActivity.this, ReserveActivity.class);
                        intent.putExtra("good_key", goodInfo);
                        intent.putExtra("project_key", projectInfo);
                        startActivity(intent);
                    }
                }
            });
            Log.d("gang","isTimeEnd : " + isTimeEnd);
            // Support is allowed only while the project is running and stock remains. For example,
            // current 10 of total 10 disables the button, while current 7 of 10 enables it.
            if (isTimeEnd) {
                immediateSupportBtn.setEnabled(false);
            } else if (goodInfo.rprjGoodCurrentItem < goodInfo.rprjGoodTotalItem) {
                immediateSupportBtn.setEnabled(true);
            } else {
                immediateSupportBtn.setEnabled(false);
            }
            mGoodMessageLayout.addView(goodItemView);
        }
    }
	
	private String fmtString(String str){
		try {
			URLEncoder.encode(str,"utf-8");
			return str ;
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	@Override
	public void onRewardProjectFetched(RewardProjectRequest request) {
		// initView runs before the goods rows so isTimeEnd is updated before the buttons read it.
		// Each part is applied only when the response carries it.
		if (null != request.repProjectInfo) {
		    projectInfo = request.repProjectInfo;
		    initView();
		}
		if (null != request.repGoodInfoList) {
		    initGoodMessageView(request.repGoodInfoList);
		}
	}
	
	@Override
	public void onIsFavourite(IsFavouriteRequest request) {
		// A repResult of 0 is taken as success, and repNum then becomes the status. Any other
		// result falls back to 0, not favourited.
		if (request.repResult == 0) {
			mFavouriteStatus = request.repNum;
		} else {
			mFavouriteStatus = 0;
		}
		if (mFavouriteStatus == 1) {
			mCollection.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.toolbar_shop_fav_pressed), null, null);
		} else {
			mCollection.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.toolbar_shop_fav_normal), null, null);
		}
	}

	@Override
	public void onChangeFavourite(ChangeFavouriteRequest request) {
		// The requested operation becomes the new state, so the icon and toast follow what was
		// asked for.
		mFavouriteStatus = request.reqOpt;
		if (mFavouriteStatus == 1) {
			mCollection.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.toolbar_shop_fav_pressed), null, null);
			ToastUtils.showShort(this, R.string.collection_success);
		} else {
			mCollection.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.toolbar_shop_fav_normal), null, null);
			ToastUtils.showShort(this, R.string.cancel_collection);
		}
	}

    @Override
    protected void onDestroy() {
        RequestManager.getInstance().removeHandler(this);
        super.onDestroy();
    }

	@Override
	public void onCommonwealProjectFetched(CommonwealProjectRequest request) {
		if (null != request.repProjectInfo) {
		    projectInfo = request.repProjectInfo;
		    // projectId is known only from this response, so the favourite query has to be sent
		    // from here.
		    projectId = projectInfo.rprjId;
		    initView();
            IsFavouriteRequest mIsFavouriteRequest = new IsFavouriteRequest(this);
            mIsFavouriteRequest.reqProjId = projectId;
            RequestManager.getInstance().sendRequest(mIsFavouriteRequest);
		}
		if (null != request.repGoodInfoList) {
		    initGoodMessageView(request.repGoodInfoList);
		}
	}
}
