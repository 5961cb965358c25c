/*
 * Shows a paged list of reward projects whose source depends on the CONTENXT_KEY argument: the
 * user's own projects (1 or 3), favourites (0) or investments (2). Selected rows can be deleted or
 * unfavourited. sendRequest posts one of three request types through RequestManager. Each response
 * callback either replaces the list (start index 0) or appends to it, then moves startIndex to the
 * list size for the next page, while oldStartIndex keeps the last good offset for rollback.
 * projectIdList holds the ids of delete or unfavourite requests still pending: while it is
 * non-empty new batches are refused, and once a response empties it the selection is cleared and
 * the list reloads from the start.
 */
package com.cydemex.client.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseFragment;
import com.cydemex.client.activity.recf.RECFBaseAdapter;
import com.cydemex.client.activity.recf.RECFDetailsActivity;
import com.cydemex.client.activity.recf.ReservePayActivity;
import com.cydemex.client.bean.RewardProjectInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.user.ChangeFavouriteRequest;
import com.cydemex.client.request.user.DeleteMyProjRequest;
import com.cydemex.client.request.user.GetMyFavouriteRequest;
import com.cydemex.client.request.user.GetMyInvestmentRequest;
import com.cydemex.client.request.user.GetMyRewardProjRequest;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.view.MsgListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyRECFFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        ChangeFavouriteRequest.ChangeFavouriteRequestListener,
        DeleteMyProjRequest.DeleteMyProjListener, GetMyFavouriteRequest.GetMyFavouriteRequestListener,
        GetMyInvestmentRequest.GetMyInvestmentRequestListener, GetMyRewardProjRequest.GetMyRewardProjRequestListener,
        MsgListView.IXListViewListener {
    @ViewInject(R.id.recf_object_list)
    private MsgListView mListView;

    private RECFBaseAdapter mRECFAdapter;

    /**
     * List mode: 0 favourites, 1 and 3 own projects (3 also sets the adapter's my-project,
     * single-select mode), 2 investments. It defaults to 1 when there are no arguments.
     */
    private int mContextId = 1;

    /**
     * Offset for the next page request; after each successful list response it equals the number
     * of rows loaded.
     */
    private int startIndex = 0;

    /**
     * Last offset confirmed by a response, copied back into startIndex when a list request fails.
     */
    private int oldStartIndex = startIndex;

    /**
     * Replaced by the response list on a first-page load, so the adapter is handed the current
     * reference after every response.
     */
    private List<RewardProjectInfo> mRewardProjectInfoList = new ArrayList<RewardProjectInfo>();

    /**
     * Ids of delete or unfavourite requests that have been sent but not yet answered.
     */
    List<String> projectIdList = new ArrayList<String>();

    /**
     * Taken from CAN_EDIT; turns on the adapter's edit mode in initData.
     */
    private boolean canEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate; a missing bundle keeps mode 1 and editing off.
        mPageName = this.getClass().getName();
        Bundle bundle = getArguments();

        if (bundle != null) {
            mContextId = bundle.getInt("CONTENXT_KEY", 1);
            canEdit = bundle.getBoolean("CAN_EDIT", false);

        }
        super.onCreate(savedInstanceState);
        startIndex = 0;
        oldStartIndex = startIndex;
        // The first page is requested at creation; onResume requests page 0 again through
        // onRefresh.
        sendRequest(startIndex);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_recf;

    }

    @Override
    protected void configureView(View rootView) {
        super.configureView(rootView);
        // Runs with the inflated layout, since initData needs mListView.
        initData();
    }

    private void initData() {
        mRECFAdapter = new RECFBaseAdapter(getActivity(), mRewardProjectInfoList);
        // Adapter modes follow mContextId: 2 marks investor rows, and 3 marks own projects with
        // single selection.
        if (mContextId == 2) {
            mRECFAdapter.setInvestor();
        }
        if (mContextId == 3) {
            mRECFAdapter.setMyProj();
            mRECFAdapter.setSingle();
        }

        mListView.setAdapter(mRECFAdapter);
        if (canEdit) {
            mRECFAdapter.setEdit();
        }

        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
        // Pull-up loading stays enabled; onLoadMore always asks for the page after the rows
        // already loaded.
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Investment rows open the reserve/pay screen with the project and its claim_id as
        // order_id, and all other modes open the project details by rprjId. Both read the
        // RewardProjectInfo stored on the row view under tag_second.
        if (mContextId == 2) {
            RewardProjectInfo projectInfo = (RewardProjectInfo) view
                    .getTag(R.id.tag_second);
            if (projectInfo != null) {
                Intent intent = new Intent(getActivity(),
                        ReservePayActivity.class);
                intent.putExtra("project_key", projectInfo);
                intent.putExtra("order_id", projectInfo.claim_id);
                startActivity(intent);
            }
        } else {
            RewardProjectInfo projectInfo = (RewardProjectInfo) view
                    .getTag(R.id.tag_second);
            Intent intent = new Intent(getActivity(),
                    RECFDetailsActivity.class);
            intent.putExtra("project_id_key",
                    projectInfo.rprjId);
            startActivity(intent);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Every request asks for 20 rows starting at startIndex, and favourites and investments both
     * use reqType 3. Any other mContextId sends nothing. Example: after two full pages startIndex
     * is 40, so the next load asks for rows 40 to 59.
     */
    private void sendRequest(int startIndex) {
        if (mContextId == 1 || mContextId == 3) {
            GetMyRewardProjRequest mGetMyRewardProjRequest = new GetMyRewardProjRequest(this);
            mGetMyRewardProjRequest.reqStartIndex = startIndex;
            mGetMyRewardProjRequest.reqPageCount = 20;
            RequestManager.getInstance().sendRequest(mGetMyRewardProjRequest);

        } else if (mContextId == 0) {
            GetMyFavouriteRequest mGetMyFavouriteRequest = new GetMyFavouriteRequest(this);
            mGetMyFavouriteRequest.reqType = 3;
            mGetMyFavouriteRequest.reqStartIndex = startIndex;
            mGetMyFavouriteRequest.reqPageCount = 20;
            RequestManager.getInstance().sendRequest(mGetMyFavouriteRequest);

        } else if (mContextId == 2) {
            GetMyInvestmentRequest mGetMyInvestmentRequest = new GetMyInvestmentRequest(this);
            mGetMyInvestmentRequest.reqType = 3;
            mGetMyInvestmentRequest.reqStartIndex = startIndex;
            mGetMyInvestmentRequest.reqPageCount = 20;
            RequestManager.getInstance().sendRequest(mGetMyInvestmentRequest);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes the response replace the list instead of appending to it.
        startIndex = 0;
        sendRequest(startIndex);

    }

    @Override
    public void onLoadMore() {
        // startIndex already points past the last row, for example 20 after one full page.
        sendRequest(startIndex);

    }

    @Override
    public void onRequestError(RequestBase request) {
        // A failed unfavourite is counted off through onChangeFavourite, which reloads when none
        // remain. The failure toast shows only when this request finished the batch.
        if (request instanceof ChangeFavouriteRequest) {
            onChangeFavourite((ChangeFavouriteRequest) request);
            if (projectIdList.size() == 0) {
                ToastUtils.showShort(mActivity, R.string.delete_failed);
            }
        } else if (request instanceof DeleteMyProjRequest) {
            // A failed delete only counts down; when none remain it hides progress and shows a
            // failure, without reloading.
            projectIdList.remove(((DeleteMyProjRequest) request).reqProjId);
            if (projectIdList.size() == 0) {
                showProgress(false);
                ToastUtils.showShort(mActivity, R.string.delete_failed);
            }
        } else {
            // Failed list loads stop both spinners and roll startIndex back to the last confirmed
            // offset.
            mListView.stopLoadMore();
            mListView.stopRefresh();
            startIndex = oldStartIndex;
        }
    }

    @Override
    public void onGetMyFavourite(GetMyFavouriteRequest request) {
        // Same merge as the other two list callbacks: page 0 replaces the list, and later pages
        // append to it.
        if (request.reqStartIndex == 0) {
            mRewardProjectInfoList = request.repRewardProjectList;
        } else {
            mRewardProjectInfoList.addAll(request.repRewardProjectList);
        }

        mListView.stopLoadMore();
        mListView.stopRefresh();
        mRECFAdapter.setCreditProjectInfoList(mRewardProjectInfoList);
        mRECFAdapter.notifyDataSetChanged();
        // Example: with 20 rows loaded, an appended page of 15 gives startIndex 35.
        startIndex = mRewardProjectInfoList.size();
        oldStartIndex = startIndex;
    }

    @Override
    public void onGetMyRewardProj(GetMyRewardProjRequest request) {

        if (request.reqStartIndex == 0) {
            mRewardProjectInfoList = request.repRewardProjectList;
        } else {
            mRewardProjectInfoList.addAll(request.repRewardProjectList);
        }

        mListView.stopLoadMore();
        mListView.stopRefresh();
        mRECFAdapter.setCreditProjectInfoList(mRewardProjectInfoList);
        mRECFAdapter.notifyDataSetChanged();
        startIndex = mRewardProjectInfoList.size();
        oldStartIndex = startIndex;
    }


    @Override
    public void onGetMyInvestment(GetMyInvestmentRequest request) {
        if (request.reqStartIndex == 0) {
            mRewardProjectInfoList = request.repRewardProjectList;
        } else {
            mRewardProjectInfoList.addAll(request.repRewardProjectList);
        }
        mListView.stopLoadMore();
        mListView.stopRefresh();
        mRECFAdapter.setCreditProjectInfoList(mRewardProjectInfoList);
        mRECFAdapter.notifyDataSetChanged();
        startIndex = mRewardProjectInfoList.size();
        oldStartIndex = startIndex;
    }

    /**
     * Sends at most one delete per call. It walks the selected ids, and the first id whose
     * matching row has status 0 gets a DeleteMyProjRequest with reqType 3, after which the method
     * returns. If no selected row has status 0, it shows a message that only unsubmitted projects
     * can be deleted. Any pending id in projectIdList blocks a new delete.
     */
    public void deleteMyProject() {
        if (mRECFAdapter != null) {
            if (projectIdList.size() == 0) {
                if (mRECFAdapter.getSelectCount() > 0) {
                    Iterator<String> it = mRECFAdapter.getSelectList().iterator();
                    while (it.hasNext()) {
                        String id = it.next();
                        for (int i = 0; i < mRewardProjectInfoList.size(); i++) {
                            if (id.equals(mRewardProjectInfoList.get(i).rprjId)) {
                                if (mRewardProjectInfoList.get(i).status == 0) {
                                    projectIdList.add(id);
                                    DeleteMyProjRequest mDeleteMyProjRequest = new DeleteMyProjRequest(this);
                                    mDeleteMyProjRequest.reqProjId = id;
                                    mDeleteMyProjRequest.reqType = 3;
                                    RequestManager.getInstance().sendRequest(mDeleteMyProjRequest);
                                    showProgress(true);
                                    return;
                                }
                            }
                        }
                    }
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
     * Unlike deleteMyProject, this sends one unfavourite request (reqOpt 0) for every selected id
     * at once and shows progress once for the whole batch.
     */
    public void deleteFavouriteProject() {
        if (mRECFAdapter != null) {
            if (projectIdList.size() == 0) {
                if (mRECFAdapter.getSelectCount() > 0) {
                    Iterator<String> it = mRECFAdapter.getSelectList().iterator();
                    while (it.hasNext()) {
                        String id = it.next();
                        projectIdList.add(id);
                        ChangeFavouriteRequest mChangeFavouriteRequest = new ChangeFavouriteRequest(this);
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

    /**
     * Removes the answered id; only the last response of a batch clears the selection, reloads
     * page 0 and hides progress. Failed unfavourite requests also come through here.
     */
    @Override
    public void onChangeFavourite(ChangeFavouriteRequest request) {

        if (projectIdList.contains(request.reqProjId)) {
            projectIdList.remove(request.reqProjId);
        }
        if (projectIdList.size() == 0) {
            if (mRECFAdapter != null) {
                mRECFAdapter.clearAllSelect();
            }
            startIndex = 0;
            sendRequest(startIndex);
            showProgress(false);
        }
    }

    /**
     * Clears the adapter's selection without touching pending requests.
     */
    public void clearSelect() {
        if (mRECFAdapter != null) {
            mRECFAdapter.clearAllSelect();
        }
    }

    @Override
    public void deleteMyProj(DeleteMyProjRequest request) {
        // repResultNum 0 means success, 1 failure and 2 no data found; other codes show no toast.
        if (request.repResultNum == 0) {
            ToastUtils.showShort(mActivity, R.string.delete_successful);
        }
        if (request.repResultNum == 1) {
            ToastUtils.showShort(mActivity, R.string.delete_failed);
        }
        if (request.repResultNum == 2) {
            ToastUtils.showShort(mActivity, "查询不到数据");
        }
        // Counts the request off whatever its result; when nothing remains pending, the selection
        // is cleared and the list reloads from page 0.
        if (projectIdList.contains(request.reqProjId)) {
            projectIdList.remove(request.reqProjId);
        }

        if (projectIdList.size() == 0) {
            if (mRECFAdapter != null) {
                mRECFAdapter.clearAllSelect();
            }
            startIndex = 0;
            sendRequest(startIndex);
            showProgress(false);
        }
    }

}
