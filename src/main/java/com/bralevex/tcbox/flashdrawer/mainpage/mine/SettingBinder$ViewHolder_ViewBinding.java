/*
 * Finds the icon and title views of a settings row by id, assigns them to the holder, and nulls
 * them again on unbind. A lookup throws if either id is missing or has the wrong type, and a
 * second unbind throws because the target is already cleared.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.tcbox.flashdrawer.R;

public class SettingBinder$ViewHolder_ViewBinding<T extends SettingBinder.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SettingBinder$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.itemPrinter = Utils.findRequiredViewAsType(source, R.id.item_printer, "field 'itemPrinter'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.itemPrinter = null;
    target.title = null;

    this.target = null;
  }
}
