/*
 * Lists the user's bank cards from a CardListRequest and, when opened with from=1, returns the
 * tapped card to the caller. Each onResume re-reads the intent extras, builds a new adapter over
 * the shared cardInfos list and sends a fresh request. onCardList then refills that list in place
 * and notifies the adapter. The title "+" opens AccountAddNewBankCardActivity with the same type,
 * and cancel_bound_tv toggles the adapter's delete mode.
 */
package com.cydemex.client.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cydemex.client.R;
import com.cydemex.client.activity.BaseActivity;
import com.cydemex.client.bean.CardInfo;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.pay.CardListRequest;
import com.cydemex.client.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_mybankcard)
public class AccountMyBankCardActivity extends BaseActivity implements
        View.OnClickListener, CardListRequest.CardListRequestListener {
    @ViewInject(R.id.cancel_bound_lv)
    private ListView cancel_bound_lv;
    @ViewInject(R.id.cancel_bound_tv)
    private TextView cancel_bound_tv;
    @ViewInject(R.id.title_center)
    private View mCenterLayout;
    @ViewInject(R.id.title_text)
    private TextView mCenterTextView;
    @ViewInject(R.id.title_left)
    private ImageView mTitleLeftBtn;
    @ViewInject(R.id.title_right_tv)
    private TextView mTitleRightTv;

    /**
     * Delete-mode flag flipped by cancel_bound_tv; each adapter built in onResume starts with its
     * current value, so the mode survives leaving and returning.
     */
    private boolean showDelete;

    private BankCardListAdapter adapter;
    /**
     * One list instance shared with the adapter; onCardList changes it in place rather than
     * replacing it, so notifyDataSetChanged is enough to redraw.
     */
    private List<CardInfo> cardInfos = new ArrayList<CardInfo>();

    /**
     * Forwarded unchanged to the add-card page.
     */
    private int type;
    /**
     * Only 1 makes an item tap return the card; any other value leaves taps inert.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageName = this.getClass().getName();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
        // Rebuilt on each resume; the request sent by initData answers later, and onCardList
        // refreshes this adapter.
        adapter = new BankCardListAdapter(this, cardInfos, showDelete);
        cancel_bound_lv.setAdapter(adapter);
        cancel_bound_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.d("tag", "from=" + from + ";index=" + position);
                // Returns the tapped CardInfo under "cardinfo" with RESULT_OK and closes the page.
                if (from == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("cardinfo",
                            adapter.getItem(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

        });
    }

    private void initData() {
        // Missing extras default to type 1 and from 0.
        type = getIntent().getIntExtra("type", 1);
        from = getIntent().getIntExtra("from", 0);
        CardListRequest mCardListRequest = new CardListRequest(this);
        RequestManager.getInstance().sendRequest(mCardListRequest);
    }

    private void initView() {
        mTitleLeftBtn.setImageResource(R.drawable.search_title_back);
        mTitleLeftBtn.setVisibility(View.VISIBLE);
        mTitleRightTv.setVisibility(View.VISIBLE);
        mCenterTextView.setVisibility(View.VISIBLE);
        mCenterLayout.setVisibility(View.GONE);
        mCenterTextView.setText(R.string.my_bank_card);
        mTitleRightTv.setText("+");
        // The "+" title is enlarged to 30 scaled pixels.
        mTitleRightTv.setTextSize(30);
        mTitleRightTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountMyBankCardActivity.this, AccountAddNewBankCardActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
    }

    @OnClick({2131493287, 2131493280, 2131493082})
    @Override
    public void onClick(View v) {
        // title_left goes back; cancel_bound_tv flips delete mode and redraws every row through
        // setmShowDelete.
        switch (v.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.cancel_bound_tv:
                showDelete = !showDelete;
                adapter.setmShowDelete(showDelete);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onRequestError(RequestBase request) {
        // Any failure shows a generic toast and leaves the current list unchanged.
        ToastUtils.show(this, "请求失败", Toast.LENGTH_SHORT);
    }

    @Override
    public void onCardList(CardListRequest request) {
        List<CardInfo> infos = request.repCardInfoList;
        // A null result keeps the cards already listed; an empty one clears them. Both hide the delete toggle.
        if (infos != null && infos.size() > 0) {
            cardInfos.clear();
            cardInfos.addAll(infos);
            adapter.notifyDataSetChanged();
            cancel_bound_tv.setVisibility(View.VISIBLE);
        } else {
            if (infos != null) {
                cardInfos.clear();
                adapter.notifyDataSetChanged();
            }
            cancel_bound_tv.setVisibility(View.GONE);
        }
    }
}
