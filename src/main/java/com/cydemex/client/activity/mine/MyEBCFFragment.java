/*
 * Shows one of the user's project lists in a paged pull-to-refresh list, picking the source from
 * the context id in the fragment arguments: favourites for 0, own stock projects for 1 or 3,
 * investments for 2. sendRequest asks for pages of 20 rows. Each success handler replaces the list
 * when the offset is 0 and appends otherwise, then rebinds the adapter and moves startIndex
 * forward; a failed list fetch rolls startIndex back to oldStartIndex. In edit mode the host calls
 * submitProject, deleteFavouriteProject or deleteMyProject on the adapter's selection.
 * projectIdList tracks delete requests still waiting for a reply, and the reply that empties it
 * clears the selection and reloads from offset 0.
 */
package com.cydemex.client.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseFragment;
import com.cydemex.client.activity.ebcf.EBCFBaseAdapter;
import com.cydemex.client.activity.ebcf.EBCFDetailsActivity;
import com.cydemex.client.activity.ebcf.EBCFPayActivity;
import com.cydemex.client.bean.StockProjectBasicInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.investor.SubmitProjRequest;
import com.cydemex.client.request.user.ChangeFavouriteRequest;
import com.cydemex.client.request.user.DeleteMyProjRequest;
import com.cydemex.client.request.user.GetMyFavouriteRequest;
import com.cydemex.client.request.user.GetMyInvestmentRequest;
import com.cydemex.client.request.user.GetMyStockProjRequest;
import com.cydemex.client.utils.ToastUtils;
import com.cydemex.client.view.MsgListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listens for every request it sends and for the list's refresh and load-more callbacks, so all
 * replies come back to this instance through the handlers below.
 */
public class MyEBCFFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        SubmitProjRequest.SubmitProjListener, ChangeFavouriteRequest.ChangeFavouriteRequestListener,
        DeleteMyProjRequest.DeleteMyProjListener, GetMyFavouriteRequest.GetMyFavouriteRequestListener,
        GetMyInvestmentRequest.GetMyInvestmentRequestListener, GetMyStockProjRequest.GetMyStockProjRequestListener,
        MsgListView.IXListViewListener {

    @ViewInject(R.id.ebcf_object_list)
    private MsgListView mListView;

    private EBCFBaseAdapter mEBCFAdapter;
    private String mTabName;
    /**
     * Picks the data source and how clicks behave; it stays 1 when no arguments are given or the
     * key is missing.
     */
    private int mContextId = 1;
    /**
     * startIndex is the offset for the next load-more. After each successful fetch it equals the
     * number of rows the server has returned, so after two full pages it is 40.
     */
    private int startIndex = 0;
    /**
     * Offset saved at the last successful fetch. onRequestError restores startIndex from it, so a
     * failed pull-to-refresh (which set startIndex to 0) keeps the load-more position: after 40
     * rows a failed refresh puts startIndex back from 0 to 40.
     */
    private int oldStartIndex = startIndex;
    /**
     * Rows bound to the adapter. Success handlers may swap this for the response's own list, so
     * each handler passes the current reference back to the adapter.
     */
    private List<StockProjectBasicInfo> mStockProjectBasicInfoList = new ArrayList<StockProjectBasicInfo>();
    /**
     * Read from the CAN_EDIT argument; it turns on selection in the adapter and lets item clicks
     * toggle selection.
     */
    private boolean canEdit;
    /**
     * Ids of unfavourite or delete requests still waiting for a reply. While it has entries, both
     * delete flows refuse to start a new batch.
     */
    List<String> projectIdList = new ArrayList<String>();
    /**
     * When set to 1 through setType, own-project pages keep only rows with status 100.
     */
    private int mType = 0;

    public void setType(int i) {
        mType = i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPageName = getClass().getName();
        Bundle args = getArguments();
        if (args != null) {
            mContextId = args.getInt("CONTENXT_KEY", 1);
            canEdit = args.getBoolean("CAN_EDIT", false);
        }
        super.onCreate(savedInstanceState);
        // The first page is requested as soon as the fragment is created; onResume calls onRefresh
        // as well, which requests offset 0 again.
        startIndex = 0;
        oldStartIndex = startIndex;
        sendRequest(startIndex);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_ebcf;
    }

    @Override
    protected void configureView(View rootView) {
        super.configureView(rootView);
        initData();
    }

    private void initData() {

        // Pull-to-refresh and load-more gestures call back into onRefresh and onLoadMore.
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);

        // The adapter starts with the current list instance; later handlers hand it any
        // replacement list through setStockProjectBasicInfoList.
        mEBCFAdapter = new EBCFBaseAdapter(getActivity(), mStockProjectBasicInfoList);

        if (mContextId == 2) {
            mEBCFAdapter.setInvestor();
        }
        if (mContextId == 3) {
            mEBCFAdapter.setMyProj();
        }
        mListView.setAdapter(mEBCFAdapter);
        // setSingle is applied only in contexts 1 and 3. submitProject still reads just the first
        // id from the selection.
        if (canEdit) {
            mEBCFAdapter.setEdit();
            if (mContextId == 1 || mContextId == 3) {
                mEBCFAdapter.setSingle();
            }
        }
        mListView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StockProjectBasicInfo project = null;
        // the list header occupies position 0
        position = position - 1;
        // After the header shift, the bounds check rejects index -1 and any position past the end
        // of the loaded rows.
        if (mStockProjectBasicInfoList != null && position >= 0 && mStockProjectBasicInfoList.size() > position) {
            project = mStockProjectBasicInfoList.get(position);
        }
        if (project != null) {
            // Investment rows open the payment screen as a lead investment, passing the whole row
            // and its claim_id as the order id.
            if (mContextId == 2) {
                if (project != null) {
                    Intent intent = new Intent(getActivity(), EBCFPayActivity.class);
                    intent.putExtra(MyEBCFInvestDetailsActivity.INVEST_KEY, MyEBCFInvestDetailsActivity.LEAD_INVEST);
                    intent.putExtra(MyEBCFInvestDetailsActivity.PROJECT_KEY, project);
                    intent.putExtra("order_id", project.claim_id);
                    startActivity(intent);
                }
            } else {
                // In edit mode a click toggles the row's selection unless the context is 0 or 3.
                // Every other case opens the details screen for the row's project id.
                if (canEdit && mContextId != 0 && mContextId != 3) {
                    mEBCFAdapter.addOrClearSelect(project.sprjId);
                } else {
                    Intent intent = new Intent(getActivity(), EBCFDetailsActivity.class);
                    intent.putExtra("project_id_key", project.sprjId);
                    startActivity(intent);
                }
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void sendRequest(int index) {
        // Contexts 1 and 3 both page own stock projects, and an id outside 0 to 3 sends nothing.
        // Each request asks for 20 rows starting at index.
        if (mContextId == 1 || mContextId == 3) {
            GetMyStockProjRequest request = new GetMyStockProjRequest(this);
            request.reqStartIndex = index;
            request.reqPageCount = 20;
            RequestManager.getInstance().sendRequest(request);
        } else if (mContextId == 0) {
            GetMyFavouriteRequest mGetMyFavouriteRequest = new GetMyFavouriteRequest(this);
            mGetMyFavouriteRequest.reqType = 1;
            mGetMyFavouriteRequest.reqStartIndex = index;
            mGetMyFavouriteRequest.reqPageCount = 20;
            RequestManager.getInstance().sendRequest(mGetMyFavouriteRequest);
        } else if (mContextId == 2) {
            GetMyInvestmentRequest mGetMyInvestmentRequest = new GetMyInvestmentRequest(this);
            mGetMyInvestmentRequest.reqType = 1;
            mGetMyInvestmentRequest.reqStartIndex = index;
            mGetMyInvestmentRequest.reqPageCount = 20;
            RequestManager.getInstance().sendRequest(mGetMyInvestmentRequest);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground reloads from offset 0, which replaces any pages that were
        // appended.
        onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Because startIndex is reset before the request, a failed refresh relies on the rollback
        // to oldStartIndex in onRequestError to get the offset back.
        startIndex = 0;
        sendRequest(startIndex);
    }

    @Override
    public void onLoadMore() {
        sendRequest(startIndex);
    }

    @Override
    public void onRequestError(RequestBase request) {
        // Failed action requests are handled first. Only list fetches fall through to the last
        // branch, which stops the list indicators and rolls back the offset.
        if (request instanceof SubmitProjRequest) {
            showProgress(false);
            ToastUtils.showShort(mActivity, R.string.interview_failed);
        } else if (request instanceof ChangeFavouriteRequest) {
            // A failed unfavourite is counted as finished through the success path, so the last
            // reply still reloads the list. The failure toast appears only when that reply empties
            // projectIdList.
            onChangeFavourite((ChangeFavouriteRequest) request);
            if (projectIdList.size() == 0) {
                ToastUtils.showShort(mActivity, R.string.delete_failed);
            }
        } else if (request instanceof DeleteMyProjRequest) {
            // The failed id is removed so later deletes are not blocked. Progress is hidden only
            // after the last pending request, and no reload follows.
            if (projectIdList.contains(((DeleteMyProjRequest) request).reqProjId)) {
                projectIdList.remove(((DeleteMyProjRequest) request).reqProjId);
            }
            if (projectIdList.size() == 0) {
                showProgress(false);
                ToastUtils.showShort(mActivity, R.string.delete_failed);
            }
        } else {
            mListView.stopLoadMore();
            mListView.stopRefresh();
            startIndex = oldStartIndex;
        }
    }

    @Override
    public void onGetMyFavourite(GetMyFavouriteRequest request) {
        // Offset 0 marks a refresh, so the response list replaces the current one; any other
        // offset appends the page.
        if (request.reqStartIndex == 0) {
            mStockProjectBasicInfoList = request.repStockProjectList;
            Log.d("glg","mStockProjectBasicInfoList : "+mStockProjectBasicInfoList.size());
        } else {
            mStockProjectBasicInfoList.addAll(request.repStockProjectList);
        }
        mListView.stopLoadMore();
        mListView.stopRefresh();
        mEBCFAdapter.setStockProjectBasicInfoList(mStockProjectBasicInfoList);
        mEBCFAdapter.notifyDataSetChanged();
        // The next offset is the number of rows now held: 20 rows followed by a 15-row page gives
        // 35.
        startIndex = mStockProjectBasicInfoList.size();
        oldStartIndex = startIndex;

    }

    @Override
    public void onGetMyStockProj(GetMyStockProjRequest request) {
        if (request.reqStartIndex == 0) {
            // With mType 1, rows are copied into a new list that keeps only non-null entries with
            // status 100, so the response list itself is never bound.
            if (mType == 1) {
                mStockProjectBasicInfoList = new ArrayList<StockProjectBasicInfo>();
                for (StockProjectBasicInfo tempInfo : request.repStockProjectList) {
                    if (tempInfo != null && tempInfo.status == 100) {
                        mStockProjectBasicInfoList.add(tempInfo);
                    }
                }
            } else {
                mStockProjectBasicInfoList = request.repStockProjectList;
            }
        } else {
            if (mType == 1) {
                for (StockProjectBasicInfo tempInfo : request.repStockProjectList) {
                    if (tempInfo != null && tempInfo.status == 100) {
                        mStockProjectBasicInfoList.add(tempInfo);
                    }
                }
            } else {
                mStockProjectBasicInfoList.addAll(request.repStockProjectList);
            }
        }
        mListView.stopLoadMore();
        mListView.stopRefresh();
        mEBCFAdapter.setStockProjectBasicInfoList(mStockProjectBasicInfoList);
        mEBCFAdapter.notifyDataSetChanged();
        // The offset moves forward by the raw response size, not the filtered count, so filtered
        // rows are not fetched again. For example, a 20-row page at 0 with 5 rows of status 100
        // shows 5 rows and sets startIndex to 20.
        startIndex = request.reqStartIndex + request.repStockProjectList.size();
        oldStartIndex = startIndex;
    }

    @Override
    public void onGetMyInvestment(GetMyInvestmentRequest request) {
        if (request.reqStartIndex == 0) {
            mStockProjectBasicInfoList = request.repStockProjectList;
        } else {
            mStockProjectBasicInfoList.addAll(request.repStockProjectList);
        }
        mListView.stopLoadMore();
        mListView.stopRefresh();
        mEBCFAdapter.setStockProjectBasicInfoList(mStockProjectBasicInfoList);
        mEBCFAdapter.notifyDataSetChanged();
        startIndex = mStockProjectBasicInfoList.size();
        oldStartIndex = startIndex;
    }

    @Override
    public void onSubmitProj(SubmitProjRequest request) {
        showProgress(false);
        // Returns result code 200 to the activity that started the host, then closes the host.
        mActivity.setResult(200, new Intent());
        mActivity.finish();
        ToastUtils.showShort(mActivity, R.string.interview_successful);

    }

    public void submitProject(String investor_id) {
        if (mEBCFAdapter != null) {
            // Only the first id from the selection's iterator is submitted, because the loop
            // breaks after one step.
            if (mEBCFAdapter.getSelectCount() > 0) {
                String id = "";
                Iterator<String> it = mEBCFAdapter.getSelectList().iterator();
                while (it.hasNext()) {
                    id = it.next();
                    break;
                }
                SubmitProjRequest mSubmitProjRequest = new SubmitProjRequest(this);
                mSubmitProjRequest.reqProjId = id;
                mSubmitProjRequest.reqInvestorId = investor_id;
                RequestManager.getInstance().sendRequest(mSubmitProjRequest);
                // Progress stays visible until onSubmitProj or onRequestError hides it.
                showProgress(true);
            } else {
                ToastUtils.showShort(mActivity, R.string.un_select);
            }
        }
    }

    @Override
    public void onChangeFavourite(ChangeFavouriteRequest request) {
        // Each reply removes its own id. The reply that empties projectIdList clears the
        // selection, reloads from offset 0 and hides the progress shown when the batch began.
        if (projectIdList.contains(request.reqProjId)) {
            projectIdList.remove(request.reqProjId);
        }
        if (projectIdList.size() == 0) {
            if (mEBCFAdapter != null) {
                mEBCFAdapter.clearAllSelect();
            }
            startIndex = 0;
            sendRequest(startIndex);
            showProgress(false);
        }
    }

    public void deleteFavouriteProject() {
        if (mEBCFAdapter != null) {
            // A non-empty projectIdList means an earlier batch is still running, so a second one
            // is refused with a toast.
            if (projectIdList.size() == 0) {
                if (mEBCFAdapter.getSelectCount() > 0) {
                    String id = "";
                    Iterator<String> it = mEBCFAdapter.getSelectList().iterator();
                    while (it.hasNext()) {
                        id = it.next();
                        // Each selected id gets its own request with reqOpt 0. The id is recorded
                        // first so its reply can be matched and removed.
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

    public void clearSelect() {
        if (mEBCFAdapter != null) {
            mEBCFAdapter.clearAllSelect();
        }
    }

    @Override
    public void deleteMyProj(DeleteMyProjRequest request) {
        // Result 0 shows the success text, 1 the failure text and 2 a third message. Any other
        // value shows no toast but still counts the request as finished.
        if (request.repResultNum == 0) {
            ToastUtils.showShort(mActivity, R.string.delete_successful);
        }
        if (request.repResultNum == 1) {
            ToastUtils.showShort(mActivity, R.string.delete_failed);
        }
        if (request.repResultNum == 2) {
            ToastUtils.showShort(mActivity, "\u67e5\u8be2\u4e0d\u5230\u6570\u636e");
        }

        if (projectIdList.contains(request.reqProjId)) {
            projectIdList.remove(request.reqProjId);
        }
        if (projectIdList.size() == 0) {
            if (mEBCFAdapter != null) {
                mEBCFAdapter.clearAllSelect();
            }
            startIndex = 0;
            sendRequest(startIndex);
            showProgress(false);
        }
    }

    public void deleteMyProject() {
        if (mEBCFAdapter != null) {
            if (projectIdList.size() == 0) {
                if (mEBCFAdapter.getSelectCount() > 0) {
                    String id = "";
                    Iterator<String> it = mEBCFAdapter.getSelectList().iterator();
                    while (it.hasNext()) {
                        id = it.next();
                        // A selected id is deleted only if its loaded row has status 0. The first
                        // match sends one request and returns, so each call deletes at most one
                        // project.
                        for (int i = 0; i < mStockProjectBasicInfoList.size(); i++) {
                            if (id.equals(mStockProjectBasicInfoList.get(i).sprjId)
                                    && mStockProjectBasicInfoList.get(i).status == 0) {
                                projectIdList.add(id);
                                DeleteMyProjRequest mDeleteMyProjRequest = new DeleteMyProjRequest(this);
                                mDeleteMyProjRequest.reqProjId = id;
                                mDeleteMyProjRequest.reqType = 1;
                                RequestManager.getInstance().sendRequest(mDeleteMyProjRequest);
                                showProgress(true);
                                return;
                            }
                        }
                    }
                    // Reached when no selected id matches a loaded row with status 0.
                    ToastUtils.showShort(mActivity, "只能删除未提交项目");
                } else {
                    ToastUtils.showShort(mActivity, R.string.un_select);
                }
            } else {
                ToastUtils.showShort(mActivity, R.string.deletting);
            }
        }
    }
}
