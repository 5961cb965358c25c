/*
 * Each saveDataReport call builds a ReportData from the page, action, detail, current time and
 * device fields, writes it to the local table, and then calls sendDataReport. A static mSending
 * flag lets only one upload run at a time. The shared listener deletes exactly the uploaded rows
 * on success and straight away tries again for rows saved in the meantime.
 */
package com.cydemex.client.datareport;

import android.os.Build;

import com.cydemex.client.WCApplication;
import com.cydemex.client.bean.ReportData;
import com.cydemex.client.database.ReportDataTable;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.other.DataReportRequest;

import java.util.List;

/**
 * 用户行为统计：每个事件先存入 ReportDataTable，再把表中所有事件一次上报（DataReportRequest），
 * 服务端收下后从表中删除；上报失败时事件留在表中，下一个事件保存时再一起上报。
 * 在主线程调用。
 */
public class DataReportManager {

    /**
     * There is a single page value; its name() is what gets stored.
     */
    public enum Page {
        Page
    }

    /**
     * Stored and sent by name(), so renaming a constant changes the reported text.
     */
    public enum Action {
        ActionAboutUs,
        ActionAccountManagement,
        ActionApplyCertification,
        ActionChangePayPassword,
        ActionCleanCache,
        ActionCollect,
        ActionComment,
        ActionCustomerService,
        ActionDiscuss,
        ActionFeedback,
        ActionForgetPassword,
        ActionLogin,
        ActionLogout,
        ActionModifyPassword,
        ActionModifyPayPassword,
        ActionMyCollection,
        ActionMyDiscussionGroup,
        ActionMyInvestment,
        ActionMyNews,
        ActionMyProject,
        ActionMyWallet,
        ActionNotifySetting,
        ActionQQLogin,
        ActionRegister,
        ActionReservation,
        ActionResetNickName,
        ActionSetting,
        ActionShare,
        ActionShareApp,
        ActionWeiBoLogin,
        ActionWeiXinLogin
    }

    private static final String CLIENT_OS = "Android";

    /**
     * 是否有一次上报正在进行
     */
    private static boolean mSending = false;

    /**
     * Shared by every request. Deleting request.reqDataList removes only the rows that were sent,
     * not rows inserted while the upload ran.
     */
    private static final DataReportRequest.DataReportListener REPORT_LISTENER = new DataReportRequest.DataReportListener() {
        @Override
        public void onDataReported(DataReportRequest request) {
            new ReportDataTable().removeReportDataList(request.reqDataList);
            // Cleared before the resend, otherwise sendDataReport would return at once.
            mSending = false;
            // 上报期间保存的事件接着上报
            sendDataReport();
        }

        @Override
        public void onRequestError(RequestBase request) {
            // Failed rows stay in the table, and no retry is scheduled here; the next saved event
            // starts one.
            mSending = false;
        }
    };

    /**
     * 保存一个事件（detail 是页面名等附加信息），然后上报
     */
    public static void saveDataReport(Page page, Action action, String detail) {
        ReportData data = new ReportData();
        data.page = page.name();
        data.action = action.name();
        data.detail = detail;
        // Wall-clock time in milliseconds when the event is saved, not when it is sent.
        data.operationTime = System.currentTimeMillis();
        data.deviceId = WCApplication.getImei();
        data.clientName = Build.MODEL;
        data.clientOS = CLIENT_OS;
        new ReportDataTable().insert(data);

        sendDataReport();
    }

    /**
     * 把表中所有事件一次上报；已有上报在进行或没有事件时不做什么
     */
    private static void sendDataReport() {
        if (mSending) {
            return;
        }
        // Reads every stored row, including rows left over from earlier failed uploads.
        List<ReportData> dataList = new ReportDataTable().queryAllReportData();
        if (dataList.isEmpty()) {
            return;
        }
        mSending = true;
        DataReportRequest request = new DataReportRequest(REPORT_LISTENER);
        request.reqDeviceId = WCApplication.getImei();
        request.reqClientName = Build.MODEL;
        request.reqClientOS = CLIENT_OS;
        request.reqDataList = dataList;
        RequestManager.getInstance().sendRequest(request);
    }
}
