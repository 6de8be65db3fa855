/*
 * Connects each view field of the order-detail activity to the view with the matching id inside
 * the given root view, and later releases those references. The constructor does every lookup at
 * once, and findRequiredViewAsType throws when an id is absent or the view has another type. It
 * uses the quoted field description in that error, so the layout must contain every listed id.
 * unbind clears the stored activity first and then nulls each field, so a second unbind call fails
 * rather than repeating quietly.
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

public class OrderDetailNoRefundActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled; unbind sets it to null to mark the bindings as cleared.
     */
    private OrderDetailNoRefundActivity target;

    public OrderDetailNoRefundActivity_ViewBinding(OrderDetailNoRefundActivity target, View source) {
        this.target = target;

        target.myToolbar = Utils.findRequiredViewAsType(source, R.id.mytoolbar, "field 'myToolbar'", Toolbar.class);
        target.receivableItem = Utils.findRequiredViewAsType(source, R.id.receivable_item, "field 'receivableItem'", DetailItemView.class);
        target.paymentTimeItem = Utils.findRequiredViewAsType(source, R.id.payment_time_item, "field 'paymentTimeItem'", DetailItemView.class);
        target.refundHistoryItem = Utils.findRequiredViewAsType(source, R.id.refund_history_item, "field 'refundHistoryItem'", DetailItemView.class);
        target.transIdItem = Utils.findRequiredViewAsType(source, R.id.trans_id_item, "field 'transIdItem'", DetailItemView.class);
        target.refundItem = Utils.findRequiredViewAsType(source, R.id.refund_item, "field 'refundItem'", Button.class);
        target.enterItem = Utils.findRequiredViewAsType(source, R.id.enter_item, "field 'enterItem'", Button.class);
        target.moreItem = Utils.findRequiredViewAsType(source, R.id.more_item, "field 'moreItem'", Button.class);
        target.amountForeign = Utils.findRequiredViewAsType(source, R.id.amount_foreign, "field 'amountForeign'", TextView.class);
        target.cashierItem = Utils.findRequiredViewAsType(source, R.id.cashier_item, "field 'cashierItem'", DetailItemView.class);
        target.paymentMethodItem = Utils.findRequiredViewAsType(source, R.id.payment_method_item, "field 'paymentMethodItem'", DetailItemView.class);
        target.collectQRCodeNo = Utils.findRequiredViewAsType(source, R.id.qrcode_no_item, "field 'collectQRCodeNo'", DetailItemView.class);
        target.referenceItem = Utils.findRequiredViewAsType(source, R.id.reference_item, "field 'referenceItem'", DetailItemView.class);
        target.transBarCode = Utils.findRequiredViewAsType(source, R.id.trans_id_bar_code, "field 'transBarCode'", LinearLayout.class);
        target.barCodeView = Utils.findRequiredViewAsType(source, R.id.bar_code_view, "field 'barCodeView'", ImageView.class);
        target.transId = Utils.findRequiredViewAsType(source, R.id.trans_id, "field 'transId'", TextView.class);
        target.resultRefund = Utils.findRequiredViewAsType(source, R.id.result_refund, "field 'resultRefund'", TextView.class);
        target.mDiTransactionRrn = Utils.findRequiredViewAsType(source, R.id.trans_rrn_item,"field 'mDiTransactionRrn'",DetailItemView.class);
        target.retrievalRefNum = Utils.findRequiredViewAsType(source, R.id.retrieval_ref_num_item, "field 'retrievalRefNum'", DetailItemView.class);

        target.mLlOrderTips = Utils.findRequiredViewAsType(source, R.id.ll_order_tips, "field 'mLlOrderTips'", LinearLayout.class);
        target.mTvOrderTipsamt = Utils.findRequiredViewAsType(source, R.id.tv_order_tipsamt, "field 'mTvOrderTipsamt'", TextView.class);
        target.mTvOrderSubtotal = Utils.findRequiredViewAsType(source, R.id.tv_order_subtotal, "field 'mTvOrderSubtotal'", TextView.class);

        target.mTvOrderDisamt = Utils.findRequiredViewAsType(source, R.id.tv_order_disamt, "field 'mTvOrderDisamt'", TextView.class);
        target.mLlOrderDiscount = Utils.findRequiredViewAsType(source, R.id.ll_order_discount, "field 'mLlOrderDiscount'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        OrderDetailNoRefundActivity target = this.target;
        // Guards against double unbinding, because the first call leaves this.target null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the activity's references to the view hierarchy; any later use
        // of a bound view would throw a NullPointerException.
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
        target.mDiTransactionRrn = null;
        target.retrievalRefNum = null;
        target.mLlOrderTips = null;
        target.mTvOrderTipsamt = null;
        target.mTvOrderSubtotal = null;
        target.mTvOrderDisamt = null;
        target.mLlOrderDiscount = null;
    }
}
