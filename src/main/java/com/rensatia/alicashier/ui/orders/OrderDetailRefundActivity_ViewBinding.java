/*
 * Connects the activity's view fields to views in its layout and later releases them, using
 * ButterKnife's binding pattern. The constructor looks up each id under the source view and stores
 * it on the target, and unbind clears the same fields; ButterKnife.bind in onCreate, after
 * setContentView, is what makes those ids resolvable.
 */
package com.rensatia.alicashier.ui.orders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.view.DetailItemView;

public class OrderDetailRefundActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  private OrderDetailRefundActivity target;

  /**
   * Each lookup throws if the id is not under source or the view is not of the given class; the
   * quoted field description appears in that error message.
   */
  public OrderDetailRefundActivity_ViewBinding(OrderDetailRefundActivity target, View source) {
    this.target = target;

    // DetailItemView rows and plain widgets are cast to the exact types declared on the activity's
    // fields.
    target.originTransItem = Utils.findRequiredViewAsType(source, R.id.order_detail_transaction_original, "field 'originTransItem'", DetailItemView.class);
    target.cashierItem = Utils.findRequiredViewAsType(source, R.id.order_detail_transaction_cashier, "field 'cashierItem'", DetailItemView.class);
    target.refundMethodItem = Utils.findRequiredViewAsType(source, R.id.order_detail_transaction_refund_method, "field 'refundMethodItem'", DetailItemView.class);
    target.transIdItem = Utils.findRequiredViewAsType(source, R.id.order_detail_transaction_id, "field 'transIdItem'", DetailItemView.class);
    target.refundTime = Utils.findRequiredViewAsType(source, R.id.order_detail_transaction_refund_time, "field 'refundTime'", DetailItemView.class);
    target.resultRefund = Utils.findRequiredViewAsType(source, R.id.order_detail_transaction_refund_status, "field 'resultRefund'", TextView.class);
    target.amountForeign = Utils.findRequiredViewAsType(source, R.id.order_detail_transaction_alipay_amount_foreign, "field 'amountForeign'", TextView.class);
    target.referenceItem = Utils.findRequiredViewAsType(source, R.id.order_detail_transaction_reference, "field 'referenceItem'", DetailItemView.class);
    target.transBarCode = Utils.findRequiredViewAsType(source, R.id.trans_barCode, "field 'transBarCode'", LinearLayout.class);
    target.barCodeView = Utils.findRequiredViewAsType(source, R.id.bar_code, "field 'barCodeView'", ImageView.class);
    target.transId = Utils.findRequiredViewAsType(source, R.id.trans_id, "field 'transId'", TextView.class);
    target.enterItem = Utils.findRequiredViewAsType(source, R.id.enter_ref_number_view, "field 'enterItem'", Button.class);
    target.moreItem = Utils.findRequiredViewAsType(source, R.id.more_view, "field 'moreItem'", Button.class);
    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.my_toolbar, "field 'myToolbar'", Toolbar.class);
    target.transName = Utils.findRequiredViewAsType(source, R.id.trans_id_name, "field 'transName'", TextView.class);
    target.printItem = Utils.findRequiredViewAsType(source, R.id.print_view, "field 'printItem'", Button.class);
    target.mDiTransactionRrn = Utils.findRequiredViewAsType(source, R.id.order_detail_transaction_RRN, "field 'mDiTransactionRrn'", DetailItemView.class);
    target.retrievalRefNum = Utils.findRequiredViewAsType(source, R.id.retrieval_ref_num, "field 'retrievalRefNum'", DetailItemView.class);
  }

  @Override
  public void unbind() {
    OrderDetailRefundActivity target = this.target;
    // A second unbind call fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that repeated calls are detected even if clearing fails
    // partway.
    this.target = null;

    // Every field bound in the constructor is nulled, so the activity stops referencing its views.
    target.originTransItem = null;
    target.cashierItem = null;
    target.refundMethodItem = null;
    target.transIdItem = null;
    target.refundTime = null;
    target.resultRefund = null;
    target.amountForeign = null;
    target.referenceItem = null;
    target.transBarCode = null;
    target.barCodeView = null;
    target.transId = null;
    target.enterItem = null;
    target.moreItem = null;
    target.myToolbar = null;
    target.transName = null;
    target.printItem = null;
    target.mDiTransactionRrn = null;
    target.retrievalRefNum = null;
  }
}
