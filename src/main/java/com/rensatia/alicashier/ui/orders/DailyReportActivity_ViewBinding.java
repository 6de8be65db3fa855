/*
 * Binds the views of DailyReportActivity to its annotated fields and releases them again. The
 * constructor looks up each view by id and assigns it to the matching field; unbind clears every
 * field it set. The target reference is the state shared between the two calls and marks whether
 * the bindings are still live.
 */
package com.rensatia.alicashier.ui.orders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensatia.alicashier.R;

public class DailyReportActivity_ViewBinding implements Unbinder {
  private DailyReportActivity target;

  /**
   * Each lookup fails with an error naming the field if the id is missing from the layout or the
   * view has another type, so the activity's fields are all non-null after construction.
   */
  public DailyReportActivity_ViewBinding(DailyReportActivity target, View source) {
    this.target = target;

    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.my_toolbar, "field 'myToolbar'", Toolbar.class);
    target.dayTime = Utils.findRequiredViewAsType(source, R.id.order_time, "field 'dayTime'", TextView.class);
    target.changeDayItem = Utils.findRequiredViewAsType(source, R.id.change_order_item, "field 'changeDayItem'", TextView.class);
    target.totalRecAmount = Utils.findRequiredViewAsType(source, R.id.order_total_amount, "field 'totalRecAmount'", TextView.class);
    target.paymentAmount = Utils.findRequiredViewAsType(source, R.id.order_payment_amount, "field 'paymentAmount'", TextView.class);
    target.refundAmount = Utils.findRequiredViewAsType(source, R.id.order_refund_amount, "field 'refundAmount'", TextView.class);
    target.paymentCount = Utils.findRequiredViewAsType(source, R.id.order_payment_count, "field 'paymentCount'", TextView.class);
    target.refundCount = Utils.findRequiredViewAsType(source, R.id.order_refund_count, "field 'refundCount'", TextView.class);
    target.mTvSubtotal = Utils.findRequiredViewAsType(source, R.id.tv_subtotal, "field 'mTvSubtotal'", TextView.class);
    target.mTvTipsamt = Utils.findRequiredViewAsType(source, R.id.tv_tipsamt, "field 'mTvTipsamt'", TextView.class);
    target.mRline1 = Utils.findRequiredViewAsType(source, R.id.r_line1, "field 'mRline1'",  RelativeLayout.class);
  }

  /**
   * A second call finds target already null and throws, so bindings can only be cleared once.
   */
  @Override
  public void unbind() {
    DailyReportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding no longer holds the
    // activity even if a later line fails.
    this.target = null;

    target.myToolbar = null;
    target.dayTime = null;
    target.changeDayItem = null;
    target.totalRecAmount = null;
    target.paymentAmount = null;
    target.refundAmount = null;
    target.paymentCount = null;
    target.refundCount = null;
    target.mTvSubtotal = null;
    target.mTvTipsamt = null;
    target.mRline1 = null;
  }
}
