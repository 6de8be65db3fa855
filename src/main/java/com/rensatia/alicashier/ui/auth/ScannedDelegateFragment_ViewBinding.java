/*
 * Connects ScannedDelegateFragment's eight annotated view fields to views in the inflated layout
 * by id, and clears them again. The constructor looks each field up with ButterKnife's
 * required-view lookup. unbind sets the fields back to null and can run only once.
 */
package com.rensatia.alicashier.ui.auth;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.view.LoadingDotView;

public class ScannedDelegateFragment_ViewBinding implements Unbinder {
  private ScannedDelegateFragment target;

  public ScannedDelegateFragment_ViewBinding(ScannedDelegateFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception if the id is missing from the layout or is
    // not the expected type. The string names the field in that error.
    target.qrDollarIv = Utils.findRequiredViewAsType(source, R.id.qr_dollar_iv, "field 'qrDollarIv'", ImageView.class);
    target.scanQrHint = Utils.findRequiredViewAsType(source, R.id.scan_qr_hint, "field 'scanQrHint'", TextView.class);
    target.qrAmount = Utils.findRequiredViewAsType(source, R.id.qr_amount, "field 'qrAmount'", TextView.class);
    target.qrImage = Utils.findRequiredViewAsType(source, R.id.qr_image, "field 'qrImage'", ImageView.class);
    target.qrProgress = Utils.findRequiredViewAsType(source, R.id.qr_progress, "field 'qrProgress'", ProgressBar.class);
    target.loadingDotLayout = Utils.findRequiredViewAsType(source, R.id.loading_dot_layout, "field 'loadingDotLayout'", LoadingDotView.class);
    target.qrDelayTime = Utils.findRequiredViewAsType(source, R.id.qr_delay_time, "field 'qrDelayTime'", TextView.class);
    target.mChcdLayout = Utils.findRequiredViewAsType(source, R.id.chcd_layout, "field 'mChcdLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    ScannedDelegateFragment target = this.target;
    // A second unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qrDollarIv = null;
    target.scanQrHint = null;
    target.qrAmount = null;
    target.qrImage = null;
    target.qrProgress = null;
    target.loadingDotLayout = null;
    target.qrDelayTime = null;
    target.mChcdLayout = null;
  }
}
