/*
 * Shows one project's funding figures, image carousel, optional video, HTML detail tabs and
 * investor list, and sends the user on to login, investment, chat, comment and authentication
 * screens. onCreate reads the intent and then does one of two things: it fills the views at once
 * from a passed StockProjectBasicInfo, or it first fetches that info by id. setViewData then sends
 * the detail and investor-list requests, and their callbacks fill the remaining views. The
 * callbacks, the click handler and the lifecycle methods share projectInfo, repDetailInfo,
 * columnSelectIndex and mFavouriteStatus, so readers null-check fetched data or fall back to empty
 * text. The video controls are driven by a Handler whose message codes tick the seek bar, reset it
 * and hide the controls.
 */
package com.cydemex.client.activity.ebcf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.activity.BaseFragmentActivity;
import com.cydemex.client.activity.authentication.RealNameAuthenticationActivity;
import com.cydemex.client.activity.chat.ChatActivity;
import com.cydemex.client.activity.chat.CommentsActivity;
import com.cydemex.client.activity.login.LoginActivity;
import com.cydemex.client.activity.mine.CompanyAuthenticationActivity;
import com.cydemex.client.activity.mine.CompanyInvestorAuthenticationActivity;
import com.cydemex.client.activity.mine.PersonInvestorsAuthenticationActivity;
import com.cydemex.client.activity.mine.PersonalAuthenticationActivity;
import com.cydemex.client.bean.AuthInfo;
import com.cydemex.client.bean.InvesterInfo;
import com.cydemex.client.bean.ShareInfo;
import com.cydemex.client.bean.StockProjectBasicInfo;
import com.cydemex.client.bean.StockProjectDetailInfo;
import com.cydemex.client.datareport.DataReportManager;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.stock.StockBasicProjectRequest;
import com.cydemex.client.request.stock.StockInvesterListRequest;
import com.cydemex.client.request.stock.StockProjectDetailRequest;
import com.cydemex.client.request.user.ChangeFavouriteRequest;
import com.cydemex.client.request.user.IsFavouriteRequest;
import com.cydemex.client.request.user.auth.GetAuthInfoRequest;
import com.cydemex.client.utils.ConstantUtil;
import com.cydemex.client.utils.PreferenceUtils;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.utils.ViewFactory;
import com.cydemex.client.view.CycleViewPager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_ebcf_details)
public class EBCFDetailsActivity extends BaseFragmentActivity implements
        StockBasicProjectRequest.StockBasicProjectRequestListener,
        StockInvesterListRequest.StockInvesterListRequestListener,
        StockProjectDetailRequest.StockProjectDetailRequestListener,
        ChangeFavouriteRequest.ChangeFavouriteRequestListener, IsFavouriteRequest.IsFavouriteRequestListener,
        GetAuthInfoRequest.GetAuthInfoRequestListener {

    /**
     * VALUE_TYPE_KEY selects which of the other two extras carries the project.
     * VALUE_TYPE_PROJECT_BASIC means a parcelled StockProjectBasicInfo under PROJECT_BASIC_KEY,
     * and VALUE_TYPE_PROJECT_ID means a string id under PROJECT_ID_KEY.
     */
    public static final String PROJECT_BASIC_KEY = "project_basic_key";
    public static final String PROJECT_ID_KEY = "project_id_key";
    public static final String VALUE_TYPE_KEY = "value_type_key";
    public static final int VALUE_TYPE_PROJECT_BASIC = 0;
    public static final int VALUE_TYPE_PROJECT_ID = 1;

    /**
     * Set from the intent in initData; onCreate uses it to decide whether the views are filled
     * immediately or after the basic-info fetch.
     */
    private int valueType;
    /**
     * Comes from the intent or from onStockBasicProjectFetched and can be null, so setViewData,
     * sendStockProjectDetailRequest and most click cases check it first.
     */
    private StockProjectBasicInfo projectInfo;
    /**
     * Stays null until the first OnStockProjectDetailFetched; until then the tab loaders pass an
     * empty string and show a blank page.
     */
    private StockProjectDetailInfo repDetailInfo;
    @ViewInject(R.id.details_customer_service)
    private TextView mCustomerService;
    @ViewInject(R.id.details_share)
    private TextView mShare;
    @ViewInject(R.id.details_invetor)
    private TextView mDeatilsInvetor;
    @ViewInject(R.id.details_ping_lun)
    private TextView mPingLun;
    @ViewInject(R.id.details_collection)
    private TextView mCollection;
    @ViewInject(R.id.details_discussion_group)
    private TextView mDiscussionGroup;
    @ViewInject(R.id.will_layout)
    private LinearLayout mWillLayout;
    @ViewInject(R.id.will_throw)
    private Button mWillThrowBtn;
    @ViewInject(R.id.put_the_vote)
    private Button mPutTheVoteBtn;
    @ViewInject(R.id.project_progress)
    private ProgressBar mProjectProgress;
    @ViewInject(R.id.investment_probability)
    private TextView mInvestmentProbability;
    /**
     * Bound to project_name_tv; setViewData writes sprjName into it.
     */
    @ViewInject(R.id.project_name_tv)
    private TextView mVideoAdvertisement;
    @ViewInject(R.id.target_total)
    private TextView mTargetTotalTv;
    @ViewInject(R.id.end_time_tv)
    private TextView mEndTimeTv;
    @ViewInject(R.id.business_model_btn)
    private Button mBusinessmodelBtn;
    @ViewInject(R.id.ebcf_details_content)
    private WebView mDetails;
    @ViewInject(R.id.transfer_share)
    private TextView mTransferShare;
    @ViewInject(R.id.fund_appropriation)
    private TextView mFundAppropriation;
    @ViewInject(R.id.with_the_cast_tv)
    private TextView mWithTheCastTv;
    @ViewInject(R.id.investment_tv)
    private TextView mInvestmentTv;
    @ViewInject(R.id.recognition_rate_tv)
    private TextView mRecognitionRateTv;
    @ViewInject(R.id.collar_cast)
    private TextView mCollarCast;
    @ViewInject(R.id.money)
    private TextView mCollarCastMoney;
    @ViewInject(R.id.will_person_num)
    private TextView mWillPersonNum;
    @ViewInject(R.id.entrepreneurial_team_btn)
    private Button mEntrepreneurialTeamBtn;
    @ViewInject(R.id.history_btn)
    private Button mHistoryBtn;
    @ViewInject(R.id.future_plans_btn)
    private Button mFuturePlansBtn;
    @ViewInject(R.id.ebcf_details_tab_content)
    private WebView mDetailsContent;
    @ViewInject(R.id.details_back)
    private ImageView mBack;

    @ViewInject(R.id.project_msg_arrow)
    private ImageView mProjectArrowImageView;
    @ViewInject(R.id.arrow)
    private ImageView mArrowImageView;

    @ViewInject(R.id.tv_video_time_len)
    private TextView mTvTimeLen;
    @ViewInject(R.id.tv_video_time_curr)
    private TextView mTvTimeCurr;
    @ViewInject(R.id.ib_silence)
    private ImageButton mIbSilence;
    @ViewInject(R.id.ib_scaling)
    private ImageButton mIbScaling;
    @ViewInject(R.id.pb_loading)
    private ProgressBar mPbLoading;

    @ViewInject(R.id.rl_video)
    private View mVVideo;

    @ViewInject(R.id.ebcf_target_details_layout)
    private View mebcfTargetDetailsLayout;

    /**
     * Bound to target_tv and given the subscribed amount in setViewData, while mTargetletedTv
     * below is bound to completed_tv and given the subscription percentage.
     */
    @ViewInject(R.id.target_tv)
    private TextView mCompletedTv;
    @ViewInject(R.id.completed_tv)
    private TextView mTargetletedTv;
    @ViewInject(R.id.tv_time)
    private TextView mTvTime;
    @ViewInject(R.id.endtime)
    private TextView mEndtime;
    @ViewInject(R.id.viewpager_layout)
    private View mViewpagerLayout;
    @ViewInject(R.id.ebcf_s_details_layout)
    private View mSDetails;
    @ViewInject(R.id.ebcf_t_details_layout)
    private View mTDetails;
    @ViewInject(R.id.ebcf_fv_details_layout)
    private View mFvDetails;
    @ViewInject(R.id.ebcf_f_details_layout)
    private View mFDetails;
    @ViewInject(R.id.progresssvideo)
    private SeekBar mSeekbar;
    @ViewInject(R.id.pross_layout)
    private View mProssLayout;
    @ViewInject(R.id.ib_play)
    private ImageButton mIbPlay;

    @ViewInject(R.id.vv_video)
    private VideoView mVideoView;
    @ViewInject(R.id.unlogin)
    private Button mUnLoginBtn;

    private CycleViewPager cycleViewPager;
    /**
     * Selected detail tab: 0 shows sprjBuzinessMode, 1 sprjTeam, 2 sprjHistory and 3 sprjPlan.
     * initView, the tab clicks and OnStockProjectDetailFetched all key on this index, so a new tab
     * needs a case in each.
     */
    private int columnSelectIndex = 0;

    /**
     * The player is handed over in onPrepared and stays null before the first preparation, so the
     * mute toggle checks it before changing the volume.
     */
    private MediaPlayer mMediaPlayer;
    @ViewInject(R.id.iv_cover)
    private ImageView mIvCover;
    /**
     * Image views given to the carousel; setImageViewPager refills it from topicList.
     */
    private List<ImageView> views = new ArrayList<ImageView>();
    private String projectId;
    /**
     * Set by onIsFavourite and onChangeFavourite. The collection click treats 0 as not saved, 1 as
     * saved and -1 as unknown.
     */
    private int mFavouriteStatus = 0;
    /**
     * The mute flag is kept apart from the player so that a mute chosen before preparation can
     * still be applied in onPrepared.
     */
    private boolean mIsSilence = false;
    /**
     * Filled by setViewData and setImageViewPager, and passed whole to showShareView when the
     * share button is clicked.
     */
    private ShareInfo shareInfo = new ShareInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data-report calls in viewOnClick pass mPageName, so it must be set before any click
        // can arrive.
        mPageName = this.getClass().getName();
        initData();
        // In the basic path projectId is taken from the basic info and no favourite lookup is sent, so
        // mFavouriteStatus keeps its initial 0.
        if (valueType == VALUE_TYPE_PROJECT_BASIC) {
            setViewData();
        } else if (valueType == VALUE_TYPE_PROJECT_ID) {
            // In this path the views stay unfilled until onStockBasicProjectFetched calls
            // setViewData. The favourite lookup can run at the same time because projectId is
            // already known from the intent.
            StockBasicProjectRequest mStockBasicProjectRequest = new StockBasicProjectRequest(this);
            mStockBasicProjectRequest.reqProjectId = this.projectId;
            RequestManager.getInstance().sendRequest(mStockBasicProjectRequest);

            IsFavouriteRequest mIsFavouriteRequest = new IsFavouriteRequest(this);
            mIsFavouriteRequest.reqProjId = this.projectId;
            RequestManager.getInstance().sendRequest(mIsFavouriteRequest);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing VALUE_TYPE_KEY extra defaults to the id form, so a caller that passes only
        // PROJECT_ID_KEY still gets a fetch.
        valueType = intent.getIntExtra(VALUE_TYPE_KEY, VALUE_TYPE_PROJECT_ID);
        Log.d("glg", "valueType : " + valueType);
        if (valueType == VALUE_TYPE_PROJECT_BASIC) {
            projectInfo = intent.getParcelableExtra(PROJECT_BASIC_KEY);
            // If the parcel is missing, projectInfo and projectId both stay null, and setViewData
            // then leaves the screen unfilled.
            if (projectInfo != null) {
                this.projectId = projectInfo.sprjId;
            }

        } else if (valueType == VALUE_TYPE_PROJECT_ID) {
            this.projectId = intent.getStringExtra(PROJECT_ID_KEY);
        }
    }

    /**
     * Fills every basic-info view, sends the detail and investor-list requests and wires the video
     * player. It does nothing when projectInfo or the injected video container is null. It runs
     * once per basic-info arrival, from onCreate or from onStockBasicProjectFetched.
     */
    private void setViewData() {
        if (mVVideo != null && projectInfo != null) {
            // The literal text "null" counts the same as a missing URL, so the video block is
            // hidden in both cases.
            if (projectInfo.sprjVideoUrl != null && !"null".equals(projectInfo.sprjVideoUrl)) {
                mVVideo.setVisibility(View.VISIBLE);
            } else {
                mVVideo.setVisibility(View.GONE);
            }
            shareInfo.desUrl = projectInfo.sprjLinkShare;
            String targetrenfhFormat = getString(R.string.target_rmb_fh);
            String renfhFormat = getString(R.string.rmb_fh);
            String dayFormat = getString(R.string.day);
            String rgJe = String.format(renfhFormat, new StringBuilder().append(projectInfo.sprjRgje).toString());
            // The offset returned by getTimeDifference is added to the device clock, and the
            // remaining days are measured against that adjusted time.
            long timeDifference = WCApplication.getInst().getTimeDifference();
            long serverCurrentTimeMillis = System.currentTimeMillis() + timeDifference;
            Log.d("glg", "projectInfo.sprjCreateTime : " + projectInfo.sprjCreateTime
                    + ",currentTimeMillis : " + System.currentTimeMillis());
            Log.d("glg", "projectInfo.sprjFinancing : " + projectInfo.sprjFinancing);
            Log.d("glg", "projectInfo.sprjMjsj : " + projectInfo.sprjMjsj);
            // sprjCreateTime is multiplied by 1000, so it is read as seconds, and sprjMjsj is read
            // as a count of days. Example: a project created 10 days ago with sprjMjsj 30 gives
            // raisePeriod of 30 days and elapsed of 10 days, so leftDay is 20.
            long elapsed = serverCurrentTimeMillis - projectInfo.sprjCreateTime * 1000L;
            long raisePeriod = projectInfo.sprjMjsj * 1000L * 60L * 60L * 24L;
            // The long division truncates toward zero. A period that ended half a day ago gives
            // -0.5 days, which becomes 0 and still counts as open; leftDay turns negative only
            // once a full day has passed since the end.
            int leftDay = new Long((raisePeriod - elapsed) / 1000L / 60L / 60L / 24L).intValue();
            // Besides building the carousel, this sets shareInfo.imgUrl from the first topic
            // image, if there is one.
            setImageViewPager();
            mInvestmentProbability.setText(new StringBuilder().append(projectInfo.sprjRgb).append("%").toString());
            // Both values are cast to int and lose any fraction. Example: a target of 1500000.75
            // and a subscribed amount of 300000.5 give max 1500000 and progress 300000.
            mProjectProgress.setMax((int) projectInfo.sprjFinancing);
            mProjectProgress.setProgress((int) projectInfo.sprjRgje);
            // Each chageTextColor call gets the bare number, the formatted text that contains it,
            // and the red colour.
            ConstantUtil.chageTextColor(mTargetletedTv,
                    new StringBuilder().append(projectInfo.sprjRgb).toString(),
                    new StringBuilder().append(projectInfo.sprjRgb).append("%").toString(), getResources()
                            .getColor(R.color.red));
            ConstantUtil.chageTextColor(mCompletedTv,
                    new StringBuilder().append(projectInfo.sprjRgje).toString(), rgJe, getResources().getColor(
                            R.color.red));
            mTargetTotalTv.setText(String.format(targetrenfhFormat,
                    new StringBuilder().append(projectInfo.sprjFinancing).toString()));
            // leftDay sets both buttons here, but the lead-investor block below sets mWillThrowBtn
            // again, so that block decides its final state.
            if (leftDay >= 0) {
                ConstantUtil.chageTextColor(mEndTimeTv,
                        new StringBuilder().append(leftDay).toString(),
                        String.format(dayFormat, new StringBuilder().append(leftDay).toString()),
                        getResources().getColor(R.color.red));
                mWillThrowBtn.setEnabled(true);
                mPutTheVoteBtn.setEnabled(true);
            } else {
                // Once leftDay is negative, both investment buttons are disabled and the end-time
                // label is hidden.
                mEndTimeTv.setText(R.string.project_end);
                mWillThrowBtn.setEnabled(false);
                mPutTheVoteBtn.setEnabled(false);
                mEndtime.setVisibility(View.GONE);
            }
            mVideoAdvertisement.setText(projectInfo.sprjName);
            shareInfo.title = projectInfo.sprjName;
            shareInfo.content = projectInfo.sprjName;
            // An empty sprjLinkShare falls back to a fixed share link, so desUrl is not empty
            // after this point.
            if (TextUtils.isEmpty(shareInfo.desUrl)) {
                shareInfo.desUrl = "http://www.app.example/info/share";
            }
            mTransferShare.setText(new StringBuilder().append(projectInfo.sprjZrfe).append("%").toString());
            // sprjPayWay is shown as given; the percentages are built by appending a percent sign
            // to the raw numbers.
            mFundAppropriation.setText(projectInfo.sprjPayWay);
            mInvestmentTv.setText(rgJe);
            mRecognitionRateTv.setText(new StringBuilder().append(projectInfo.sprjRgb).append("%").toString());

            // A non-empty sprjLtr means a lead investor is set. Its name and amount are shown, and
            // will_throw is disabled even while days remain; otherwise will_throw follows leftDay
            // as above.
            if (!TextUtils.isEmpty(projectInfo.sprjLtr)) {
                mCollarCast.setText(projectInfo.sprjLtr);
                mCollarCastMoney.setText(String.format(renfhFormat,
                        new StringBuilder().append(projectInfo.sprjLtje).toString()));
                mWillThrowBtn.setEnabled(false);
            } else {
                if (leftDay >= 0) {
                    mWillThrowBtn.setEnabled(true);
                } else {
                    mWillThrowBtn.setEnabled(false);
                }
            }

            // The summary is loaded as HTML with a null base URL; fmtString turns a null summary
            // into an empty page.
            mDetails.loadDataWithBaseURL(null, fmtString(projectInfo.sprjXmjj), "text/html", "utf-8", null);

            Log.d("glg", "projectInfo.sprjId : " + projectInfo.sprjId);
            // onResume sends the same request. Each response replaces repDetailInfo and reloads
            // whichever tab is selected.
            sendStockProjectDetailRequest();

            // The response lands in OnStockInvesterListFetched, which fills the investor counts
            // and rows.
            StockInvesterListRequest mStockInvesterListRequest = new StockInvesterListRequest(this);
            mStockInvesterListRequest.reqProjId = projectInfo.sprjId;
            RequestManager.getInstance().sendRequest(mStockInvesterListRequest);
            setVideoView();
        }
    }

    /**
     * Needs projectInfo for the id. When projectInfo is still null, as in the id path before the
     * basic info arrives, nothing is sent.
     */
    private void sendStockProjectDetailRequest() {
        if (projectInfo != null) {
            StockProjectDetailRequest mStockProjectDetailRequest = new StockProjectDetailRequest(this);
            mStockProjectDetailRequest.reqProjectId = projectInfo.sprjId;
            RequestManager.getInstance().sendRequest(mStockProjectDetailRequest);
        }
    }

    /**
     * Attaches the tap, completion, error and prepared callbacks to the VideoView and the seek-bar
     * listener. These listeners share isShow and the Handler with the play button.
     */
    private void setVideoView() {

        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap while playing toggles the controls; when the tap shows them, message 2 is
                // scheduled to hide them after 5 seconds. A tap while stopped only shows them.
                // Returning false leaves the touch unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mVideoView.isPlaying()) {
                        if (isShow) {
                            showPross(false);
                        } else {
                            showPross(true);
                            hander.sendEmptyMessageDelayed(2, 5000);
                        }

                    } else {
                        showPross(true);
                    }
                }
                return false;
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mIbPlay.setVisibility(View.VISIBLE);
                mIvCover.setVisibility(View.VISIBLE);
                // The tick is removed before message 1 is queued, so no pending tick can copy a
                // late position over the reset to zero.
                hander.removeMessages(0);
                hander.sendEmptyMessage(1);
                isShow = true;
                showPross(isShow);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false does not mark the error as handled, so VideoView goes on with
                // its own error path.
                mIbPlay.setVisibility(View.VISIBLE);
                mPbLoading.setVisibility(View.GONE);
                isShow = true;
                showPross(isShow);
                return false;
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                // A mute chosen earlier is applied here because the player only becomes reachable
                // in this callback. The player is then kept for the mute toggle.
                if (mIsSilence) {
                    mp.setVolume(0, 0);
                }
                mMediaPlayer = mp;
                mPbLoading.setVisibility(View.GONE);
                mIbPlay.setBackgroundResource(R.drawable.btn_pause_bg);
                // The seek-bar range is the duration in milliseconds, the same unit as
                // getCurrentPosition in the tick and seekTo in the seek listener.
                mSeekbar.setMax(mVideoView.getDuration());
            }
        });

        mSeekbar.setOnSeekBarChangeListener(change);
    }

    /**
     * Message codes: 0 is the repeating playback tick, 1 resets the time and seek bar to zero, and
     * 2 hides the controls. The no-argument Handler binds to the looper of the thread that builds
     * the activity, which lets it update views.
     */
    Handler hander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the playback tick. It schedules its next run before doing any work, so
            // it repeats every 500 ms until it is removed from the queue. Only onCompletion and
            // onDestroy do that. Pausing does not, so the tick keeps copying the paused position onto the
            // seek bar.
            if (msg.what == 0x00000000) {
                hander.sendEmptyMessageDelayed(0, 500);
                // The position is in milliseconds and goes straight to the seek bar and, through
                // dealTime, to the current-time label.
                int current = mVideoView.getCurrentPosition();
                Log.i("isPlaying", "current=" + current);
                // A max of 0 means onPrepared has not set the range yet, so the tick fills it in
                // once the duration is known.
                if (mSeekbar.getMax() == 0) {
                    mSeekbar.setMax(mVideoView.getDuration());
                }
                // The duration is 0 before preparation; the total-time label is only written once
                // it is known.
                if (mVideoView.getDuration() != 0) {
                    mTvTimeLen.setText(dealTime(mVideoView.getDuration()));
                }
                mSeekbar.setProgress(current);
                mTvTimeCurr.setText(dealTime(current));
            } else if (msg.what == 0x00000001) {
                mTvTimeCurr.setText(dealTime(0));
                mSeekbar.setProgress(0);
            } else if (msg.what == 0x00000002) {
                // Sent 5 seconds after a play tap or a showing tap; the pause branch cancels it so
                // the controls stay visible.
                isShow = false;
                showPross(isShow);
            }

        }
    };

    /**
     * Removing any queued tick first keeps a single 500 ms chain. Without the removal, each play
     * tap would start another chain and the seek bar would be updated several times per interval.
     */
    private void seekBarRun() {
        this.hander.removeMessages(0x00000000);
        hander.sendEmptyMessage(0x00000000);
    }

    /**
     * Formats a count of seconds as h:mm:ss, padding minutes and seconds but not hours. Example:
     * 3725 gives 1:02:05.
     */
    private String dealSecondTime(long s) {
        int allSeconds = (int) s;
        int h = allSeconds / 60 / 60;
        int m = (allSeconds / 60) % 60;
        int sec = allSeconds % 60;
        return new StringBuilder().append(h).append(":").append((m > 9) ? m : ("0" + m)).append(":")
                .append((sec > 9) ? sec : ("0" + sec)).toString();
    }

    /**
     * Same format, taking milliseconds and dropping fractions of a second. Example: 3725999
     * becomes 3725 seconds, so 1:02:05.
     */
    private String dealTime(long s) {
        int allSeconds = (int) (s / 1000);
        int h = allSeconds / 60 / 60;
        int m = (allSeconds / 60) % 60;
        int sec = allSeconds % 60;
        return new StringBuilder().append(h).append(":").append((m > 9) ? m : ("0" + m)).append(":")
                .append((sec > 9) ? sec : ("0" + sec)).toString();

    }

    /**
     * Stores the state in isShow so the next tap can toggle it, and picks the pause or play icon
     * from whether the video is playing at the moment of the call.
     */
    private void showPross(boolean isShows) {
        isShow = isShows;
        if (isShows) {
            mIbPlay.setVisibility(View.VISIBLE);
            mProssLayout.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE keeps the controls' space in the layout, so the video does not shift when
            // they hide.
            mIbPlay.setVisibility(View.INVISIBLE);
            mProssLayout.setVisibility(View.INVISIBLE);
        }
        if (mVideoView.isPlaying()) {
            mIbPlay.setBackgroundResource(R.drawable.btn_pause_bg);
        } else {
            mIbPlay.setBackgroundResource(R.drawable.btn_play_bg);
        }
    }

    /**
     * Each call replaces the fragment in project_pic_viewpager with a new CycleViewPager.
     * commitAllowingStateLoss avoids the exception a plain commit throws when a fetch callback
     * lands after the state has been saved.
     */
    private void setImageViewPager() {
        cycleViewPager = new CycleViewPager();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.project_pic_viewpager, cycleViewPager);
        ft.commitAllowingStateLoss();

        List<String> topicList = projectInfo.topicList;
        if (topicList == null) {
            topicList = new ArrayList<String>();
        }
        // With no topics, the views list is not cleared and shareInfo.imgUrl is left as it was;
        // otherwise the list is rebuilt and the first topic becomes the share image.
        if (topicList.size() > 0) {
            // 清空数据
            views.clear();
            Log.d("gang", "topicList.size()" + topicList.size());
            for (int index = 0; index < topicList.size(); index++) {
                views.add(ViewFactory.getImageView(this, topicList.get(index)));
            }
            shareInfo.imgUrl = topicList.get(0);
        }

        cycleViewPager.setVisibleAdvert(false);
        cycleViewPager.setVisibleIndicator(false);
        cycleViewPager.setData(views, null, null, null, null);
    }

    // 视频进度条拖动监听
    private boolean isShow = true;
    /**
     * Seeks only when the thumb is released and only while the video is playing. A drag on a
     * paused video is not applied, and if the tick is running it moves the thumb back to the
     * paused position.
     */
    private SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();// 获取当前进度
            Log.d("seek", "start seek to " + progress);

            if (mVideoView != null && mVideoView.isPlaying()) {
                mVideoView.seekTo(progress);
                mSeekbar.setProgress(progress);
                Log.d("seek", "seek to end" + progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    @Override
    protected void onResume() {
        // Login is checked again on each resume, so coming back from LoginActivity shows the
        // detail tabs; the detail text is requested again as well.
        super.onResume();
        initView();
        sendStockProjectDetailRequest();
    }

    private void initView() {
        if (mDeatilsInvetor != null) {
            mDeatilsInvetor.setVisibility(View.VISIBLE);
        }

        // Logged in means both the userid and token preferences are non-empty. Otherwise the tab
        // content is hidden and the unlogin button is shown in its place.
        Boolean isforce = false;
        String user_id = PreferenceUtils.getPrefString(this, "userid", "");
        String token = PreferenceUtils.getPrefString(this, "token", "");
        if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(token)) {
            isforce = false;
        } else {
            isforce = true;
        }

        if (isforce) {
            if (mUnLoginBtn != null) {
                mUnLoginBtn.setVisibility(View.GONE);
            }
            if (mDetailsContent != null) {
                mDetailsContent.setVisibility(View.VISIBLE);
            }

        } else {

            if (mUnLoginBtn != null) {
                mUnLoginBtn.setVisibility(View.VISIBLE);
            }
            if (mDetailsContent != null) {
                mDetailsContent.setVisibility(View.GONE);
            }
        }

        if (mDetailsContent != null) {
            mDetailsContent.getSettings().setDefaultTextEncodingName("UTF-8");// 设置默认为utf-8
            // Reselects the current tab's button and reloads its text. Before the detail response
            // arrives, the page is empty.
            switch (columnSelectIndex) {
            case 0:
                mBusinessmodelBtn.setSelected(true);
                mDetailsContent.loadDataWithBaseURL(null,
                        fmtString(repDetailInfo != null ? repDetailInfo.sprjBuzinessMode : ""), "text/html", "utf-8",
                        null);
                break;
            case 1:
                mEntrepreneurialTeamBtn.setSelected(true);
                mDetailsContent.loadDataWithBaseURL(null,
                        fmtString(repDetailInfo != null ? repDetailInfo.sprjTeam : ""), "text/html", "utf-8", null);
                break;
            case 2:
                mHistoryBtn.setSelected(true);
                mDetailsContent.loadDataWithBaseURL(null,
                        fmtString(repDetailInfo != null ? repDetailInfo.sprjHistory : ""), "text/html", "utf-8", null);
                break;
            case 3:
                mFuturePlansBtn.setSelected(true);
                mDetailsContent.loadDataWithBaseURL(null,
                        fmtString(repDetailInfo != null ? repDetailInfo.sprjPlan : ""), "text/html", "utf-8", null);
                break;
            }
        }
    }

    @OnClick({ R.id.unlogin, R.id.business_model_btn, R.id.entrepreneurial_team_btn, R.id.history_btn,
            R.id.future_plans_btn, R.id.project_msg_arrow, R.id.details_back, R.id.details_share, R.id.arrow,
            R.id.details_discussion_group, R.id.details_collection, R.id.details_customer_service,
            R.id.details_ping_lun, R.id.details_invetor, R.id.ib_play, R.id.ib_scaling, R.id.ib_silence,
            R.id.will_throw, R.id.put_the_vote })
    private void viewOnClick(View v) {
        // The login gate covers the customer-service, investor, comment, collection, discussion,
        // both investment and unlogin buttons. Without both userid and token, these open
        // LoginActivity and nothing else. The remaining ids are handled below whether or not the
        // user is logged in.
        String user_id = "";
        String token = "";
        user_id = PreferenceUtils.getPrefString(this, "userid", "");
        token = PreferenceUtils.getPrefString(this, "token", "");

        if ((v.getId() == R.id.details_customer_service || v.getId() == R.id.details_invetor
                || v.getId() == R.id.details_ping_lun || v.getId() == R.id.details_collection
                || v.getId() == R.id.details_discussion_group || v.getId() == R.id.will_throw
                || v.getId() == R.id.put_the_vote || v.getId() == R.id.unlogin)
                && (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(token))) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            switch (v.getId()) {
            case R.id.will_throw:
                // When isTzr is false, the auth info is fetched and a toast is shown.
                // onAuthInfoFetched then opens the authentication step that matches the returned
                // type and status.
                if (WCApplication.getInst().isTzr()) {
                    if (projectInfo != null) {
                        Intent leadIntent = new Intent(this, LeadOrNormalInvestActivity.class);
                        // invest_key 0 from will_throw and 1 from put_the_vote tell the shared
                        // LeadOrNormalInvestActivity which button opened it. The whole projectInfo
                        // parcel goes with it.
                        leadIntent.putExtra("invest_key", 0);
                        leadIntent.putExtra("project_key", projectInfo);
                        startActivity(leadIntent);
                    }
                } else {
                    GetAuthInfoRequest mGetAuthInfoRequest = new GetAuthInfoRequest(this);
                    RequestManager.getInstance().sendRequest(mGetAuthInfoRequest);
                    ToastUtils.showShort(this, R.string.goto_auth);
                }
                break;
            case R.id.put_the_vote:
                if (projectInfo != null) {
                    Intent normalIntent = new Intent(this, LeadOrNormalInvestActivity.class);
                    normalIntent.putExtra("invest_key", 1);
                    normalIntent.putExtra("project_key", projectInfo);
                    startActivity(normalIntent);
                }
                break;
            case R.id.arrow:
                // Toggles the investor rows between GONE and VISIBLE with a matching arrow. An
                // INVISIBLE state matches neither branch and is left unchanged.
                if (mWillLayout.getVisibility() == View.GONE) {
                    mWillLayout.setVisibility(View.VISIBLE);
                    mArrowImageView.setImageResource(R.drawable.arrow_top);// top
                } else if (mWillLayout.getVisibility() == View.VISIBLE) {
                    mWillLayout.setVisibility(View.GONE);
                    mArrowImageView.setImageResource(R.drawable.arrow_bottom);
                }
                break;
            case R.id.project_msg_arrow:
                // The summary WebView is toggled the same way as the investor rows.
                if (mDetails.getVisibility() == View.GONE) {
                    mDetails.setVisibility(View.VISIBLE);
                    mProjectArrowImageView.setImageResource(R.drawable.arrow_top);// top
                } else if (mDetails.getVisibility() == View.VISIBLE) {
                    mDetails.setVisibility(View.GONE);
                    mProjectArrowImageView.setImageResource(R.drawable.arrow_bottom);
                }
                break;

            case R.id.business_model_btn:
                // A tab click does nothing if that tab is already selected. Otherwise it moves the
                // selection, loads that tab's text and records the index for initView and the
                // detail callback. Among the tabs, only this one checks login again and swaps in
                // the unlogin button.
                if (columnSelectIndex != 0) {
                    mBusinessmodelBtn.setSelected(true);
                    mEntrepreneurialTeamBtn.setSelected(false);
                    mHistoryBtn.setSelected(false);
                    mFuturePlansBtn.setSelected(false);
                    boolean isforce = false;
                    user_id = PreferenceUtils.getPrefString(this, "userid", "");
                    token = PreferenceUtils.getPrefString(this, "token", "");
                    if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(token)) {
                        isforce = false;
                    } else {
                        isforce = true;
                    }
                    if (isforce) {
                        mUnLoginBtn.setVisibility(View.GONE);
                        mDetailsContent.setVisibility(View.VISIBLE);
                        mDetailsContent.loadDataWithBaseURL(null,
                                fmtString(repDetailInfo != null ? repDetailInfo.sprjBuzinessMode : ""), "text/html",
                                "utf-8", null);
                    } else {
                        mUnLoginBtn.setVisibility(View.VISIBLE);
                        mDetailsContent.setVisibility(View.GONE);
                    }
                    columnSelectIndex = 0;
                }
                break;
            case R.id.entrepreneurial_team_btn:
                // 创业团队
                if (columnSelectIndex != 1) {
                    mBusinessmodelBtn.setSelected(false);
                    mEntrepreneurialTeamBtn.setSelected(true);
                    mHistoryBtn.setSelected(false);
                    mFuturePlansBtn.setSelected(false);
                    mDetailsContent.loadDataWithBaseURL(null,
                            fmtString(repDetailInfo != null ? repDetailInfo.sprjTeam : ""), "text/html", "utf-8", null);
                    columnSelectIndex = 1;
                }
                break;
            case R.id.history_btn:
                if (columnSelectIndex != 2) {
                    mBusinessmodelBtn.setSelected(false);
                    mEntrepreneurialTeamBtn.setSelected(false);
                    mHistoryBtn.setSelected(true);
                    mFuturePlansBtn.setSelected(false);
                    mDetailsContent.loadDataWithBaseURL(null,
                            fmtString(repDetailInfo != null ? repDetailInfo.sprjHistory : ""), "text/html", "utf-8",
                            null);
                    columnSelectIndex = 2;
                }
                break;
            case R.id.future_plans_btn:
                if (columnSelectIndex != 3) {
                    mBusinessmodelBtn.setSelected(false);
                    mEntrepreneurialTeamBtn.setSelected(false);
                    mHistoryBtn.setSelected(false);
                    mFuturePlansBtn.setSelected(true);
                    mDetailsContent.loadDataWithBaseURL(null,
                            fmtString(repDetailInfo != null ? repDetailInfo.sprjPlan : ""), "text/html", "utf-8", null);
                    columnSelectIndex = 3;
                }
                break;

            case R.id.details_back:
                onBackPressed();
                break;

            case R.id.details_share:
                // The share action is reported before the share view opens, using the payload
                // built in setViewData.
                DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionShare,
                        mPageName);
                showShareView(shareInfo);
                break;

            case R.id.details_discussion_group:
                if (projectInfo != null) {
                    DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionDiscuss,
                            mPageName);
                    Intent dgIntente = new Intent(this, ChatActivity.class);
                    // chat_type_key 1 opens the group discussion and 0, in the customer-service
                    // case, the one-to-one chat. The project's name, first image, creation time,
                    // raising days and raised amount go with it.
                    dgIntente.putExtra("chat_type_key", 1);
                    dgIntente.putExtra("project_id", projectInfo.sprjId);
                    if (projectInfo.topicList != null && projectInfo.topicList.size() > 0) {
                        dgIntente.putExtra("project_img", projectInfo.topicList.get(0));
                    }
                    dgIntente.putExtra("project_name", projectInfo.sprjName);
                    dgIntente.putExtra("project_create_time", projectInfo.sprjCreateTime);
                    dgIntente.putExtra("project_mjzts", projectInfo.sprjMjsj);
                    dgIntente.putExtra("project_raised", projectInfo.sprjRgje);
                    dgIntente.putExtra("project_raised", projectInfo.sprjRgje);
                    dgIntente.putExtra("project_type", 0); // 股权投资
                    startActivity(dgIntente);
                }
                break;
            case R.id.details_collection:
                // -1 marks an unknown status and only shows a toast. Status 0 sends reqOpt 1 and
                // status 1 sends reqOpt 0; onChangeFavourite then takes reqOpt as the new status,
                // so repeated taps alternate.
                if (mFavouriteStatus != -1) {
                    DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionCollect,
                            mPageName);
                    ChangeFavouriteRequest mChangeFavouriteRequest = new ChangeFavouriteRequest(this);
                    mChangeFavouriteRequest.reqProjId = projectId;
                    if (mFavouriteStatus == 0) {
                        mChangeFavouriteRequest.reqOpt = 1;
                    } else if (mFavouriteStatus == 1) {
                        mChangeFavouriteRequest.reqOpt = 0;
                    }
                    RequestManager.getInstance().sendRequest(mChangeFavouriteRequest);
                } else {
                    ToastUtils.showShort(this, R.string.unknown_collection_status);
                }
                break;
            case R.id.details_customer_service:
                if (projectInfo != null) {
                    DataReportManager.saveDataReport(DataReportManager.Page.Page,
                            DataReportManager.Action.ActionCustomerService, mPageName);
                    Intent csIntente = new Intent(this, ChatActivity.class);
                    csIntente.putExtra("chat_type_key", 0);
                    csIntente.putExtra("project_id", projectInfo.sprjId);
                    csIntente.putExtra("project_type", 0); // 股权投资
                    startActivity(csIntente);
                }
                break;
            case R.id.details_ping_lun:
                if (projectInfo != null) {
                    DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionComment,
                            mPageName);
                    Intent plIntente = new Intent(this, CommentsActivity.class);
                    plIntente.putExtra("project_id", projectInfo.sprjId);
                    if (projectInfo.topicList != null && projectInfo.topicList.size() > 0) {
                        plIntente.putExtra("project_img", projectInfo.topicList.get(0));
                    }
                    plIntente.putExtra("project_name", projectInfo.sprjName);
                    plIntente.putExtra("project_create_time", projectInfo.sprjCreateTime);
                    plIntente.putExtra("project_mjzts", projectInfo.sprjMjsj);
                    plIntente.putExtra("project_raised", projectInfo.sprjRgje);
                    startActivity(plIntente);
                }
                break;
            case R.id.details_invetor:
                if (projectInfo != null) {
                    DataReportManager.saveDataReport(DataReportManager.Page.Page,
                            DataReportManager.Action.ActionReservation, mPageName);
                    // Opens the interview screen with only the project id.
                    Intent interviewIntent = new Intent(this, InterviewInvestActivity.class);
                    interviewIntent.putExtra("project_id", projectInfo.sprjId);
                    startActivity(interviewIntent);
                }
                break;
            case R.id.ib_play:
                // Starts playback when the video is not playing and a URL exists. The URI is set
                // only at position 0, so a paused video resumes where it stopped. Any other case,
                // including a missing URL, takes the pause branch, which cancels message 2 so the
                // controls stay shown.
                if (!mVideoView.isPlaying() && projectInfo != null
                        && !TextUtils.isEmpty(projectInfo.sprjVideoUrl)) {
                    if (mVideoView.getCurrentPosition() == 0) {
                        try {
                            mVideoView.setVideoURI(Uri.parse(projectInfo.sprjVideoUrl));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mPbLoading.setVisibility(View.VISIBLE);
                    }
                    mIvCover.setVisibility(View.GONE);
                    mVideoView.start();
                    // Starts the tick before showing the controls, so the time labels begin
                    // updating right away.
                    seekBarRun();
                    showPross(true);
                    this.hander.sendEmptyMessageDelayed(2, 5000);
                } else {
                    mIvCover.setVisibility(View.GONE);
                    mVideoView.pause();
                    this.isShow = true;
                    showPross(isShow);
                    this.hander.removeMessages(2);
                }
                break;

            case R.id.ib_scaling:
                // Only the requested orientation is switched here; the layout changes for each
                // orientation are made in onConfigurationChanged.
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.ib_silence:
                // The flag flips first, so a player that is not prepared yet still gets the choice
                // in onPrepared.
                mIsSilence = !mIsSilence;
                if (mIsSilence) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setVolume(0, 0);
                    }
                    mIbSilence.setBackgroundResource(R.drawable.icon_silence_c);
                } else {
                    AudioManager mAudioManager;
                    mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // The unmute volume is scaled to the music stream level. Example: current 5 of
                    // max 7 gives 0.714 for both channels. The float cast matters, because int
                    // division would give 0 or 1.
                    int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setVolume((float) current / max, (float) current / max);
                        // Unmuting also calls start on the stored player, so a paused video begins
                        // playing again.
                        mMediaPlayer.start();
                    }
                    mIbSilence.setBackgroundResource(R.drawable.icon_silence_n);
                }
                break;
            }
        }
    }

    @Override
    public void onRequestError(RequestBase request) {
        if (request instanceof StockInvesterListRequest) {
            Log.d("glg", "onRequestError");
        }
        showProgress(false);
    };

    @Override
    public void OnStockProjectDetailFetched(StockProjectDetailRequest request) {
        Log.d("glg", "request.repDetailInfo : " + request.repDetailInfo);
        if (request != null && request.repDetailInfo != null) {
            repDetailInfo = request.repDetailInfo;
            if (columnSelectIndex == 0) {
                mDetailsContent.loadDataWithBaseURL(null, fmtString(repDetailInfo.sprjBuzinessMode), "text/html",
                        "utf-8", null);
            } else if (columnSelectIndex == 1) {
                mDetailsContent.loadDataWithBaseURL(null, fmtString(repDetailInfo.sprjTeam), "text/html", "utf-8", null);
            } else if (columnSelectIndex == 2) {
                mDetailsContent.loadDataWithBaseURL(null, fmtString(repDetailInfo.sprjHistory), "text/html", "UTF-8",
                        null);
            } else if (columnSelectIndex == 3) {
                mDetailsContent.loadDataWithBaseURL(null, fmtString(repDetailInfo.sprjPlan), "text/html", "utf-8", null);
            }
        }
    };

    /**
     * Returns the input string, with null turned into an empty string, so every WebView load gets
     * non-null HTML.
     */
    private String fmtString(String str) {
        String result = str != null ? str : "";
        try {
            URLEncoder.encode(result, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    @Override
    public void onStockBasicProjectFetched(StockBasicProjectRequest request) {
        // repBasicInfo may be null, in which case setViewData leaves the views unfilled.
        projectInfo = request.repBasicInfo;
        Log.d("glg", projectInfo != null ? "projectInfo.id = " + projectInfo.sprjId
                : "projectInfo == null");
        setViewData();
    }

    @Override
    public void OnStockInvesterListFetched(StockInvesterListRequest request) {
        String renFormat = getString(R.string.ren);
        String renCount = String.format(renFormat, new StringBuilder().append(request.repTotal).toString());
        mWithTheCastTv.setText(renCount);
        mWillPersonNum.setText(renCount);
        List<InvesterInfo> sprjInvesterList = request.repProjectList;
        Log.d("glg", "sprjInvesterList size() : "
                + (sprjInvesterList != null ? new StringBuilder().append(sprjInvesterList.size()).toString() : "null"));
        if (sprjInvesterList == null) {
            return;
        }
        // Each investor inflates one row with name and amount. Rows are appended to mWillLayout
        // without clearing it first, so a second fetch adds to the rows already shown.
        for (InvesterInfo investerInfo : sprjInvesterList) {
            View inflate = getLayoutInflater().inflate(R.layout.ebcf_details_invester_content_item, null);

            TextView mWillName = (TextView) inflate.findViewById(R.id.will_name);
            mWillName.setText(investerInfo.userName);

            String renfhFormat = getString(R.string.rmb_fh);

            TextView mWillMoney = (TextView) inflate.findViewById(R.id.will_money);
            mWillMoney.setText(String.format(renfhFormat,
                    new StringBuilder().append(investerInfo.investNumber).toString()));
            mWillLayout.addView(inflate);
        }
    }

    @Override
    public void onIsFavourite(IsFavouriteRequest request) {
        // 0成功; 1失败
        Log.d("gang", "IsFavouriteRequest : " + request.repResult);
        // A repResult other than 0 resets the status to 0. Only status 1 shows the pressed icon;
        // any other value shows the normal one.
        if (request.repResult == 0) {
            mFavouriteStatus = request.repNum;
            // 0 未收藏 ; 1项目收藏; 2商品收藏
        } else {
            mFavouriteStatus = 0;
        }
        if (mFavouriteStatus == 1) {
            if (mCollection != null) {
                mCollection.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                        R.drawable.toolbar_shop_fav_pressed), null, null);
            }
        } else {
            if (mCollection != null) {
                mCollection.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                        R.drawable.toolbar_shop_fav_normal), null, null);
            }

        }
    }

    @Override
    public void onChangeFavourite(ChangeFavouriteRequest request) {
        // 0 未收藏 ; 1收藏
        mFavouriteStatus = request.reqOpt;
        if (mFavouriteStatus == 1) {
            mCollection.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                    R.drawable.toolbar_shop_fav_pressed), null, null);
            ToastUtils.showShort(this, R.string.collection_success);
        } else {
            mCollection.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                    R.drawable.toolbar_shop_fav_normal), null, null);
            ToastUtils.showShort(this, R.string.cancel_collection);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mViewpagerLayout.setVisibility(View.GONE);
            mebcfTargetDetailsLayout.setVisibility(View.GONE);
            mSDetails.setVisibility(View.GONE);
            mTDetails.setVisibility(View.GONE);
            mFDetails.setVisibility(View.GONE);
            mFvDetails.setVisibility(View.GONE);
            mIbScaling.setBackgroundResource(R.drawable.icon_to_small);
            setVideoViewMatchParent();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mViewpagerLayout.setVisibility(View.VISIBLE);
            mebcfTargetDetailsLayout.setVisibility(View.VISIBLE);
            mSDetails.setVisibility(View.VISIBLE);
            mTDetails.setVisibility(View.VISIBLE);
            mFDetails.setVisibility(View.VISIBLE);
            mFvDetails.setVisibility(View.VISIBLE);
            mIbScaling.setBackgroundResource(R.drawable.icon_to_big);
            setVideoViewHeight();
        }
        super.onConfigurationChanged(newConfig);
    }

    private void setVideoViewMatchParent() {
        // -1 is MATCH_PARENT for both width and height; FLAG_FULLSCREEN hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        mVVideo.setLayoutParams(params);
    }

    private void setVideoViewHeight() {
        // A value of 0 with the FLAG_FULLSCREEN mask clears only that flag. The 230 dp height goes
        // through dip2px before use.
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, ConstantUtil.dip2px(this, 230));
        mVVideo.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {
        // removeCallbacksAndMessages(null) drops every pending message, including the 500 ms tick
        // that would otherwise keep rescheduling itself.
        RequestManager.getInstance().removeHandler(this);
        hander.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onAuthInfoFetched(GetAuthInfoRequest request) {
        this.showProgress(false);
        AuthInfo authInfo = request.repAuthInfo;
        int type = authInfo.type; // type 1:个人实名认证[已认证] 2:企业实名认证[已认证] (0:未认证)
        int userStatus = authInfo.userStatus; // userStatus 1:个人投资者身份认证[已认证] 2:企业投资者身份认证[已认证]

        switchType(type, userStatus);
    }

    /**
     * type 0 opens real-name authentication, 1 and 2 pass the type on to switchUserStatus, and any
     * other value opens nothing.
     */
    private void switchType(int type, int userStatus) {
        // type 0:未实名认证 1:个人实名认证(已实名) 2:企业实名认证(已实名)
        switch (type) {
        case 0:
            Intent authentIntent = new Intent(this, RealNameAuthenticationActivity.class);
            startActivity(authentIntent);
            break;
        case 1: // 已实名认证 进行投资者认证 This user Person Authentication
            switchUserStatus(type, userStatus);
            break;
        case 2:// 已实名认证 进行投资者认证 This user Company Authentication
            switchUserStatus(type, userStatus);
            break;
        default:
            break;
        }
    }

    /**
     * userStatus 0 goes to switchUserStatusAndType1 and any other value to
     * switchUserStatusAndType2. Both pick the personal or the company screen from type.
     */
    private void switchUserStatus(int type, int userStatus) {
        // userStatus 1:个人投资者身份认证(已认证) 2:企业投资者身份认证(已认证)
        switch (userStatus) {
        case 0: // 未投资者认证
            switchUserStatusAndType1(type);
            break;
        default: // 已投资者认证
            switchUserStatusAndType2(type);
            break;
        }
    }

    /**
     * type 1 opens PersonalAuthenticationActivity and 2 opens CompanyAuthenticationActivity, both
     * started from the application context.
     */
    private void switchUserStatusAndType1(int type) { // 未投资者认证
        // type 1:个人实名认证(已实名)
        // 2:企业实名认证(已实名)
        switch (type) {
        case 1:
            startActivity(new Intent(getApplicationContext(), PersonalAuthenticationActivity.class));
            break;
        case 2:
            startActivity(new Intent(getApplicationContext(), CompanyAuthenticationActivity.class));
            break;
        default:
            break;
        }
    }

    /**
     * type 1 opens PersonInvestorsAuthenticationActivity and 2 opens
     * CompanyInvestorAuthenticationActivity; other types open nothing.
     */
    private void switchUserStatusAndType2(int type) { // 已投资者认证
        // type 1:个人实名认证(已实名)
        // 2:企业实名认证(已实名)
        switch (type) {
        case 1: // 请进行个人投资者身份认证
            Intent authentIntent = new Intent(this, PersonInvestorsAuthenticationActivity.class);
            startActivity(authentIntent);
            break;
        case 2: // 请进行企业投资者身份认证
            Intent authentIntent1 = new Intent(this, CompanyInvestorAuthenticationActivity.class);
            startActivity(authentIntent1);
            break;
        default:
            break;
        }
    }
}
