/*
 * Connects the four annotated fields of PaySuccessActivity to their views in a given root view.
 * The constructor looks up each id and casts it to the field's type; unbind clears the fields and
 * drops the activity reference. After the first unbind, a second call throws
 * IllegalStateException.
 */
package com.rensatia.alicashier.ui.pay;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.view.DetailItemView;

public class PaySuccessActivity_ViewBinding implements Unbinder {
  private PaySuccessActivity target;

  public PaySuccessActivity_ViewBinding(PaySuccessActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the source view or has the wrong
    // type, so the activity's layout must contain all four views.
    target.mDiTransactionRrn = Utils.findRequiredViewAsType(source, R.id.di_transaction_rrn, "field 'mDiTransactionRrn'", DetailItemView.class);
    target.retrievalRefNum = Utils.findRequiredViewAsType(source, R.id.retrieval_ref_num, "field 'retrievalRefNum'", DetailItemView.class);
    target.mTvOrderDisamt = Utils.findRequiredViewAsType(source, R.id.tv_order_disamt, "field 'mTvOrderDisamt'", TextView.class);
    target.mLlOrderDiscount = Utils.findRequiredViewAsType(source, R.id.ll_order_discount, "field 'mLlOrderDiscount'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PaySuccessActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDiTransactionRrn = null;
    target.retrievalRefNum = null;
    target.mTvOrderDisamt = null;
    target.mLlOrderDiscount = null;
  }
}
