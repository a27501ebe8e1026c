/*
 * Connects a TitleBinder.ViewHolder's tv field to the TextView with id R.id.tv. unbind clears the
 * field and the target; a second unbind throws.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.tcbox.flashdrawer.R;

public class TitleBinder$ViewHolder_ViewBinding<T extends TitleBinder.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public TitleBinder$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Fails at creation, naming field 'tv', if the layout lacks that id as a TextView.
    target.tv = Utils.findRequiredViewAsType(source, R.id.tv, "field 'tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv = null;

    this.target = null;
  }
}
