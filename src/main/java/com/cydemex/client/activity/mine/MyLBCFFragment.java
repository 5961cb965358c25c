/*
 * Shows a pull-to-refresh, load-more list of credit projects fetched in pages of 20, and deletes
 * entries the user has selected. The CONTENXT_KEY argument picks which list to fetch: own credit
 * projects (1 or 3), favourites (0) or investments (2). Each reply arrives in one of three list
 * callbacks, which replace or extend mCreditProjectInfoList and move the paging offset. The public
 * methods deleteMyProject and deleteFavouriteProject record in-flight project ids in
 * projectIdList. The success and error callbacks remove ids as replies arrive, and once the set is
 * empty the selection is cleared and the list reloads from the start.
 */
package com.cydemex.client.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseFragment;
import com.cydemex.client.activity.lbcf.LBCFBaseAdapter;
import com.cydemex.client.activity.lbcf.LBCFDetailsActivity;
import com.cydemex.client.bean.CreditProjectInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.user.ChangeFavouriteRequest;
import com.cydemex.client.request.user.DeleteMyProjRequest;
import com.cydemex.client.request.user.GetMyCreditProjRequest;
import com.cydemex.client.request.user.GetMyFavouriteRequest;
import com.cydemex.client.request.user.GetMyInvestmentRequest;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.view.MsgListView;

import java.util.ArrayList;
import java.util.List;

public class MyLBCFFragment extends BaseFragment implements AdapterView.OnItemClickListener, ChangeFavouriteRequest.ChangeFavouriteRequestListener,
        DeleteMyProjRequest.DeleteMyProjListener, GetMyCreditProjRequest.GetMyCreditProjRequestListener, GetMyFavouriteRequest.GetMyFavouriteRequestListener,
        GetMyInvestmentRequest.GetMyInvestmentRequestListener, MsgListView.IXListViewListener {

    /**
     * Created in configureView, so it is null until the view exists; the delete and clear methods
     * check for that.
     */
    private LBCFBaseAdapter mLBCFAdapter;
    @ViewInject(R.id.lbcf_object_list)
    private MsgListView mListView;

    /**
     * Selects which list this fragment loads; it stays 1 unless the arguments say otherwise.
     */
    private int mContextId = 1;
    /**
     * Offset for the next page request; after each successful reply it equals the number of items
     * loaded.
     */
    private int startIndex = 0;
    /**
     * Last offset confirmed by a successful reply, restored after a failed load so that a retry
     * asks for the same page.
     */
    private int oldStartIndex = startIndex;
    private List<CreditProjectInfo> mCreditProjectInfoList = new ArrayList<CreditProjectInfo>();
    private boolean canEdit;
    /**
     * Ids of delete or unfavourite requests still waiting for a reply; while it is non-empty, new
     * deletes are refused.
     */
    List<String> projectIdList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPageName = getClass().getName();
        Bundle args = getArguments();
        if (args != null) {
            // Read before super.onCreate and the first request; MyInvestmentActivity passes 2
            // here.
            mContextId = args.getInt("CONTENXT_KEY", 1);
            canEdit = args.getBoolean("CAN_EDIT", false);

        }
        super.onCreate(savedInstanceState);
        startIndex = 0;
        oldStartIndex = startIndex;
        // The first page is requested as soon as the fragment is created.
        sendRequest(startIndex);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_lbcf;
    }

    @Override
    protected void configureView(View rootView) {
        super.configureView(rootView);

        initData();
    }

    private void initData() {

        mLBCFAdapter = new LBCFBaseAdapter(getActivity(), mCreditProjectInfoList);
        mListView.setAdapter(mLBCFAdapter);
        // setMy is called for every instance; setEdit is called only when CAN_EDIT was true.
        mLBCFAdapter.setMy();
        if (canEdit) {
            mLBCFAdapter.setEdit();
        }
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The project comes from the row view's tag rather than from the position, and a row
        // without that tag opens nothing.
        CreditProjectInfo projectInfo = (CreditProjectInfo) view.getTag(R.id.tag_second);
        if (projectInfo != null) {
            Intent intent = new Intent(getActivity(), LBCFDetailsActivity.class);
            intent.putExtra("project_id_key", projectInfo.cprjId);
            startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void sendRequest(int startIndex) {
        // Picks the request by mContextId, and any other value sends nothing; each request asks
        // for 20 items from the given offset, and the favourite and investment requests use
        // reqType 2.
        if (mContextId == 1 || mContextId == 3) {
            GetMyCreditProjRequest request = new GetMyCreditProjRequest(this);
            request.reqStartIndex = startIndex;
            request.reqPageCount = 20;
            RequestManager.getInstance().sendRequest(request);
        } else if (mContextId == 0) {
            GetMyFavouriteRequest mGetMyFavouriteRequest = new GetMyFavouriteRequest(this);
            mGetMyFavouriteRequest.reqType = 2;
            mGetMyFavouriteRequest.reqStartIndex = startIndex;
            mGetMyFavouriteRequest.reqPageCount = 20;
            RequestManager.getInstance().sendRequest(mGetMyFavouriteRequest);
        } else if (mContextId == 2) {
            GetMyInvestmentRequest mGetMyInvestmentRequest = new GetMyInvestmentRequest(this);
            mGetMyInvestmentRequest.reqType = 2;
            mGetMyInvestmentRequest.reqStartIndex = startIndex;
            mGetMyInvestmentRequest.reqPageCount = 20;
            RequestManager.getInstance().sendRequest(mGetMyInvestmentRequest);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at offset 0, so the reply replaces the list instead of appending to
        // it.
        startIndex = 0;
        sendRequest(startIndex);
    }

    @Override
    public void onLoadMore() {
        // Asks from the current offset; after a first page of 20 it requests from 20, and a reply
        // of 15 makes the list 35 long and the next offset 35.
        sendRequest(startIndex);
    }

    @Override
    public void onRequestError(RequestBase request) {
        // A failed unfavourite goes through the success path, so its id leaves projectIdList and
        // the list still reloads if it was the last pending one; the failure toast appears only in
        // that last case.
        if (request instanceof ChangeFavouriteRequest) {
            onChangeFavourite((ChangeFavouriteRequest) request);
            if (projectIdList.size() == 0) {
                ToastUtils.showShort(mActivity, R.string.delete_failed);
            }

        } else if (request instanceof DeleteMyProjRequest) {
            // A failed project delete only drops its id; once nothing is pending, progress is
            // hidden and the failure is shown, with no reload.
            projectIdList.remove(((DeleteMyProjRequest) request).reqProjId);
            if (projectIdList.size() == 0) {
                showProgress(false);
                ToastUtils.showShort(mActivity, R.string.delete_failed);
            }
        } else {
            // Any other failure is a list load: both spinners stop and the offset rolls back to
            // the last good value.
            mListView.stopLoadMore();
            mListView.stopRefresh();
            startIndex = oldStartIndex;
        }
    }

    @Override
    public void onGetMyFavourite(GetMyFavouriteRequest request) {
        // Offset 0 means a first page or a refresh, so the reply's list object becomes the
        // fragment's list and later pages are appended into it.
        if (request.reqStartIndex == 0) {
            mCreditProjectInfoList = request.repCreditProjectList;
        } else {
            mCreditProjectInfoList.addAll(request.repCreditProjectList);
        }
        mListView.stopLoadMore();
        mListView.stopRefresh();
        // The adapter is given the list again because the reference may have just been replaced.
        mLBCFAdapter.setCreditProjectInfoList(mCreditProjectInfoList);
        mLBCFAdapter.notifyDataSetChanged();
        startIndex = mCreditProjectInfoList.size();
        oldStartIndex = startIndex;

    }

    /**
     * Same replace-or-append and offset handling as onGetMyFavourite, for own credit projects.
     */
    @Override
    public void onGetMyCreditProj(GetMyCreditProjRequest request) {
        if (request.reqStartIndex == 0) {
            mCreditProjectInfoList = request.repCreditProjectList;
        } else {
            mCreditProjectInfoList.addAll(request.repCreditProjectList);
        }

        mListView.stopLoadMore();
        mListView.stopRefresh();
        mLBCFAdapter.setCreditProjectInfoList(mCreditProjectInfoList);
        mLBCFAdapter.notifyDataSetChanged();
        startIndex = mCreditProjectInfoList.size();
        oldStartIndex = startIndex;

    }

    /**
     * Same replace-or-append and offset handling, for the investment list that
     * MyInvestmentActivity's pages request.
     */
    @Override
    public void onGetMyInvestment(GetMyInvestmentRequest request) {
        if (request.reqStartIndex == 0) {
            mCreditProjectInfoList = request.repCreditProjectList;
        } else {
            mCreditProjectInfoList.addAll(request.repCreditProjectList);
        }

        mListView.stopLoadMore();
        mListView.stopRefresh();
        mLBCFAdapter.setCreditProjectInfoList(mCreditProjectInfoList);
        mLBCFAdapter.notifyDataSetChanged();
        startIndex = mCreditProjectInfoList.size();
        oldStartIndex = startIndex;

    }

    /**
     * Needs no delete already pending and at least one selected row; otherwise it shows the
     * in-progress or nothing-selected toast.
     */
    public void deleteMyProject() {
        if (mLBCFAdapter != null) {
            if (projectIdList.size() == 0) {
                if (mLBCFAdapter.getSelectCount() > 0) {
                    // Only the first selected project that is still unsubmitted (status 0) is deleted
                    for (String id : mLBCFAdapter.getSelectList()) {
                        for (int i = 0; i < mCreditProjectInfoList.size(); i++) {
                            // Selected ids are matched against the loaded list to read each
                            // project's status.
                            if (id.equals(mCreditProjectInfoList.get(i).cprjId) && mCreditProjectInfoList.get(i).status == 0) {
                                projectIdList.add(id);
                                DeleteMyProjRequest mDeleteMyProjRequest = new DeleteMyProjRequest(MyLBCFFragment.this);
                                mDeleteMyProjRequest.reqProjId = id;
                                mDeleteMyProjRequest.reqType = 2;
                                RequestManager.getInstance().sendRequest(mDeleteMyProjRequest);
                                showProgress(true);
                                // Returns straight after sending, so at most one project delete is
                                // pending.
                                return;
                            }
                        }
                    }
                    // Reached only when no selected project in the loaded list has status 0.
                    ToastUtils.showShort(mActivity, "只能删除未提交项目");
                } else {
                    ToastUtils.showShort(mActivity, R.string.un_select);
                }
            } else {
                ToastUtils.showShort(mActivity, R.string.deletting);

            }
        }
    }

    /**
     * Unlike deleteMyProject, this sends one change-favourite request with reqOpt 0 for every
     * selected id and counts them all; three selected ids give three pending entries, and the
     * reload happens after the third reply.
     */
    public void deleteFavouriteProject() {
        if (mLBCFAdapter != null) {
            if (projectIdList.size() == 0) {
                if (mLBCFAdapter.getSelectCount() > 0) {
                    for (String id : mLBCFAdapter.getSelectList()) {
                        projectIdList.add(id);
                        ChangeFavouriteRequest mChangeFavouriteRequest = new ChangeFavouriteRequest(MyLBCFFragment.this);
                        mChangeFavouriteRequest.reqProjId = id;
                        mChangeFavouriteRequest.reqOpt = 0;
                        RequestManager.getInstance().sendRequest(mChangeFavouriteRequest);
                    }
                    showProgress(true);

                } else {
                    ToastUtils.showShort(mActivity, R.string.un_select);
                }
            } else {
                ToastUtils.showShort(mActivity, R.string.deletting);

            }
        }
    }

    @Override
    public void onChangeFavourite(ChangeFavouriteRequest request) {
        // Removes the id that was answered; an id that is not pending changes nothing, and a reply
        // that arrives once the set is already empty triggers another reload.
        if (projectIdList.contains(request.reqProjId)) {
            projectIdList.remove(request.reqProjId);
        }
        // After the last pending reply, the selection is cleared and the list reloads from offset
        // 0, so removed entries disappear.
        if (projectIdList.size() == 0) {
            if (mLBCFAdapter != null) {
                mLBCFAdapter.clearAllSelect();
            }
            startIndex = 0;
            sendRequest(startIndex);
            showProgress(false);
        }
    }

    /**
     * Clears the adapter's row selection; it does nothing before the view is set up.
     */
    public void clearSelect() {
        if (mLBCFAdapter != null) {
            mLBCFAdapter.clearAllSelect();
        }
    }

    /**
     * Same bookkeeping as onChangeFavourite, for the single project delete request.
     */
    @Override
    public void deleteMyProj(DeleteMyProjRequest request) {
        if (projectIdList.contains(request.reqProjId)) {
            projectIdList.remove(request.reqProjId);
        }
        if (projectIdList.size() == 0) {
            if (mLBCFAdapter != null) {
                mLBCFAdapter.clearAllSelect();
            }
            startIndex = 0;
            sendRequest(startIndex);
            showProgress(false);
        }
    }
}
