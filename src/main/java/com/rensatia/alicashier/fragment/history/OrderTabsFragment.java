/*
 * Hosts two pages in a pager, orders at index 0 and coupon history at index 1, with two tab
 * headers above it. Tapping a header jumps to its page. updateTabColors restyles both headers from
 * the pager's current item after setup, on each page change, on resume and after a click. The
 * fragment also adds the orders history menu to the options menu.
 */
package com.rensatia.alicashier.fragment.history;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.adapter.FragmentListPagerAdapter;
import com.rensatia.alicashier.base.TipFragment;
import com.rensatia.alicashier.ui.coupon.CouponHistoryFragment;
import com.rensatia.alicashier.ui.orders.OrdersFragment;
import com.rensatia.alicashier.view.ToggleScrollViewPager;

import java.util.ArrayList;

public class OrderTabsFragment extends TipFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private TextView ordersTab;
    private TextView couponTab;

    private ToggleScrollViewPager viewPager;

    private ArrayList<Fragment> fragments;

    public static OrderTabsFragment newInstance() {
        return new OrderTabsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ordersTab = view.findViewById(R.id.tab_orders);
        couponTab = view.findViewById(R.id.tab_coupon);
        viewPager = view.findViewById(R.id.pager);

        ordersTab.setOnClickListener(this);
        couponTab.setOnClickListener(this);

        // The list order fixes the page indices that onClick and updateTabColors rely on;
        // reordering it would swap what each tab opens.
        fragments = new ArrayList<>();
        fragments.add(OrdersFragment.newInstance());
        fragments.add(CouponHistoryFragment.newInstance());
        viewPager.setAdapter(new FragmentListPagerAdapter(getChildFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(this);

        // Colours the headers for the initial page, which onPageSelected does not report.
        updateTabColors();

        // Hides the tab headers for certain brand builds
        if (TextUtils.equals("judypay", "alipay") || TextUtils.equals("boccc", "alipay")) {
            ordersTab.setVisibility(View.GONE);
            couponTab.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        updateTabColors();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required for onCreateOptionsMenu to be called to add the history menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.orders_history, menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateTabColors();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_coupon:
                // false jumps without the page animation; when the page actually changes,
                // onPageSelected also recolours the headers.
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.tab_orders:
                viewPager.setCurrentItem(0, false);
                break;
            default:
                // Any other view returns before recolouring.
                return;
        }

        updateTabColors();
    }

    private void updateTabColors() {
        // Any index other than 0 selects the coupon tab; the selected header gets white text and
        // the other gets the normal text colour.
        if (viewPager.getCurrentItem() == 0) {
            ordersTab.setSelected(true);
            // getContext() is used without a null check, so this must run only while the fragment
            // is attached, as it is in onViewCreated, onResume and the click handlers.
            ordersTab.setTextColor(getContext().getResources().getColor(R.color.text_white));
            couponTab.setSelected(false);
            couponTab.setTextColor(getContext().getResources().getColor(R.color.text_color));
        } else {
            ordersTab.setSelected(false);
            ordersTab.setTextColor(getContext().getResources().getColor(R.color.text_color));
            couponTab.setSelected(true);
            couponTab.setTextColor(getContext().getResources().getColor(R.color.text_white));
        }
    }
}
