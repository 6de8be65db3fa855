/*
 * Binds the five ButterKnife-annotated detail views of RefundSuccessActivity from the source view:
 * the reference number, transaction id, return time, discount amount and discount row. unbind
 * nulls them and can run only once. There are no click bindings, so nothing else needs detaching.
 */
package com.rensatia.alicashier.ui.refund;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.view.DetailItemView;

public class RefundSuccessActivity_ViewBinding implements Unbinder {
  private RefundSuccessActivity target;

  public RefundSuccessActivity_ViewBinding(RefundSuccessActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at bind time if a view is missing or has a different type.
    target.mDiTransactionRrn = Utils.findRequiredViewAsType(source, R.id.refund_ref_number, "field 'mDiTransactionRrn'", DetailItemView.class);
    target.retrievalRefNum = Utils.findRequiredViewAsType(source, R.id.refund_transaction_id, "field 'retrievalRefNum'", DetailItemView.class);
    target.mDiTransactionReturnTime = Utils.findRequiredViewAsType(source, R.id.refund_return_time, "field 'mDiTransactionReturnTime'", DetailItemView.class);
    target.mTvOrderDisamt = Utils.findRequiredViewAsType(source, R.id.order_disamt, "field 'mTvOrderDisamt'", TextView.class);
    target.mLlOrderDiscount = Utils.findRequiredViewAsType(source, R.id.ll_order_discount, "field 'mLlOrderDiscount'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RefundSuccessActivity target = this.target;
    // Clearing target makes any later unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDiTransactionRrn = null;
    target.retrievalRefNum = null;
    target.mDiTransactionReturnTime = null;
    target.mTvOrderDisamt = null;
    target.mLlOrderDiscount = null;
  }
}
