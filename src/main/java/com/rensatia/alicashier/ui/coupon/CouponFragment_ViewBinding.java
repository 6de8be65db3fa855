/*
 * Binds CouponFragment's four view fields by id under the fragment's root view and clears them on
 * unbind. Three lookups check the view's class; a second unbind throws.
 */
package com.rensatia.alicashier.ui.coupon;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.view.ProgressButton;

public class CouponFragment_ViewBinding implements Unbinder {
  private CouponFragment target;

  public CouponFragment_ViewBinding(CouponFragment target, View source) {
    this.target = target;

    target.mScanBtn = Utils.findRequiredViewAsType(source, R.id.scan_btn, "field 'mScanBtn'", Button.class);
    target.mSearchBtn = Utils.findRequiredViewAsType(source, R.id.search_btn, "field 'mSearchBtn'", ProgressButton.class);
    target.mCouponIDEdt = Utils.findRequiredViewAsType(source, R.id.coupon_edt, "field 'mCouponIDEdt'", EditText.class);
    // Untyped lookup, so the request_focus id may be any kind of view.
    target.mRequestFocusEdt = Utils.findRequiredView(source, R.id.request_focus, "field 'mRequestFocusEdt'");
  }

  @Override
  public void unbind() {
    CouponFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a repeated unbind fail the null check above.
    this.target = null;

    target.mScanBtn = null;
    target.mSearchBtn = null;
    target.mCouponIDEdt = null;
    target.mRequestFocusEdt = null;
  }
}
