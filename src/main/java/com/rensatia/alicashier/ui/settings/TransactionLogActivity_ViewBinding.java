/*
 * Fills TransactionLogActivity's listView and myToolbar by id from a root view and clears them
 * again in unbind.
 */
package com.rensatia.alicashier.ui.settings;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensatia.alicashier.R;

public class TransactionLogActivity_ViewBinding implements Unbinder {
  private TransactionLogActivity target;

  public TransactionLogActivity_ViewBinding(TransactionLogActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'myToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    TransactionLogActivity target = this.target;
    // target is nulled by the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.myToolbar = null;
  }
}
