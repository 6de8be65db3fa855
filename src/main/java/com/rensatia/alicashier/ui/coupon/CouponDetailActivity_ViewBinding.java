/*
 * Binds CouponDetailActivity's seven view fields to views found by id under a given root, and
 * clears them on unbind. Every lookup is required and typed, so a layout that lacks an id, or
 * holds a view of another class there, fails at bind time with the field named in the message.
 */
package com.rensatia.alicashier.ui.coupon;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.view.DetailItemView;

public class CouponDetailActivity_ViewBinding implements Unbinder {
  private CouponDetailActivity target;

  public CouponDetailActivity_ViewBinding(CouponDetailActivity target, View source) {
    // Kept so unbind knows which activity's fields to null.
    this.target = target;

    target.mCouponName = Utils.findRequiredViewAsType(source, R.id.coupon_name_tv, "field 'mCouponName'", TextView.class);
    target.mCouponTerms = Utils.findRequiredViewAsType(source, R.id.coupon_terms, "field 'mCouponTerms'", DetailItemView.class);
    target.mValidPeriod = Utils.findRequiredViewAsType(source, R.id.valid_period, "field 'mValidPeriod'", DetailItemView.class);
    target.mCouponStatus = Utils.findRequiredViewAsType(source, R.id.coupon_status, "field 'mCouponStatus'", DetailItemView.class);
    target.mReddeemedTime = Utils.findRequiredViewAsType(source, R.id.reddeemed_time, "field 'mReddeemedTime'", DetailItemView.class);
    target.mCashierId = Utils.findRequiredViewAsType(source, R.id.cashier_id, "field 'mCashierId'", DetailItemView.class);
    target.mMoreDetails = Utils.findRequiredViewAsType(source, R.id.more_details_tv, "field 'mMoreDetails'", TextView.class);
  }

  @Override
  public void unbind() {
    CouponDetailActivity target = this.target;
    // unbind works only once. The target is cleared before the fields, so a repeated call throws
    // IllegalStateException here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCouponName = null;
    target.mCouponTerms = null;
    target.mValidPeriod = null;
    target.mCouponStatus = null;
    target.mReddeemedTime = null;
    target.mCashierId = null;
    target.mMoreDetails = null;
  }
}
