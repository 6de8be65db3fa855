/*
 * Shows the store's redeemed-coupon records in a paged list. loadRecords asks getConsumeRecords
 * for PAGE_SIZE rows starting at an index. Index 0 comes from the first view creation and from
 * pull-to-refresh, and it replaces the adapter's list. Reaching the last row appends the next
 * page, starting at the current row count. The loading and hasMore flags, set by each response,
 * gate the loads that scrolling starts. Callbacks check refreshLayout, which onDestroyView nulls,
 * before they touch any view.
 */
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
import com.rensatia.alicashier.util.ErrorMessages;
import com.rensatia.alicashier.util.SessionHelper;
import com.rensatia.alicashier.util.UserSession;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The coupon history page of the bills tab: the store's redeemed coupons, newest first, a page at
 * a time (pull to reload, scroll to the end for the next page). A row opens CouponDetailActivity.
 */
public class CouponHistoryFragment extends TipFragment implements OnItemClickListener {
    /**
     * A page shorter than this ends paging by turning hasMore false.
     */
    private static final int PAGE_SIZE = 20;

    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private ConsumeRecordAdapter adapter;
    /**
     * True from a request until its callback, and it blocks further scroll-triggered loads; the
     * refresh listener calls loadRecords without checking it.
     */
    private boolean loading;
    /**
     * Starts true so the first scroll to the end may load; each successful response sets it again
     * from the page size.
     */
    private boolean hasMore = true;

    public static CouponHistoryFragment newInstance() {
        return new CouponHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.coupon_history_refresh);
        emptyView = view.findViewById(R.id.coupon_history_empty);
        RecyclerView list = view.findViewById(R.id.coupon_history_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        adapter = new ConsumeRecordAdapter(getContext(), new ArrayList<ConsumeRecord>());
        adapter.setListener(this);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count. For example, with 20 rows shown and last visible
                // position 19 (19 >= 20 - 1), this calls loadRecords(20).
                if (dy > 0 && hasMore && !loading
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadRecords(adapter.getItemCount());
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords(0);
            }
        });
        loadRecords(0);
    }

    /**
     * Asks for the records from index on: 0 replaces the list, a later index appends a page.
     */
    private void loadRecords(final int index) {
        loading = true;
        refreshLayout.setRefreshing(true);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", UserSession.getToken2(getActivity()));
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        params.put("index", String.valueOf(index));
        params.put("size", String.valueOf(PAGE_SIZE));
        ApiClient.getService().getConsumeRecords(params).enqueue(new ApiCallback<ConsumeRecordsModel>(getActivity()) {
            @Override
            public void onSuccess(Context context, ConsumeRecordsModel result) {
                loading = false;
                // The view can be destroyed while the request is in flight. loading is reset
                // before this check so paging is not left blocked, then all view work is skipped.
                if (refreshLayout == null) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                SessionHelper.handleStateError(context, result);
                if (result != null && TextUtils.equals(result.getState(), "success")) {
                    // A null list counts as an empty page: hasMore becomes false, and on index 0
                    // the list is cleared.
                    List<ConsumeRecord> records = result.getConsumeRecords() == null
                            ? new ArrayList<ConsumeRecord>() : result.getConsumeRecords();
                    // For example, 20 rows set it true and the next scroll asks from index + 20,
                    // while 7 rows set it false. A full last page leads to one more request, which
                    // returns fewer rows and ends paging.
                    hasMore = records.size() >= PAGE_SIZE;
                    if (index == 0) {
                        adapter.setRecords(records);
                    } else {
                        adapter.appendRecords(records);
                    }
                    // Checked after the set or append, so it reflects the whole list and not only
                    // this page.
                    emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    showTip(ErrorMessages.getErrorMessage(context, result));
                }
            }

            @Override
            public void onFailure(Context context, String errorMessage) {
                loading = false;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                    showNoNetworkTip();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Nulled here so callbacks that arrive after the view is gone return early.
        refreshLayout = null;
        super.onDestroyView();
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), CouponDetailActivity.class);
        // position indexes the adapter's current record list, and the record goes under the
        // "consumerecord" key.
        intent.putExtra("consumerecord", adapter.getRecords().get(position));
        startActivity(intent);
    }

    /**
     * A long press does nothing.
     */
    @Override
    public void onItemLongClick(View view, int position) {
    }
}
