/*
 * Connects OrdersFragment's @BindView fields to views in its inflated layout. The constructor
 * looks up each one by id in the source view and assigns it, and unbind sets them back to null.
 * ButterKnife.bind(this, rootView) in the fragment finds this class by the fragment's class name
 * plus _ViewBinding.
 */
package com.rensatia.alicashier.ui.orders;

import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensatia.alicashier.R;

public class OrdersFragment_ViewBinding implements Unbinder {
  private OrdersFragment target;

  @UiThread
  public OrdersFragment_ViewBinding(OrdersFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted field text appears in that error.
    target.rvOrders = Utils.findRequiredViewAsType(source, R.id.list_orders, "field 'rvOrders'", RecyclerView.class);
    target.swipeRefreshView = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'swipeRefreshView'", SwipeRefreshLayout.class);
    target.mSuspendBar = Utils.findRequiredViewAsType(source, R.id.rl_suspended_bar, "field 'mSuspendBar'", RelativeLayout.class);
    target.dateTime = Utils.findRequiredViewAsType(source, R.id.tv_dateTime, "field 'dateTime'", TextView.class);
    target.dailyReport = Utils.findRequiredViewAsType(source, R.id.tv_dailyReport, "field 'dailyReport'", TextView.class);
    target.viewStub = Utils.findRequiredViewAsType(source, R.id.view_stub, "field 'viewStub'", ViewStub.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrdersFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvOrders = null;
    target.swipeRefreshView = null;
    target.mSuspendBar = null;
    target.dateTime = null;
    target.dailyReport = null;
    target.viewStub = null;
  }
}
