/*
 * Connects a record row's four TextViews to the holder's fields by id, and clears them again on
 * unbind. Each lookup is required, so a layout lacking one of these ids fails here, and the quoted
 * field name appears in the error.
 */
package com.bralevex.tcbox.flashdrawer.pay.records.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.tcbox.flashdrawer.R;

public class RecordsItemBinder$ViewHolder_ViewBinding<T extends RecordsItemBinder.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public RecordsItemBinder$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.completedTime = Utils.findRequiredViewAsType(source, R.id.completedTime, "field 'completedTime'", TextView.class);
    target.money = Utils.findRequiredViewAsType(source, R.id.money, "field 'money'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind works only once. target is nulled at the end, so a second call reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.completedTime = null;
    target.money = null;
    target.status = null;

    this.target = null;
  }
}
