/*
 * Looks up the four views of PayFailedFragment by id and stores them in its fields, throwing if a
 * required view is missing or has the wrong type; unbind clears them again.
 */
package com.rensatia.alicashier.auth;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensatia.alicashier.R;

public class PayFailedFragment_ViewBinding implements Unbinder {
  private PayFailedFragment target;

  public PayFailedFragment_ViewBinding(PayFailedFragment target, View source) {
    this.target = target;

    target.mFailCautionImg = Utils.findRequiredViewAsType(source, R.id.pay_fail_caution_img, "field 'mFailCautionImg'", ImageView.class);
    target.payFailTip = Utils.findRequiredViewAsType(source, R.id.pay_fail_tip, "field 'payFailTip'", TextView.class);
    target.mSolutionBtn = Utils.findRequiredViewAsType(source, R.id.btn_failed_solution, "field 'mSolutionBtn'", Button.class);
    target.mTryAgainBtn = Utils.findRequiredViewAsType(source, R.id.try_again_btn, "field 'mTryAgainBtn'", Button.class);
  }

  @Override
  public void unbind() {
    PayFailedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call throw instead of clearing twice. The fields
    // are then nulled so the fragment holds no views once its view is gone.
    this.target = null;

    target.mFailCautionImg = null;
    target.payFailTip = null;
    target.mSolutionBtn = null;
    target.mTryAgainBtn = null;
  }
}
