/*
 * Shows the user's saved receiving addresses, lets them mark one and hand it back to the caller,
 * and opens AddNewAddressActivity to add or edit an address. onCreate sets up the title bar, reads
 * the caller's current address from the intent, binds the adapter, and only then fetches the list.
 * The fetch callback swaps in the new list and re-marks the selected address. mAddressInfo is the
 * selection shared by the intent, row taps, reloads and the Confirm button. When the editor
 * returns with a data intent, onActivityResult fetches the list again, so edits and additions show
 * after a round trip.
 */
package com.cydemex.client.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.bean.AddressInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.reward.GetAddressListRequest;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_receiving_address)
public class ReceivingAddressActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, GetAddressListRequest.AddressListRequestListener {

    @ViewInject(R.id.title_left)
    private ImageView mTitleLeftBtn;

    @ViewInject(R.id.title_text)
    private TextView mCenterTextView;

    @ViewInject(R.id.title_center)
    private View mCenterLayout;

    @ViewInject(R.id.title_right_tv)
    private TextView mTitleRightTv;

    @ViewInject(R.id.address_list)
    private ListView mListView;

    @ViewInject(R.id.add_new_address)
    private Button mAddNewAddress;

    /**
     * Bound to the ListView once. Its backing list is replaced on every successful fetch.
     */
    private ReceivingAddressAdapter mReceivingAddressAdapter;
    /**
     * Starts as an empty list so the adapter has something to count before the first fetch
     * returns.
     */
    private List<AddressInfo> mAddressInfoList = new ArrayList<AddressInfo>();

    /**
     * Intent extra under which the caller passes the address that should start out checked.
     */
    public final static String DEFAULT_ADDRESS_KEY = "default_address_key";
    /**
     * Result extra that carries the chosen address back to the caller, together with result code
     * 120.
     */
    public final static String SELECT_ADDRESS_KEY = "select_address_key";
    /**
     * Current selection. It comes from the intent, is replaced by a row tap, and is cleared when a
     * reload no longer contains its id. While it is null, Confirm does nothing.
     */
    private AddressInfo mAddressInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageName = getClass().getName();
        initView();
        initData();
        // The request is sent after initData so the adapter exists by the time
        // onAddressListFetched uses it.
        sendRequest();
    }

    private void initData() {
        // Null when the caller passed no address; then no row is checked and Confirm stays
        // inactive until a row is tapped.
        mAddressInfo = (AddressInfo)getIntent().getParcelableExtra(DEFAULT_ADDRESS_KEY);
        mReceivingAddressAdapter = new ReceivingAddressAdapter(this, mAddressInfoList);
        mListView.setAdapter(mReceivingAddressAdapter);
    }

    private void initView() {
        mTitleLeftBtn.setImageResource(R.drawable.search_title_back);
        mTitleLeftBtn.setVisibility(View.VISIBLE);
        mTitleRightTv.setVisibility(View.VISIBLE);
        mCenterTextView.setVisibility(View.VISIBLE);
        mCenterLayout.setVisibility(View.GONE);

        mCenterTextView.setText(R.string.receiving_address);
        mTitleRightTv.setText(R.string.confirm);
        mListView.setOnItemClickListener(this);
    }

    @OnClick({R.id.add_new_address, R.id.title_left, R.id.title_right_tv})
    private void viewOnclick(View v) {
        switch (v.getId()) {
            case R.id.add_new_address:
                // type 0: create a new address
                startForActivityResult(0, null);
                break;
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.title_right_tv:
                // Without a selection the tap is ignored and the screen stays open.
                if (mAddressInfo != null) {
                    Intent intent = new Intent();
                    intent.putExtra(SELECT_ADDRESS_KEY, mAddressInfo);
                    setResult(120, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    public void sendRequest() {
        // The activity is the listener, so the result arrives in onAddressListFetched or
        // onRequestError.
        GetAddressListRequest mGetAddressListRequest = new GetAddressListRequest(this);
        RequestManager.getInstance().sendRequest(mGetAddressListRequest);
    }

    /**
     * Failures are ignored, so the list keeps whatever it showed before.
     */
    @Override
    public void onRequestError(RequestBase request) {

    }

    @Override
    public void onAddressListFetched(GetAddressListRequest request) {
        // The adapter is handed the same list reference, so it and the activity read the same
        // rows.
        mAddressInfoList = request.repAddressInfoList;
        mReceivingAddressAdapter.setStockProjectBasicInfoList(mAddressInfoList);
        mReceivingAddressAdapter.notifyDataSetChanged();
        // The check is set again after each reload, so the passed-in or last tapped address stays
        // marked. An address no longer in the list is dropped.
        if(mAddressInfo != null && mAddressInfo.addressId != null) {
            boolean found = false;
            if (mAddressInfoList != null) {
                for (AddressInfo info : mAddressInfoList) {
                    if (info != null && mAddressInfo.addressId.equals(info.addressId)) {
                        found = true;
                        break;
                    }
                }
            }
            // Example: the caller passed id "5". If the reloaded list still has "5", that row is
            // checked again. If "5" was deleted, the selection is cleared and Confirm no longer
            // returns a stale address.
            if (found) {
                mReceivingAddressAdapter.setCheckAddress(mAddressInfo.addressId);
            } else {
                mAddressInfo = null;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tapped item always becomes the selection. Only items with an id can show the check,
        // but an item without one can still be returned by Confirm.
        mAddressInfo = (AddressInfo) mReceivingAddressAdapter.getItem(position);
        if (mAddressInfo != null&&mAddressInfo.addressId != null) {
            mReceivingAddressAdapter.setCheckAddress(mAddressInfo.addressId);
        }
    }

    /**
     * Type 0 opens an empty form and type 1 edits the given address. Request code 101 is what
     * onActivityResult matches to trigger a reload.
     */
    public void startForActivityResult(int type, AddressInfo addressInfo) {
        Intent mintent = new Intent(this, AddNewAddressActivity.class);
        mintent.putExtra("edit_address_type", type);
        // type 1: edit an existing address
        if (type == 1) {
            // Only edit mode passes the address; in create mode addressInfo is not read.
            mintent.putExtra("address_key", addressInfo);
        }
        startActivityForResult(mintent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. Any return with a non-null data intent reloads the list,
        // while a return with no data leaves it unchanged.
        if (requestCode == 101) {
            if (data != null) {
                sendRequest();
            }
        }
    }

}
