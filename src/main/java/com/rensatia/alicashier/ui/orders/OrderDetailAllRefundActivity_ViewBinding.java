/*
 * Connects OrderDetailAllRefundActivity to its layout by assigning each of its @BindView fields
 * from the view hierarchy, then clearing them all on unbind. The constructor must run on the UI
 * thread after the layout is inflated, since every lookup needs its view to exist in source.
 * Because the fields are package-private, this class sits in the same package so it can write them
 * directly.
 */
package com.rensatia.alicashier.ui.orders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.view.DetailItemView;

/**
 * Holds the activity only between construction and unbind; the null reference marks the bindings
 * as cleared.
 */
public class OrderDetailAllRefundActivity_ViewBinding implements Unbinder {
  private OrderDetailAllRefundActivity target;

  /**
   * Each lookup searches source by resource ID and casts to the field's type; the quoted field
   * description names the field in the exception thrown if the view is missing or of another type.
   * As a result, a layout lacking any of these IDs fails here rather than later.
   */
  @UiThread
  public OrderDetailAllRefundActivity_ViewBinding(OrderDetailAllRefundActivity target,
      View source) {
    this.target = target;

    target.mDiTransactionRrn = Utils.findRequiredViewAsType(source, R.id.di_transaction_rrn, "field 'mDiTransactionRrn'", DetailItemView.class);
    target.retrievalRefNum = Utils.findRequiredViewAsType(source, R.id.retrieval_ref_num, "field 'retrievalRefNum'", DetailItemView.class);
    target.mTvOrderSubtotal = Utils.findRequiredViewAsType(source, R.id.tv_order_subtotal, "field 'mTvOrderSubtotal'", TextView.class);
    target.mTvOrderTipsamt = Utils.findRequiredViewAsType(source, R.id.tv_order_tipsamt, "field 'mTvOrderTipsamt'", TextView.class);
    target.mLlOrderTips = Utils.findRequiredViewAsType(source, R.id.ll_order_tips, "field 'mLlOrderTips'", LinearLayout.class);
    target.mTvTransName = Utils.findRequiredViewAsType(source, R.id.tv_trans_name, "field 'mTvTransName'", TextView.class);
    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", Toolbar.class);
    target.receivableItem = Utils.findRequiredViewAsType(source, R.id.diReceivable, "field 'receivableItem'", DetailItemView.class);
    target.paymentTimeItem = Utils.findRequiredViewAsType(source, R.id.diPaymentTime, "field 'paymentTimeItem'", DetailItemView.class);
    target.refundHistoryItem = Utils.findRequiredViewAsType(source, R.id.diRefundHistory, "field 'refundHistoryItem'", DetailItemView.class);
    target.transIdItem = Utils.findRequiredViewAsType(source, R.id.diTransId, "field 'transIdItem'", DetailItemView.class);
    target.refundItem = Utils.findRequiredViewAsType(source, R.id.btnRefund, "field 'refundItem'", Button.class);
    target.enterItem = Utils.findRequiredViewAsType(source, R.id.btnEnter, "field 'enterItem'", Button.class);
    target.moreItem = Utils.findRequiredViewAsType(source, R.id.btnMore, "field 'moreItem'", Button.class);
    target.amountForeign = Utils.findRequiredViewAsType(source, R.id.trans_amount_foreign, "field 'amountForeign'", TextView.class);
    target.cashierItem = Utils.findRequiredViewAsType(source, R.id.diCashier, "field 'cashierItem'", DetailItemView.class);
    target.paymentMethodItem = Utils.findRequiredViewAsType(source, R.id.di_payment_method, "field 'paymentMethodItem'", DetailItemView.class);
    target.collectQRCodeNo = Utils.findRequiredViewAsType(source, R.id.di_collect_qrcode_no, "field 'collectQRCodeNo'", DetailItemView.class);
    target.referenceItem = Utils.findRequiredViewAsType(source, R.id.referenceView, "field 'referenceItem'", DetailItemView.class);
    target.transBarCode = Utils.findRequiredViewAsType(source, R.id.ll_trans_barcode, "field 'transBarCode'", LinearLayout.class);
    target.barCodeView = Utils.findRequiredViewAsType(source, R.id.barcode_trans, "field 'barCodeView'", ImageView.class);
    target.transId = Utils.findRequiredViewAsType(source, R.id.trans_id, "field 'transId'", TextView.class);
    target.resultRefund = Utils.findRequiredViewAsType(source, R.id.result_refund, "field 'resultRefund'", TextView.class);
    target.mTvOrderDisamt = Utils.findRequiredViewAsType(source, R.id.tv_order_disamt, "field 'mTvOrderDisamt'", TextView.class);
    target.mLlOrderDiscount = Utils.findRequiredViewAsType(source, R.id.ll_order_discount, "field 'mLlOrderDiscount'", LinearLayout.class);
  }

  /**
   * Releases every view reference held by the activity so the old hierarchy can be collected;
   * subclasses overriding it must call this method.
   */
  @Override
  @CallSuper
  public void unbind() {
    OrderDetailAllRefundActivity target = this.target;
    // A second unbind call throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the same fields, in the same order, that the constructor assigned; any field added to
    // the constructor also needs a matching line here.
    target.mDiTransactionRrn = null;
    target.retrievalRefNum = null;
    target.mTvOrderSubtotal = null;
    target.mTvOrderTipsamt = null;
    target.mLlOrderTips = null;
    target.mTvTransName = null;
    target.myToolbar = null;
    target.receivableItem = null;
    target.paymentTimeItem = null;
    target.refundHistoryItem = null;
    target.transIdItem = null;
    target.refundItem = null;
    target.enterItem = null;
    target.moreItem = null;
    target.amountForeign = null;
    target.cashierItem = null;
    target.paymentMethodItem = null;
    target.collectQRCodeNo = null;
    target.referenceItem = null;
    target.transBarCode = null;
    target.barCodeView = null;
    target.transId = null;
    target.resultRefund = null;
    target.mTvOrderDisamt = null;
    target.mLlOrderDiscount = null;
  }
}
