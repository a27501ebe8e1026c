/*
 * Connects a NetBinder.ViewHolder to its views: it finds R.id.tv_warn as a TextView and
 * R.id.view_device_error as a RelativeLayout and assigns them to the holder. unbind nulls both
 * fields and the target.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.tcbox.flashdrawer.R;

public class NetBinder$ViewHolder_ViewBinding<T extends NetBinder.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public NetBinder$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id or wrong view type makes this lookup throw with the quoted field name, so the
    // holder is never left partly bound.
    target.tvWarn = Utils.findRequiredViewAsType(source, R.id.tv_warn, "field 'tvWarn'", TextView.class);
    target.viewDeviceError = Utils.findRequiredViewAsType(source, R.id.view_device_error, "field 'viewDeviceError'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvWarn = null;
    target.viewDeviceError = null;

    this.target = null;
  }
}
