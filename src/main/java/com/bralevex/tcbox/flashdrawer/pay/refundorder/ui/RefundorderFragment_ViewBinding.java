/*
 * Connects the refund-order fragment's scan button, date field and list to their ids. Clicks on
 * the first two are routed to onViewClicked and onStarttimeClicked. The binding keeps its own
 * references to those two views, so unbind can remove their listeners after the fragment's fields
 * are nulled.
 */
package com.bralevex.tcbox.flashdrawer.pay.refundorder.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bralevex.tcbox.flashdrawer.R;

public class RefundorderFragment_ViewBinding<T extends RefundorderFragment> implements Unbinder {
  protected T target;

  private View scanView;

  private View starttimeView;

  @UiThread
  public RefundorderFragment_ViewBinding(T target, View source) {
    this.target = target;

    View view;
    // The view is looked up as a plain View first, so one reference serves both the typed field
    // and the click listener. If the id is missing, the description names both uses.
    view = Utils.findRequiredView(source, R.id.scan, "field 'scan' and method 'onViewClicked'");
    target.scan = Utils.castView(view, R.id.scan, "field 'scan'", FloatingActionButton.class);
    scanView = view;
    // ButterKnife's debouncing listener can drop a repeat tap that comes too quickly after the
    // first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.starttime, "field 'starttime' and method 'onStarttimeClicked'");
    target.starttime = Utils.castView(view, R.id.starttime, "field 'starttime'", AutoCompleteTextView.class);
    starttimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStarttimeClicked();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind, since target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.scan = null;
    target.starttime = null;
    target.recyclerView = null;

    scanView.setOnClickListener(null);
    scanView = null;
    starttimeView.setOnClickListener(null);
    starttimeView = null;

    this.target = null;
  }
}
