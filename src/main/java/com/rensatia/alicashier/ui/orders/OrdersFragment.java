/*
 * Shows orders with status "success" as a paged, pull-to-refresh list under a floating date bar,
 * and routes taps to detail or daily-report screens. loadOrders fetches the first 15 rows and
 * replaces the adapter's rows. When the list is idle at its last row, loadMoreOrders is called
 * with totalSize as the next index and its rows are appended. A local broadcast carrying a row
 * position goes through PositionReceiver to the handler, which refetches that one row and swaps it
 * in place. The scroll listener, updateDateTime and headerDate share the header state, so the
 * daily-report button opens the date of the first visible row.
 */
package com.rensatia.alicashier.ui.orders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.adapter.TransHistoryAdapter;
import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.base.TipFragment;
import com.rensatia.alicashier.listener.OnItemClickListener;
import com.rensatia.alicashier.model.MRequest;
import com.rensatia.alicashier.model.OrdersModel;
import com.rensatia.alicashier.model.Trans;
import com.rensatia.alicashier.util.AmountUtils;
import com.rensatia.alicashier.util.CollectionUtils;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.DividerItemDecoration;
import com.rensatia.alicashier.util.NetworkUtils;
import com.rensatia.alicashier.util.SessionHelper;
import com.rensatia.alicashier.util.ToastUtils;
import com.rensatia.alicashier.util.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The view is built once and kept in rootView, so the adapter, listeners and scroll state carry
 * over between onCreateView calls.
 */
public class OrdersFragment extends TipFragment {


    @BindView(R.id.list_orders)
    RecyclerView rvOrders;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipeRefreshView;

    @BindView(R.id.rl_suspended_bar)
    RelativeLayout mSuspendBar;

    @BindView(R.id.tv_dateTime)
    TextView dateTime;

    @BindView(R.id.tv_dailyReport)
    TextView dailyReport;

    @BindView(R.id.view_stub)
    ViewStub viewStub;



    /**
     * Queried by the scroll listener for the first and last visible adapter positions.
     */
    private LinearLayoutManager layoutManager;
    private TransHistoryAdapter adapter;


    /**
     * Refreshed on every scroll. When it equals itemCount - 1, the bottom row is showing and the
     * next page may load.
     */
    private int lastVisiblePosition;
    // 首个悬停的item的Position
    private int currentPosition = 0;
    // 获取悬停头的高度
    private int suspendBarHeight;

    /**
     * Stays null until the first empty state inflates the ViewStub. It is kept because a ViewStub
     * can be inflated only once.
     */
    private LinearLayout emptyLayout;

    /**
     * Set in onViewCreated and cleared in onDestroyView, so at most one receiver is registered at
     * a time.
     */
    private PositionReceiver positionReceiver;

    // Plain date shown in the header, without the today wording
    private String headerDate;

    /**
     * The index sent for the next page. loadOrders resets it to the first response's size, and
     * loadMoreOrders adds each page's size to it.
     */
    private int totalSize = 0;

    /**
     * Cached view; initView inflates the layout only while this is null.
     */
    private View rootView;

    // Reloads the single order at the position carried in arg1
    private Handler handler = new Handler() {
        // Runs on the thread the handler was created with, so the UI calls below do not need
        // posting.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            swipeRefreshView.setRefreshing(true);
            int index = msg.arg1;

            Map<String, String> params = new LinkedHashMap<>();
            params.put("transtime", DateUtils.getCurrentCompactTimestamp());
            params.put("token", UserSession.getToken2(getActivity()));
            params.put("index", String.valueOf(index));
            // With index set to the row position and size 1, only the row at that offset is
            // requested.
            params.put("size", String.valueOf(1));
            params.put("status", "success");
            params.put("p", "ali");

            ApiClient.getService().getOrders(params).enqueue(new ApiCallback<OrdersModel>(getActivity()) {
                @Override
                public void onFailure(Context context, String message) {
                    swipeRefreshView.setRefreshing(false);
                }

                @Override
                public void onSuccess(Context context, OrdersModel data) {
                    swipeRefreshView.setRefreshing(false);
                    // The row is replaced only on a "success" state with at least one row; on
                    // failure or an empty reply the old row stays and only the spinner stops.
                    if (data!=null
                            && TextUtils.equals(data.getState(), "success")
                            && CollectionUtils.isNotEmpty(data.getTxn())) {
                        Trans newTrans = data.getTxn().get(0);
                        adapter.updateTrans(index,newTrans);
                    }
                }
            });

        }
    };

    private void initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // After the first call, later calls skip setup and only detach the cached view from its
        // old parent.
        if (rootView == null) {
            rootView=inflater.inflate(R.layout.fragment_orders, container, false);
            ButterKnife.bind(this, rootView);

            swipeRefreshView.setProgressBackgroundColorSchemeResource(android.R.color.white);
            swipeRefreshView.setColorSchemeResources(R.color.colorPrimary, R.color.blue, R.color.colorAccent);
            swipeRefreshView.setProgressViewOffset(true, 50, 200);
            swipeRefreshView.setSize(SwipeRefreshLayout.DEFAULT);
            swipeRefreshView.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
            // Pull-to-refresh always reloads from index 0 and replaces every row, not just the
            // visible ones.
            swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadOrders();
                }
            });

            layoutManager = new LinearLayoutManager(getContext());
            rvOrders.setLayoutManager(layoutManager);
            adapter = new TransHistoryAdapter(getContext(), new ArrayList<Trans>());
            rvOrders.setAdapter(adapter);
            rvOrders.setHasFixedSize(true);
            rvOrders.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The bar height is recorded here and read by onScrolled, so it stays 0 until
                    // the first scroll-state change.
                    suspendBarHeight = mSuspendBar.getHeight();
                    // Example: with 15 rows, a last visible position of 14 gives 14 + 1 == 15, so
                    // the next 15 rows are requested starting at totalSize.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                        loadMoreOrders(totalSize, 15);
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The row just below the first visible one is the one that can push the
                    // floating bar up.
                    View suspendView = layoutManager.findViewByPosition(currentPosition + 1);
                    if (suspendView != null) {
                        // Only a row that shows its own date header pushes the bar; rows without a
                        // header leave it where it is.
                        if (((RelativeLayout) suspendView.findViewById(R.id.history_date_header)).getVisibility() == View.VISIBLE) {
                            if (suspendView.getTop() <= suspendBarHeight) {
                                // Example: with a 40 px bar and the next header's top at 25, the
                                // bar moves to y = -15; at a top of 0 it sits fully above view at
                                // -40.
                                mSuspendBar.setY(-(suspendBarHeight - suspendView.getTop()));
                            } else {
                                mSuspendBar.setY(0);
                            }
                        }

                        // When a new row becomes first visible, the bar snaps back to 0 and takes
                        // that row's date. An empty formatted date keeps the previous header text.
                        if (currentPosition != layoutManager.findFirstVisibleItemPosition()) {
                            currentPosition = layoutManager.findFirstVisibleItemPosition();
                            mSuspendBar.setY(0);
                            String transDateTime = DateUtils.formatDateOnlyFromString(adapter.getTransList().get(currentPosition).getSystem_date());
                            if (!TextUtils.isEmpty(transDateTime)) {
                                updateDateTime(transDateTime);
                            }

                        }
                    }
                    // This check also covers the case where no view exists below the first row: it
                    // resets currentPosition and the bar, but leaves the header date unchanged.
                    if (currentPosition != layoutManager.findFirstVisibleItemPosition()) {
                        currentPosition = layoutManager.findFirstVisibleItemPosition();
                        mSuspendBar.setY(0);
                    }
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                }
            });


            rvOrders.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

            dailyReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DailyReportActivity.class);
                    // headerDate is only set by updateDateTime, so before any load with a dated
                    // row, a tap does nothing.
                    if (!TextUtils.isEmpty(headerDate)) {
                        intent.putExtra("day", headerDate);
                        startActivity(intent);
                    }

                }
            });


            adapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Rejects stale or out-of-range positions before they reach the list.
                    if (adapter.getTransList() == null ||position >= adapter.getTransList().size()||position<0) {
                        return ;
                    }
                    Trans originTrans = adapter.getTransList().get(position);
                    openOrderDetail(getActivity(), originTrans, String.valueOf(position));
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    Intent intent = new Intent(getContext(), DailyReportActivity.class);
                    // A long press opens the daily report for that row's own date. Rows with a
                    // null entry or an empty formatted date are ignored.
                    if(position<adapter.getTransList().size()){
                        Trans originTrans = adapter.getTransList().get(position);
                        if(originTrans!=null){
                            String dateStr = DateUtils.formatDateOnlyFromString(originTrans.getSystem_date());
                            if (!TextUtils.isEmpty(dateStr)) {
                                intent.putExtra("day", dateStr);
                                startActivity(intent);
                            }
                        }
                    }
                }
            });

        }else{
            // A View can have only one parent, so the cached view must leave its old container
            // before onCreateView returns it again; otherwise adding it throws
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the search item of the bills tab's menu is handled here
        setHasOptionsMenu(true);
    }

    public static OrdersFragment newInstance() {
        OrdersFragment fragment = new OrdersFragment();
        return fragment;
    }

    private void registerPositionReceiver(){
        positionReceiver =new PositionReceiver();
        // A sender must use exactly this action string for a position broadcast to reach the
        // handler.
        IntentFilter filter = new IntentFilter("com.rensatia.alicashier.ui.orders");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(positionReceiver, filter);
    }

    /**
     * Once the stub has been inflated, ViewStub forwards this visibility to the inflated empty
     * layout, which hides the empty view.
     */
    private void showContent() {
        viewStub.setVisibility(View.GONE);
        mSuspendBar.setVisibility(View.VISIBLE);
    }

    /**
     * showTxt picks between the tap-to-refresh prompt and blank text: true after a successful
     * empty reply, false on failure or no network.
     */
    private void showEmpty(boolean showTxt) {
        // Inflating a second time would throw, because the stub removes itself from the hierarchy
        // on the first inflate.
        if (emptyLayout == null) {
            emptyLayout = (LinearLayout) viewStub.inflate();
        }

        if (TextUtils.equals("alipay", "ntt")) {
            emptyLayout.findViewById(R.id.layout_emptyTips).setVisibility(View.GONE);
            emptyLayout.findViewById(R.id.layout_emptyView).setVisibility(View.VISIBLE);
            mSuspendBar.setVisibility(View.VISIBLE);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String currentTime = sdf.format(c.getTime());
            dateTime.setText(getString(R.string.txt_todays_transactions, currentTime));
            dailyReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), DailyReportActivity.class);
                    intent.putExtra("day", currentTime);
                    startActivity(intent);
                }
            });

            TextView tvEmptyViewTips = emptyLayout.findViewById(R.id.tv_emptyView);
            emptyLayout.setVisibility(View.VISIBLE);
            if (showTxt) {
                tvEmptyViewTips.setText(getString(R.string.txt_tap_to_refresh));
            } else {
                tvEmptyViewTips.setText("");
            }
        } else {
            TextView tvEmptyViewTips = emptyLayout.findViewById(R.id.tv_emptyViewTips);
            emptyLayout.setVisibility(View.VISIBLE);
            if (showTxt) {
                tvEmptyViewTips.setText(getString(R.string.txt_tap_to_refresh));
            } else {
                tvEmptyViewTips.setText("");
            }
            // The date bar stays hidden while the empty view shows; showContent makes it visible
            // again.
            mSuspendBar.setVisibility(View.GONE);
        }

    }

    /**
     * Passes a null position, so the detail screen receives a null "position" extra.
     */
    public static void openOrderDetail(Context context, Trans trans) {
        openOrderDetail(context, trans, null);
    }

    /**
     * As above; the row's position goes with it, so a reference entered on the detail screen
     * reloads that row.
     */
    public static void openOrderDetail(Context context, Trans trans, String position) {
        // Nothing opens when the context or order is null, or when the order has no M_request or
        // business code.
        if (null == trans||context==null) {
            return;
        }
        String transState = trans.getTransStatus();
        MRequest mRequest = trans.getM_request();
        if (mRequest == null || mRequest.getBusicd() == null) {
            return;
        }
        Intent intent=null;
        // The first group of codes picks a screen by refund state. The second group always opens
        // the refund detail. Any other code leaves intent null, so nothing starts.
        switch (mRequest.getBusicd()) {
            case "PAUT":
            case "PURC":
            case "JSZF":
            case "WPAY":
            case "PURN":
            case "ITPA":
                // Status "30" with a positive refund amount opens the partial-refund screen.
                // Status "40" opens the full-refund screen. Status "30" with no positive refund
                // amount opens the no-refund screen.
                if ("30".equals(transState)&& AmountUtils.isPositive(trans.getRefundAmt())) {
                    intent = new Intent(context, OrderDetailPartRefundActivity.class);
                } else if ("40".equals(transState)
                        ) {
                    intent = new Intent(context, OrderDetailAllRefundActivity.class);
                }  else if("30".equals(transState)) {
                    intent = new Intent(context, OrderDetailNoRefundActivity.class);
                }else{
                    // Orders in the first group with any other status open no screen.
                    return;
                }
                break;
            case "RFDA":
            case "REFD":
            case "CANC":
            case "RFDP":
            case "PTRF":
            case "MRFD":
                intent = new Intent(context, OrderDetailRefundActivity.class);
                break;
            default:
                break;
        }
        if(intent!=null){
            intent.putExtra("trans", trans);
            // The position is sent as a string and may be null.
            intent.putExtra("position", position);
            context.startActivity(intent);
        }

    }

    /**
     * headerDate keeps the plain date for the daily-report extra. Only the displayed text gets the
     * today wording, via the txt_todays_transactions format when DateUtils.isToday matches.
     */
    private void updateDateTime(String transDateTime) {
        headerDate = transDateTime;
        if (DateUtils.isToday(transDateTime)) {
            dateTime.setText(getString(R.string.txt_todays_transactions, transDateTime));
        } else {
            dateTime.setText(transDateTime);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered on every view creation and paired with the unregister in onDestroyView.
        registerPositionReceiver();
        // adapter is set up in initView during onCreateView, so this check only skips loading if
        // that setup never ran.
        if(adapter!=null){
            loadOrders();
        }

    }

    public void loadOrders() {
        swipeRefreshView.setRefreshing(true);
        int networkState = NetworkUtils.getNetworkType(getActivity());
        // A network type of 0 takes the offline path: it shows the network-unavailable tip and
        // makes no request.
        if (networkState != 0) {

            Map<String, String> params = new LinkedHashMap<>();
            params.put("transtime", DateUtils.getCurrentCompactTimestamp());
            params.put("token", UserSession.getToken2(getActivity()));
            // Index 0 with size 15 requests the first page.
            params.put("index", String.valueOf(0));
            params.put("size", String.valueOf(15));
            params.put("status", "success");
            params.put("p", "ali");
            ApiClient.getService().getOrders(params).enqueue(new ApiCallback<OrdersModel>(getActivity()) {
                @Override
                public void onFailure(Context context, String message) {
                    swipeRefreshView.setRefreshing(false);
                    // A failure shows the empty view only if no rows are loaded yet; otherwise the
                    // existing rows stay on screen.
                    if (CollectionUtils.isEmpty(adapter.getTransList())) {
                        showEmpty(false);
                    }
                }

                @Override
                public void onSuccess(Context context, OrdersModel data) {
                    swipeRefreshView.setRefreshing(false);
                    SessionHelper.handleStateError(context, data);
                    if (data!=null
                            && CollectionUtils.isNotEmpty(data.getTxn())) {
                        // Replacing the rows and resetting totalSize to this response's size makes
                        // the next loadMoreOrders start right after this page.
                        adapter.replaceTrans(data.getTxn());
                        adapter.notifyDataSetChanged();
                        totalSize = data.getSize();
                        // The header takes the first row's date, because the list starts at the
                        // top after a replace.
                        updateDateTime(DateUtils.formatDateOnlyFromString(data.getTxn().get(0).getSystem_date()));
                        showContent();
                    }else if (CollectionUtils.isEmpty(adapter.getTransList())) {
                        showEmpty(true);
                    }
                }
            });

        } else {
            swipeRefreshView.setRefreshing(false);
            if (CollectionUtils.isEmpty(adapter.getTransList())) {
                showEmpty(false);
            }
            showTipResource(R.string.tip_network_unavailable);
        }
    }

    /**
     * Called from the scroll listener with totalSize as the index and 15 as the size. The reply is
     * checked against the current list length before appending.
     */
    public synchronized void loadMoreOrders(int index, int size) {

        swipeRefreshView.setRefreshing(true);

        int networkState = NetworkUtils.getNetworkType(getActivity());
        if (networkState != 0) {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("transtime", DateUtils.getCurrentCompactTimestamp());
            params.put("token", UserSession.getToken2(getActivity()));
            params.put("index", String.valueOf(index));
            params.put("size", String.valueOf(size));
            params.put("status", "success");
            params.put("p", "ali");
            ApiClient.getService().getOrders(params).enqueue(new ApiCallback<OrdersModel>(getActivity()) {
                @Override
                public void onFailure(Context context, String message) {
                    swipeRefreshView.setRefreshing(false);
                    showTip(message);
                }

                @Override
                public void onSuccess(Context context, OrdersModel data) {
                    swipeRefreshView.setRefreshing(false);
                    if(data!=null && CollectionUtils.isNotEmpty(data.getTxn())){
                        // Example: index 15, size 15, 15 rows received and 15 already listed gives
                        // 30 < 30, which is false, so the page is appended. If the list already
                        // held 30 rows, 30 < 45 is true and the reply is dropped.
                        if (index + size < (data.getSize() + adapter.getTransList().size())) {
                            return;
                        }
                        // totalSize grows by the reported page size, so the next request starts
                        // after this page.
                        totalSize = totalSize + data.getSize();
                        adapter.appendTrans(data.getTxn());
                        adapter.notifyDataSetChanged();
                        mSuspendBar.setVisibility(View.VISIBLE);
                    }else{
                        // An empty or null page appends nothing and shows the orders-disappeared
                        // toast.
                        ToastUtils.showToast(getActivity(), getString(R.string.tip_orders_disappear));
                    }
                }
            });
        } else {
            swipeRefreshView.setRefreshing(false);
            showTipResource(R.string.tip_network_unavailable);
            // Without network, the empty view only appears if nothing has been loaded yet.
            if (CollectionUtils.isEmpty(adapter.getTransList())) {
                showEmpty(false);
            }
            showTipResource(R.string.tip_network_unavailable);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the cached view, which initView has detached from any previous parent.
        initView(inflater,container);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Nulling the field makes a repeated call skip the unregister; onViewCreated registers a
        // new receiver if the view is recreated.
        if(positionReceiver!=null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(positionReceiver);
            positionReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The search item opens the order search screen, and the event still goes to super.
        if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent(getActivity(), SearchOrderActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page each time the fragment resumes, so rows changed on other screens
        // show up without a pull.
        if(adapter!=null){
            loadOrders();
        }
    }

    /**
     * Turns a "position" broadcast into a handler message, so the row reload runs through the
     * handler.
     */
    public class PositionReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String position = intent.getStringExtra("position");
            // Broadcasts without a position are ignored.
            if(TextUtils.isEmpty(position)){
                return;
            }
            Message message = handler.obtainMessage();
            // A non-empty position that isn't a decimal integer makes Integer.valueOf throw
            // NumberFormatException, which is not caught here.
            message.arg1 = Integer.valueOf(position);
            handler.sendMessage(message);
        }
    }


}
