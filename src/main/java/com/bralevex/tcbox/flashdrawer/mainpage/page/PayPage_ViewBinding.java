/*
 * Looks up PayPage's recyclerView by id in the source view and assigns it, failing if the view is
 * missing or not a RecyclerView. unbind clears that field and the target, and a second unbind
 * throws.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.page;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.tcbox.flashdrawer.R;

public class PayPage_ViewBinding<T extends PayPage> implements Unbinder {
  protected T target;

  @UiThread
  public PayPage_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The fragment loses its RecyclerView reference here, so any use after unbinding sees null.
    target.recyclerView = null;

    this.target = null;
  }
}
