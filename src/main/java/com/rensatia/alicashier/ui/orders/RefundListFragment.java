/*
 * Shows, in a bottom sheet, the refunds recorded against one order, and opens the refund detail
 * for a tapped row. newInstance stores the order as the "trans" parcelable. onViewCreated reads it
 * back, wires the list and adapter, and calls loadRefunds, which appends the server's rows.
 * Pull-to-refresh calls refreshRefunds, which replaces the rows instead. Both requests send the
 * token, a timestamp and the order number taken from the order's M_request.
 */
package com.rensatia.alicashier.ui.orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.adapter.TransSummaryAdapter;
import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.model.OrdersModel;
import com.rensatia.alicashier.model.Trans;
import com.rensatia.alicashier.util.CollectionUtils;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.DividerItemDecoration;
import com.rensatia.alicashier.util.RecyclerItemClickListener;
import com.rensatia.alicashier.util.UserSession;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RefundListFragment extends BottomSheetDialogFragment {


    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.list_orders)
    RecyclerView recyclerView;

    @BindView(R.id.toolbar)
    Toolbar mToolBar;

    /**
     * Created in onViewCreated only when the arguments carry an order.
     */
    private TransSummaryAdapter adapter;
    /**
     * The list handed to the adapter at creation; item taps are bounds-checked against it.
     */
    private List<Trans> transList;
    /**
     * The order whose refunds are listed, read from the "trans" argument.
     */
    private Trans trans;

    /**
     * Replaces the rows only on a non-empty reply. An empty or failed refresh keeps the current
     * rows and just stops the spinner.
     */
    private void refreshRefunds(Trans trans){
        swipeRefreshLayout.setRefreshing(true);
        Map<String,String> params = new HashMap<>();
        params.put("token", UserSession.getToken2(getActivity()));
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        // The order must carry an M_request; if getM_request() returns null, this line throws
        // NullPointerException before any request is sent.
        params.put("orderNum", trans.getM_request().getOrderNum());
        ApiClient.getService().getRefunds(params)
                .enqueue(new ApiCallback<OrdersModel>(getActivity()) {
                    @Override
                    public void onFailure(Context context, String message) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(Context context, OrdersModel data) {
                        if (data != null && CollectionUtils.isNotEmpty(data.getTxn())) {
                            adapter.replaceTrans(data.getTxn());
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Runs once when the view is created, so appending fills the empty list. Any non-null reply is
     * appended, including an empty one.
     */
    private void loadRefunds(Trans trans){
        swipeRefreshLayout.setRefreshing(true);
        Map<String,String> params = new HashMap<>();
        params.put("token", UserSession.getToken2(getActivity()));
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        params.put("orderNum", trans.getM_request().getOrderNum());
        ApiClient.getService().getRefunds(params)
                .enqueue(new ApiCallback<OrdersModel>(getActivity()) {
                    @Override
                    public void onFailure(Context context, String message) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(Context context, OrdersModel data) {
                        if (data != null && data.getTxn() != null) {
                            // The spinner stops only after the adapter has the new rows, in both
                            // this and the refresh callback.
                            adapter.appendTrans(data.getTxn());
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * The order travels as a Parcelable argument, so it can be read back in onViewCreated after
     * the fragment is recreated.
     */
    public static RefundListFragment newInstance(Trans trans) {

        Bundle args = new Bundle();
        args.putParcelable("trans",trans);

        RefundListFragment fragment = new RefundListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Without an order argument, only the toolbar's close button works: the list gets no
        // adapter and pull-to-refresh gets no listener.
        if (getArguments() != null && getArguments().getParcelable("trans") != null) {
            trans = getArguments().getParcelable("trans");
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            transList = new ArrayList<>();
            adapter = new TransSummaryAdapter(getActivity(), transList);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
            loadRefunds(trans);

            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            refreshRefunds(trans);
                        }
                    }
            );

            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity()) {
                @Override
                public void onItemClick(RecyclerView rv, View view, int position) {
                    // Taps beyond the list's current length are ignored.
                    if (position < transList.size()) {
                        Intent intent = new Intent(getActivity(), OrderDetailRefundActivity.class);
                        intent.putExtra("trans", transList.get(position));
                        startActivity(intent);
                        // The sheet closes once the detail screen has been started.
                        dismiss();
                    }
                }
            });

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_refund_list, container, false);
        // Binding here makes the views available before onViewCreated uses them.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public int getTheme() {
        // Gives the sheet the BottomSheetDialogTransparent style instead of the default dialog
        // theme.
        return R.style.BottomSheetDialogTransparent;
    }
}
