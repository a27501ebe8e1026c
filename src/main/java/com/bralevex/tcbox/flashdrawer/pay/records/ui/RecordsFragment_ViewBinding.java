/*
 * Looks up the fragment's recyclerView by id when bound and nulls it on unbind. The lookup is
 * required, so the bound layout must contain the recyclerView id. A second unbind throws.
 */
package com.bralevex.tcbox.flashdrawer.pay.records.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.tcbox.flashdrawer.R;

public class RecordsFragment_ViewBinding<T extends RecordsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public RecordsFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    this.target = null;
  }
}
