package com.rensatia.alicashier.ui.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.adapter.ConsumeRecordAdapter;
import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.base.TipFragment;
import com.rensatia.alicashier.listener.OnItemClickListener;
import com.rensatia.alicashier.model.ConsumeRecord;
import com.rensatia.alicashier.model.ConsumeRecordsModel;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.SessionHelper;
import com.rensatia.alicashier.util.UserSession;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The coupon page of the bills tab: the store's redeemed coupons (getConsumeRecords), pulled to
 * refresh; a row opens the coupon's details.
 */
public class CouponHistoryFragment extends TipFragment {

    private SwipeRefreshLayout refreshLayout;
    private ConsumeRecordAdapter adapter;

    public static CouponHistoryFragment newInstance() {
        return new CouponHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_coupon_history, container, false);
        refreshLayout = root.findViewById(R.id.refresh_layout);
        RecyclerView list = root.findViewById(R.id.list_orders);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ConsumeRecordAdapter(getContext(), new ArrayList<ConsumeRecord>());
        list.setAdapter(adapter);
        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), CouponDetailActivity.class);
                intent.putExtra("consumerecord", adapter.getRecords().get(position));
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        refreshLayout.setOnRefreshListener(this::loadRecords);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadRecords();
    }

    private void loadRecords() {
        refreshLayout.setRefreshing(true);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", UserSession.getToken(getActivity()));
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        ApiClient.getService().getConsumeRecords(params).enqueue(new ApiCallback<ConsumeRecordsModel>(getActivity()) {
            @Override
            public void onFailure(Context context, String message) {
                refreshLayout.setRefreshing(false);
                showNoNetworkTip();
            }

            @Override
            public void onSuccess(Context context, ConsumeRecordsModel data) {
                refreshLayout.setRefreshing(false);
                SessionHelper.handleStateError(context, data);
                if (data != null && TextUtils.equals(data.getState(), "success") && data.getConsumeRecords() != null) {
                    adapter.setRecords(data.getConsumeRecords());
                }
            }
        });
    }
}
