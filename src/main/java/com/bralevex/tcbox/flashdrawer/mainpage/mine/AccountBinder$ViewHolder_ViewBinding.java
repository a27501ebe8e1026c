/*
 * Looks up the five views of an account row inside the given root view and stores them in the
 * holder's fields, then clears them again on unbind. The constructor must run before any of those
 * fields are read. The stored target shows whether the bindings are still live, so unbind may be
 * called only once per instance.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.tcbox.flashdrawer.R;

public class AccountBinder$ViewHolder_ViewBinding<T extends AccountBinder.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public AccountBinder$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the quoted field if the id is absent or the view has
    // another type, so the layout must contain all five ids.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.nameFiled, "field 'name'", TextView.class);
    target.account = Utils.findRequiredViewAsType(source, R.id.accountField, "field 'account'", TextView.class);
    target.tips = Utils.findRequiredViewAsType(source, R.id.tipsField, "field 'tips'", TextView.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.rl_footer, "field 'footer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;
    target.name = null;
    target.account = null;
    target.tips = null;
    target.footer = null;

    this.target = null;
  }
}
