/*
 * Binds RefundNotSupportActivity's toolbar and confirm fields from the source view, and routes
 * debounced clicks on confirm to onViewClicked. unbind nulls the fields and detaches the listener,
 * and it can run only once.
 */
package com.rensatia.alicashier.ui.refund;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.view.ProgressButton;

public class RefundNotSupportActivity_ViewBinding implements Unbinder {
  private RefundNotSupportActivity target;

  private View confirmView;

  public RefundNotSupportActivity_ViewBinding(final RefundNotSupportActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // findRequiredView throws if the layout has no confirm view, so a missing id fails at bind
    // time.
    view = Utils.findRequiredView(source, R.id.confirm, "field 'confirm' and method 'onViewClicked'");
    target.confirm = Utils.castView(view, R.id.confirm, "field 'confirm'", ProgressButton.class);
    // Keeps the confirm view so unbind can remove its click listener after the field is nulled.
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RefundNotSupportActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.confirm = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
