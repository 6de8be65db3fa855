/*
 * Connects CouponConfirmActivity's six view fields to views found by id under a given root. The
 * constructor fetches each view as required and of the expected class. unbind nulls the same
 * fields and drops the target, so it can run only once.
 */
package com.rensatia.alicashier.ui.coupon;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.view.DetailItemView;
import com.rensatia.alicashier.view.ProgressButton;

public class CouponConfirmActivity_ViewBinding implements Unbinder {
  private CouponConfirmActivity target;

  public CouponConfirmActivity_ViewBinding(CouponConfirmActivity target, View source) {
    this.target = target;

    // Each lookup names its field in the message given when the view is absent or of another
    // class.
    target.mRedeemBtn = Utils.findRequiredViewAsType(source, R.id.redeem_btn, "field 'mRedeemBtn'", ProgressButton.class);
    target.mCouponName = Utils.findRequiredViewAsType(source, R.id.coupon_name_tv, "field 'mCouponName'", TextView.class);
    target.mCouponId = Utils.findRequiredViewAsType(source, R.id.coupon_id, "field 'mCouponId'", DetailItemView.class);
    target.mCouponTerms = Utils.findRequiredViewAsType(source, R.id.coupon_terms, "field 'mCouponTerms'", DetailItemView.class);
    target.mValidPeriod = Utils.findRequiredViewAsType(source, R.id.valid_period, "field 'mValidPeriod'", DetailItemView.class);
    target.mMoreDetails = Utils.findRequiredViewAsType(source, R.id.more_details_tv, "field 'mMoreDetails'", TextView.class);
  }

  @Override
  public void unbind() {
    CouponConfirmActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind hits the check above and throws.
    this.target = null;

    target.mRedeemBtn = null;
    target.mCouponName = null;
    target.mCouponId = null;
    target.mCouponTerms = null;
    target.mValidPeriod = null;
    target.mMoreDetails = null;
  }
}
