/*
 * Holds app-wide state and startup work for the client. onCreate records the instance, starts
 * crash logging, cache, database, account registration and the image loader, then restores the
 * saved server time offset. Static fields carry the logged-in user and the filter lists from the
 * init response. Static getters read the login id and token from preferences and the device id
 * from system settings, so they rely on onCreate having run first. getFaceMap turns the ordered
 * drawable table into a code-to-image map that the emoji panel pages through.
 */
package com.cydemex.client;

import android.app.Application;
import android.provider.Settings;

import com.cydemex.client.bean.FilterInfo;
import com.cydemex.client.bean.UserInfo;
import com.cydemex.client.crash.CrashHandler;
import com.cydemex.client.database.WCDatabaseHelper;
import com.cydemex.client.utils.AccountManageHelper;
import com.cydemex.client.utils.CacheManager;
import com.cydemex.client.utils.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 应用入口：启动时完成崩溃日志、缓存、第三方账号、图片加载和数据库的初始化，
 * 并保存登录用户、服务器时间差和初始化接口下发的筛选条件。
 */
public class WCApplication extends Application {

    /**
     * 表情面板每页的表情数，第 NUM 格是删除键
     */
    public static final int NUM = 20;

    /**
     * 当前用户信息，GetUserInfoRequest 返回后设置
     */
    public static UserInfo mUserinfo;

    /**
     * 初始化接口下发的筛选条件（股权、回报的行业和项目阶段、资金流水类型、募集时间）
     */
    public static List<FilterInfo> gfilterInfo = new ArrayList<FilterInfo>();
    /**
     * Every filter list starts as an empty list, never null, so screens can iterate over it before
     * the init response has filled it.
     */
    public static List<FilterInfo> hfilterInfo = new ArrayList<FilterInfo>();
    public static List<FilterInfo> gxmjdInfo = new ArrayList<FilterInfo>();
    public static List<FilterInfo> hxmjdInfo = new ArrayList<FilterInfo>();
    public static List<FilterInfo> flowtypeInfo = new ArrayList<FilterInfo>();
    public static List<FilterInfo> gmjsjList = new ArrayList<FilterInfo>();
    public static List<FilterInfo> hmjsjList = new ArrayList<FilterInfo>();

    /**
     * 是否显示公益信息（初始化接口的 gyinfo）
     */
    public static int mShowGyinfo = 0;

    /**
     * 表情图片，按表情代码的顺序
     */
    private static final int[] FACE_RES_IDS = {
            R.drawable.f_static_000, R.drawable.f_static_001, R.drawable.f_static_002, R.drawable.f_static_003, R.drawable.f_static_004, R.drawable.f_static_005,
            R.drawable.f_static_006, R.drawable.f_static_007, R.drawable.f_static_008, R.drawable.f_static_009, R.drawable.f_static_010, R.drawable.f_static_011,
            R.drawable.f_static_012, R.drawable.f_static_013, R.drawable.f_static_014, R.drawable.f_static_015, R.drawable.f_static_016, R.drawable.f_static_017,
            R.drawable.f_static_018, R.drawable.f_static_019, R.drawable.f_static_020, R.drawable.f_static_021, R.drawable.f_static_022, R.drawable.f_static_023,
            R.drawable.f_static_024, R.drawable.f_static_025, R.drawable.f_static_026, R.drawable.f_static_027, R.drawable.f_static_028, R.drawable.f_static_029,
            R.drawable.f_static_030, R.drawable.f_static_031, R.drawable.f_static_032, R.drawable.f_static_033, R.drawable.f_static_034, R.drawable.f_static_035,
            R.drawable.f_static_036, R.drawable.f_static_037, R.drawable.f_static_038, R.drawable.f_static_039, R.drawable.f_static_040, R.drawable.f_static_041,
            R.drawable.f_static_042, R.drawable.f_static_043, R.drawable.f_static_044, R.drawable.f_static_045, R.drawable.f_static_046, R.drawable.f_static_047,
            R.drawable.f_static_048, R.drawable.f_static_049, R.drawable.f_static_050, R.drawable.f_static_051, R.drawable.f_static_052, R.drawable.f_static_053,
            R.drawable.f_static_054, R.drawable.f_static_055, R.drawable.f_static_056, R.drawable.f_static_057, R.drawable.f_static_058, R.drawable.f_static_059,
            R.drawable.f_static_060, R.drawable.f_static_061, R.drawable.f_static_062, R.drawable.f_static_063, R.drawable.f_static_064, R.drawable.f_static_065,
            R.drawable.f_static_066, R.drawable.f_static_067, R.drawable.f_static_068, R.drawable.f_static_069, R.drawable.f_static_070, R.drawable.f_static_071,
            R.drawable.f_static_072, R.drawable.f_static_073, R.drawable.f_static_074, R.drawable.f_static_075, R.drawable.f_static_076, R.drawable.f_static_077,
            R.drawable.f_static_078, R.drawable.f_static_079, R.drawable.f_static_080, R.drawable.f_static_081, R.drawable.f_static_082, R.drawable.f_static_083,
            R.drawable.f_static_084, R.drawable.f_static_085, R.drawable.f_static_086, R.drawable.f_static_087, R.drawable.f_static_088, R.drawable.f_static_089,
            R.drawable.f_static_090, R.drawable.f_static_091, R.drawable.f_static_092, R.drawable.f_static_093, R.drawable.f_static_094, R.drawable.f_static_095,
            R.drawable.f_static_096, R.drawable.f_static_097, R.drawable.f_static_098, R.drawable.f_static_099, R.drawable.f_static_100, R.drawable.f_static_101,
            R.drawable.f_static_102, R.drawable.f_static_103, R.drawable.f_static_104, R.drawable.f_static_105, R.drawable.f_static_106
        };

    /**
     * Set in onCreate and null before it, so getInst() and the static getters below must not run
     * before the application has been created.
     */
    private static WCApplication gInstance;

    /**
     * 服务器时间减本机时间，单位毫秒
     */
    private long mTimeDifference = 0;

    /**
     * Built lazily by getFaceMap on first use and kept for the life of the process.
     */
    private Map<String, Integer> mFaceMap;

    /**
     * Returns the single instance that onCreate stored, so code without a Context can still reach
     * it.
     */
    public static WCApplication getInst() {
        return gInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the initializers below run, so getInst() and the static getters already
        // work while they run.
        gInstance = this;

        CrashHandler.getInstance().init(this);
        CacheManager.createCacheManager(this);
        WCDatabaseHelper.init(this);
        AccountManageHelper.getInstance().registAccounts(this);
        // Universal Image Loader must be initialised once before any image is loaded; the default
        // configuration is used here.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // 上次启动保存的时间差，初始化接口返回后会被更新
        mTimeDifference = PreferenceUtils.getSettingLong(this, "time_Difference", 0);
    }

    /**
     * 登录或注册时保存的用户id，未登录为空串
     */
    public static String getLoginUserId() {
        // Reads through gInstance, so this returns "" for a user who is not logged in but fails if
        // called before onCreate.
        return PreferenceUtils.getPrefString(gInstance, "userid", "");
    }

    /**
     * 登录或注册时保存的token，未登录为空串
     */
    public static String getToken() {
        return PreferenceUtils.getPrefString(gInstance, "token", "");
    }

    /**
     * 设备标识（ANDROID_ID），与登录时上报的设备号相同
     */
    public static String getImei() {
        // ANDROID_ID comes from Settings.Secure and needs no permission; gInstance must already be
        // set.
        return Settings.Secure.getString(gInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Add this to System.currentTimeMillis() to estimate server time: if the server is 1500 ms
     * ahead, the value is 1500 and server time is local time + 1500.
     */
    public long getTimeDifference() {
        return mTimeDifference;
    }

    /**
     * Changes only the in-memory value; onCreate loads its start value from the "time_Difference"
     * preference.
     */
    public void setTimeDifference(long timeDifference) {
        mTimeDifference = timeDifference;
    }

    /**
     * 当前用户是否是已通过认证的投资人（istzr 2：已申请）
     */
    public boolean isTzr() {
        // Returns false while mUserinfo is still null, that is, before the user info request has
        // returned.
        return mUserinfo != null && mUserinfo.istzr == 2;
    }

    /**
     * 表情代码 "[f000]" … 到表情图片的对应，按代码顺序
     */
    public Map<String, Integer> getFaceMap() {
        // The map is created once; later calls return the same instance.
        if (mFaceMap == null) {
            Map<String, Integer> map = new LinkedHashMap<String, Integer>();
            // With 107 drawables, i runs from 0 to 106, giving keys "[f000]" to "[f106]";
            // LinkedHashMap keeps that insertion order for values().
            for (int i = 0; i < FACE_RES_IDS.length; i++) {
                // Locale.US makes %03d produce ASCII digits whatever the device locale, so i = 7
                // always becomes "[f007]".
                map.put(String.format(Locale.US, "[f%03d]", i), FACE_RES_IDS[i]);
            }
            mFaceMap = map;
        }
        return mFaceMap;
    }
}
