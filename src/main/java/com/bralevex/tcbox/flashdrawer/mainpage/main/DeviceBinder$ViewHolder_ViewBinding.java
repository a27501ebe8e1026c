/*
 * Wires a DeviceBinder.ViewHolder to its row layout: the constructor looks up four required views
 * by id in the source view and stores each, as a TextView or ImageView, into the holder's fields.
 * unbind later sets those same fields to null and drops its own reference to the holder.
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

public class DeviceBinder$ViewHolder_ViewBinding<T extends DeviceBinder.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public DeviceBinder$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", TextView.class);
    target.deviceId = Utils.findRequiredViewAsType(source, R.id.device_id, "field 'deviceId'", TextView.class);
    target.deviceState = Utils.findRequiredViewAsType(source, R.id.device_state, "field 'deviceState'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.deviceName = null;
    target.deviceId = null;
    target.deviceState = null;
    target.ivRight = null;

    this.target = null;
  }
}
