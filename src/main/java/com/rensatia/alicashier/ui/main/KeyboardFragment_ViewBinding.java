/*
 * Connects KeyboardFragment to its inflated layout. The constructor stores the tv_price TextView
 * in target.tvAmount and gives each of the fourteen buttons a DebouncingOnClickListener that
 * forwards to target.onClick, keeping every button in a field. unbind undoes this: it clears the
 * target, removes each listener and drops the view references. Calling it twice throws.
 */
package com.rensatia.alicashier.ui.main;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rensatia.alicashier.R;

public class KeyboardFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value means the bindings have already been released.
   */
  private KeyboardFragment target;

  /**
   * Button references are kept only so unbind can detach their listeners later.
   */
  private View chargeView;
  private View clearView;
  private View digit6View;
  private View digit1View;
  private View digit4View;
  private View digit3View;
  private View digit2View;
  private View digit7View;
  private View digit5View;
  private View digit9View;
  private View digit8View;
  private View digitDoubleZeroView;
  private View digit0View;
  private View backspaceView;

  /**
   * findRequiredView fails with the given description when a view id is missing from source, so
   * every listed button must exist in the layout. DebouncingOnClickListener drops a quick second
   * tap on any bound button until the main looper runs its re-enable task.
   */
  public KeyboardFragment_ViewBinding(final KeyboardFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType also fails if the tv_price view is not a TextView.
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvAmount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_charge, "method 'onClick'");
    chargeView = view;
    // Each anonymous listener captures the final target parameter, not the field, so clearing the
    // field in unbind does not change where a click goes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clear, "method 'onClick'");
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_digit_6, "method 'onClick'");
    digit6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_digit_1, "method 'onClick'");
    digit1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_digit_4, "method 'onClick'");
    digit4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_digit_3, "method 'onClick'");
    digit3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_digit_2, "method 'onClick'");
    digit2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_digit_7, "method 'onClick'");
    digit7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_digit_5, "method 'onClick'");
    digit5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_digit_9, "method 'onClick'");
    digit9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_digit_8, "method 'onClick'");
    digit8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_digit_double_zero, "method 'onClick'");
    digitDoubleZeroView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_digit_0, "method 'onClick'");
    digit0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_backspace, "method 'onClick'");
    backspaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * A second call throws IllegalStateException because target is already null. The target is
   * cleared first, then the bound field, then each listener is removed and its view reference
   * dropped.
   */
  @Override
  public void unbind() {
    KeyboardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAmount = null;

    chargeView.setOnClickListener(null);
    chargeView = null;
    clearView.setOnClickListener(null);
    clearView = null;
    digit6View.setOnClickListener(null);
    digit6View = null;
    digit1View.setOnClickListener(null);
    digit1View = null;
    digit4View.setOnClickListener(null);
    digit4View = null;
    digit3View.setOnClickListener(null);
    digit3View = null;
    digit2View.setOnClickListener(null);
    digit2View = null;
    digit7View.setOnClickListener(null);
    digit7View = null;
    digit5View.setOnClickListener(null);
    digit5View = null;
    digit9View.setOnClickListener(null);
    digit9View = null;
    digit8View.setOnClickListener(null);
    digit8View = null;
    digitDoubleZeroView.setOnClickListener(null);
    digitDoubleZeroView = null;
    digit0View.setOnClickListener(null);
    digit0View = null;
    backspaceView.setOnClickListener(null);
    backspaceView = null;
  }
}
