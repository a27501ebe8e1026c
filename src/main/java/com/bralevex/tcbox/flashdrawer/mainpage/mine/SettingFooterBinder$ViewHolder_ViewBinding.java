/*
 * Binds the single text view of a footer row to the holder's field and clears it on unbind. A
 * missing id or a wrong view type throws during binding, and a second unbind throws because the
 * target has already been cleared.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.tcbox.flashdrawer.R;

public class SettingFooterBinder$ViewHolder_ViewBinding<T extends SettingFooterBinder.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SettingFooterBinder$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.text = null;

    this.target = null;
  }
}
