/*
 * ButterKnife binding for PaySuccessFragment. The constructor looks up each view by id in the
 * inflated layout, casts it to its field type and stores it on the fragment. It also routes clicks
 * on four of those views to the fragment's onViewClicked. The constructor must run after the
 * layout is inflated, and unbind must run once when the views are gone; it clears every field and
 * listener so the fragment stops holding the old views.
 */
package com.rensatia.alicashier.auth;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rensatia.alicashier.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PaySuccessFragment_ViewBinding implements Unbinder {

    /**
     * Non-null while bound. unbind sets it to null and uses that to reject a second call.
     */
    private PaySuccessFragment target;

    /**
     * The four clickable views are also kept here, so unbind can detach their listeners after the
     * fragment's fields have been cleared.
     */
    private View paySuccessDoneView;
    private View paySuccessReferenceChangeView;
    private View resultPrintView;
    private View moreBtnView;

    public PaySuccessFragment_ViewBinding(final PaySuccessFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws an IllegalStateException that includes the description string
        // when the id is absent from the layout. castView likewise throws if the view is not of
        // the field's type.
        view = Utils.findRequiredView(source, R.id.paySuccessDone, "field 'paySuccessDone' and method 'onViewClicked'");
        target.paySuccessDone = Utils.castView(view, R.id.paySuccessDone, "field 'paySuccessDone'", TextView.class);
        paySuccessDoneView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap reaches
        // onViewClicked only once. The clicked view is passed on because all four views share that
        // one handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // Views without click handlers are found and cast in a single step.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tvAmount, "field 'tvAmount'", TextView.class);
        target.mTransactionTv = Utils.findRequiredViewAsType(source, R.id.transaction_id, "field 'mTransactionTv'", TextView.class);
        target.mTransactionIdContainer = Utils.findRequiredViewAsType(source, R.id.transaction_id_container, "field 'mTransactionIdContainer'", LinearLayout.class);
        target.paySuccessReferenceHint = Utils.findRequiredViewAsType(source, R.id.paySuccessReferenceHint, "field 'paySuccessReferenceHint'", TextView.class);
        view = Utils.findRequiredView(source, R.id.paySuccessReferenceChange, "field 'paySuccessReferenceChange' and method 'onViewClicked'");
        target.paySuccessReferenceChange = Utils.castView(view, R.id.paySuccessReferenceChange, "field 'paySuccessReferenceChange'", TextView.class);
        paySuccessReferenceChangeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mReferenceNumberTv = Utils.findRequiredViewAsType(source, R.id.reference_number, "field 'mReferenceNumberTv'", TextView.class);
        target.mReferenceContainer = Utils.findRequiredViewAsType(source, R.id.reference_container, "field 'mReferenceContainer'", RelativeLayout.class);
        target.mBarCodeIv = Utils.findRequiredViewAsType(source, R.id.bar_code, "field 'mBarCodeIv'", ImageView.class);
        target.mBarCodeContentTv = Utils.findRequiredViewAsType(source, R.id.bar_code_content, "field 'mBarCodeContentTv'", TextView.class);
        target.mBarcodeContainer = Utils.findRequiredViewAsType(source, R.id.barcode_container, "field 'mBarcodeContainer'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.resultPrint, "field 'resultPrint' and method 'onViewClicked'");
        target.resultPrint = Utils.castView(view, R.id.resultPrint, "field 'resultPrint'", Button.class);
        resultPrintView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.moreBtn, "field 'moreBtn' and method 'onViewClicked'");
        target.moreBtn = Utils.castView(view, R.id.moreBtn, "field 'moreBtn'", Button.class);
        moreBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mPrintReferenceContainer = Utils.findRequiredViewAsType(source, R.id.print_reference_container, "field 'mPrintReferenceContainer'", LinearLayout.class);
        target.activityPaySucess = Utils.findRequiredViewAsType(source, R.id.activity_pay_sucess, "field 'activityPaySucess'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PaySuccessFragment target = this.target;
        // A second unbind throws here, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls the fragment's view fields so it drops its references to the destroyed layout.
        target.paySuccessDone = null;
        target.toolbar = null;
        target.tvAmount = null;
        target.mTransactionTv = null;
        target.mTransactionIdContainer = null;
        target.paySuccessReferenceHint = null;
        target.paySuccessReferenceChange = null;
        target.mReferenceNumberTv = null;
        target.mReferenceContainer = null;
        target.mBarCodeIv = null;
        target.mBarCodeContentTv = null;
        target.mBarcodeContainer = null;
        target.resultPrint = null;
        target.moreBtn = null;
        target.mPrintReferenceContainer = null;
        target.activityPaySucess = null;

        // Listeners are removed through the saved views, since the fragment's fields no longer
        // point to them.
        paySuccessDoneView.setOnClickListener(null);
        paySuccessDoneView = null;
        paySuccessReferenceChangeView.setOnClickListener(null);
        paySuccessReferenceChangeView = null;
        resultPrintView.setOnClickListener(null);
        resultPrintView = null;
        moreBtnView.setOnClickListener(null);
        moreBtnView = null;
    }
}
