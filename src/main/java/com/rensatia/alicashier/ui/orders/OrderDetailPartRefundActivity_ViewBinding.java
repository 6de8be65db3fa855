/*
 * Binds the activity's annotated view fields to views in its inflated layout and releases them
 * afterwards. The constructor looks up each id in the source view, casts it to the field's type,
 * and stores it in the target activity. unbind clears the same fields and the stored target, and
 * may run only once per binding.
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

public class OrderDetailPartRefundActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled; it is set to null by unbind, which also marks the binding
     * as cleared.
     */
    private OrderDetailPartRefundActivity target;

    /**
     * Each lookup uses ButterKnife's required-view helper, which throws if the id is missing from
     * the layout or has the wrong type. The quoted field name in each call is used in that error
     * message.
     */
    public OrderDetailPartRefundActivity_ViewBinding(OrderDetailPartRefundActivity target, View source) {
        this.target = target;

        // The two channel-reference rows bound first are shown by the activity only inside its
        // channel-specific branch.
        target.mDiTransactionRrn = Utils.findRequiredViewAsType(source, R.id.transaction_rrn, "field 'mDiTransactionRrn'", DetailItemView.class);
        target.retrievalRefNum = Utils.findRequiredViewAsType(source, R.id.retrieval_reference_number, "field 'retrievalRefNum'", DetailItemView.class);

        target.mTvOrderSubtotal = Utils.findRequiredViewAsType(source, R.id.order_subtotal, "field 'mTvOrderSubtotal'", TextView.class);
        target.mTvOrderTipsamt = Utils.findRequiredViewAsType(source, R.id.order_tips, "field 'mTvOrderTipsamt'", TextView.class);
        target.mLlOrderTips = Utils.findRequiredViewAsType(source, R.id.ll_order_tips, "field 'mLlOrderTips'", LinearLayout.class);

        target.myToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'myToolbar'", Toolbar.class);
        target.receivableItem = Utils.findRequiredViewAsType(source, R.id.receivable, "field 'receivableItem'", DetailItemView.class);
        target.paymentTimeItem = Utils.findRequiredViewAsType(source, R.id.payment_time, "field 'paymentTimeItem'", DetailItemView.class);
        target.refundHistoryItem = Utils.findRequiredViewAsType(source, R.id.refund_history, "field 'refundHistoryItem'", DetailItemView.class);
        target.transIdItem = Utils.findRequiredViewAsType(source, R.id.transaction_id, "field 'transIdItem'", DetailItemView.class);
        target.refundItem = Utils.findRequiredViewAsType(source, R.id.refund_action, "field 'refundItem'", Button.class);
        target.enterItem = Utils.findRequiredViewAsType(source, R.id.enter_ref, "field 'enterItem'", Button.class);
        target.moreItem = Utils.findRequiredViewAsType(source, R.id.more_action, "field 'moreItem'", Button.class);
        target.amountForeign = Utils.findRequiredViewAsType(source, R.id.amount_of_foreign_currency, "field 'amountForeign'", TextView.class);
        target.cashierItem = Utils.findRequiredViewAsType(source, R.id.cashier, "field 'cashierItem'", DetailItemView.class);
        target.paymentMethodItem = Utils.findRequiredViewAsType(source, R.id.payment_method, "field 'paymentMethodItem'", DetailItemView.class);
        target.collectQRCodeNo = Utils.findRequiredViewAsType(source, R.id.collect_qr_code_no, "field 'collectQRCodeNo'", DetailItemView.class);
        target.referenceItem = Utils.findRequiredViewAsType(source, R.id.reference, "field 'referenceItem'", DetailItemView.class);
        target.transBarCode = Utils.findRequiredViewAsType(source, R.id.trans_bar_code, "field 'transBarCode'", LinearLayout.class);
        target.barCodeView = Utils.findRequiredViewAsType(source, R.id.bar_code_view, "field 'barCodeView'", ImageView.class);
        target.transId = Utils.findRequiredViewAsType(source, R.id.transaction_id_bar_code, "field 'transId'", TextView.class);
        target.resultRefund = Utils.findRequiredViewAsType(source, R.id.result_refund, "field 'resultRefund'", TextView.class);
        target.mTvOrderDisamt = Utils.findRequiredViewAsType(source, R.id.order_disamt, "field 'mTvOrderDisamt'", TextView.class);
        target.mLlOrderDiscount = Utils.findRequiredViewAsType(source, R.id.ll_order_discount, "field 'mLlOrderDiscount'", LinearLayout.class);
    }

    /**
     * Sets every bound field back to null so the activity no longer holds references to its views
     * once they are released.
     */
    @Override
    public void unbind() {
        OrderDetailPartRefundActivity target = this.target;
        // A second unbind finds the target already cleared and throws, rather than silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so even a partly finished unbind counts as done
        // for the guard above.
        this.target = null;

        target.mDiTransactionRrn = null;
        target.retrievalRefNum = null;
        target.mTvOrderSubtotal = null;
        target.mTvOrderTipsamt = null;
        target.mLlOrderTips = null;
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
