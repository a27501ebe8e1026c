/*
 * Connects a MainBinder.ViewHolder to its views: the constructor looks up R.id.item_printer and
 * R.id.item_tv in the given root and stores them in the holder's fields. unbind later nulls those
 * fields and the stored target. Each instance can be unbound once.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.tcbox.flashdrawer.R;

public class MainBinder$ViewHolder_ViewBinding<T extends MainBinder.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MainBinder$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The field-name text is what the lookup reports if the id is missing or the view has a
    // different type, so creation fails early instead of leaving a null field.
    target.itemPrinter = Utils.findRequiredViewAsType(source, R.id.item_printer, "field 'itemPrinter'", ImageView.class);
    target.itemTv = Utils.findRequiredViewAsType(source, R.id.item_tv, "field 'itemTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Clearing target at the end makes a second unbind land here, so repeated unbind calls throw
    // instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.itemPrinter = null;
    target.itemTv = null;

    this.target = null;
  }
}
