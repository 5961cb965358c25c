/*
 * Shows a paged list of cash-flow records, filtered by the type picked in a spinner. Each request
 * asks for 20 rows from startIndex, using the filterId of the selected WCApplication.flowtypeInfo
 * entry, and is remembered as mLastRequest. A reply to that latest request either replaces the
 * list (offset 0) or appends to it, then moves startIndex to the new list size. Refresh and a new
 * spinner choice restart at 0, while load-more continues from startIndex. Errors stop the list
 * indicators and roll the offset back.
 */
package com.cydemex.client.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cydemex.client.R;
import com.cydemex.client.WCApplication;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.bean.CashflowInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.pay.CashflowListRequest;
import com.cydemex.client.view.MsgListView;
import com.cydemex.client.view.NiceSpinner;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_mycashflow)
public class MyCashflowActivity extends BaseActivity implements
        CashflowListRequest.CashflowListRequestListener, MsgListView.IXListViewListener {

    @ViewInject(R.id.title_text)
    private TextView mCenterTextView;

    @ViewInject(R.id.title_center)
    private View mCenterLayout;

    @ViewInject(R.id.title_left)
    private ImageView mLeftButton;
    
    @ViewInject(R.id.list)
    private MsgListView mListView;
    
    @ViewInject(R.id.select_class)
    private NiceSpinner mNsSelectClass;           // 类型选择下拉列表
    
    @ViewInject(R.id.btn_query)
    private Button mBtnSearch;                  //查询
    
    private MyCashflowAdapter mMyCashflowAdapter;

    private long mExitTime;

    /**
     * The offset of the next page to request. After each accepted reply it equals the number of
     * loaded rows.
     */
    private int startIndex = 0;
    /**
     * The offset confirmed by the last accepted reply, which onRequestError restores.
     */
    private int oldStartIndex = 0;

    // The most recently sent request; responses to any earlier one are ignored.
    private CashflowListRequest mLastRequest;

    /**
     * The adapter receives this same list object, so rows appended here are what the adapter
     * shows.
     */
    public List<CashflowInfo> mCashflowInfoList = new ArrayList<CashflowInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageName = this.getClass().getName();
        initView();
        initData();
        sendRequest(startIndex);
    }

    private void initView() {
        mCenterTextView.setVisibility(View.VISIBLE);
        mCenterLayout.setVisibility(View.GONE);
        mCenterTextView.setText(R.string.cashflow);
        mLeftButton.setImageResource(R.drawable.search_title_back);
        mLeftButton.setVisibility(View.VISIBLE);
        
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // The spinner and sendRequest index the same list, so the selected position maps straight
        // to a filterId.
        mNsSelectClass.attachDataSource(WCApplication.flowtypeInfo);
        mNsSelectClass.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // A new filter has to start again at the first page; otherwise the offset of the
                // old filter would be used.
                startIndex = 0;
                sendRequest(startIndex);
            }
        });
    }

    private void initData() {
    	mMyCashflowAdapter = new MyCashflowAdapter(this);
        mListView.setAdapter(mMyCashflowAdapter);
        // Turns on the load-more footer, which together with pull-to-refresh calls back into
        // onLoadMore and onRefresh.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Any exception while building or sending the request is swallowed, and no request goes out.
     * It is recorded as the latest before sending, so replies to older requests, such as one for a
     * previous filter, are dropped in onCashflowList.
     */
    private void sendRequest(int startIndex) {
        try {
        	CashflowListRequest request = new CashflowListRequest(this);
        	request.reqStartindex = startIndex;
        	request.reqPerpage = 20;
        	request.reqTypeid = WCApplication.flowtypeInfo.get(mNsSelectClass.getSelectedIndex()).filterId;
            mLastRequest = request;
            RequestManager.getInstance().sendRequest(request);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onLoadMore() {
        sendRequest(startIndex);
    }

    @Override
    public void onRefresh() {
        startIndex = 0;
        sendRequest(startIndex);
    }

    @Override
    public void onRequestError(RequestBase request) {
        mListView.stopLoadMore();
        mListView.stopRefresh();
        // A failed first page stays at 0; otherwise rolls back to the last confirmed offset.
        if (request instanceof CashflowListRequest
                && ((CashflowListRequest) request).reqStartindex == 0) {
            startIndex = 0;
        } else {
            // For example, if a load-more from 40 fails after the page at 20 was accepted,
            // startIndex returns to 40, the last confirmed value.
            startIndex = oldStartIndex;
        }
    }

	@Override
	public void onCashflowList(CashflowListRequest request) {
		if (request != mLastRequest) {
			return;
		}
		if (request.reqStartindex == 0){
        	// Page 0 replaces the list with the reply's own list object, so the adapter then
        	// shares that list.
        	mCashflowInfoList = request.repCardInfoList;
        }
        else{
        	mCashflowInfoList.addAll(request.repCardInfoList);
        }
        
        mListView.stopLoadMore();
        mListView.stopRefresh();
        
        mMyCashflowAdapter.initData(mCashflowInfoList);
        mMyCashflowAdapter.notifyDataSetChanged();
        
        // For example, a first page of 20 rows sets the offset to 20, and a load-more returning 15
        // more sets it to 35.
        startIndex = mCashflowInfoList.size();
        oldStartIndex = startIndex;
	}
}
