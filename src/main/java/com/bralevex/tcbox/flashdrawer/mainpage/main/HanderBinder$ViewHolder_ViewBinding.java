/*
 * Binds the two header buttons of a HanderBinder.ViewHolder: each is looked up by id, cast to
 * LinearLayout, stored in the holder, and given a click listener that forwards to the holder's
 * onViewClicked. The raw views are also kept in fields so that unbind can detach those listeners
 * after clearing the holder's fields.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bralevex.tcbox.flashdrawer.R;

public class HanderBinder$ViewHolder_ViewBinding<T extends HanderBinder.ViewHolder> implements Unbinder {
  protected T target;

  private View makeInvoiceView;

  private View scanView;

  @UiThread
  public HanderBinder$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.make_invoice, "field 'makeInvoice' and method 'onViewClicked'");
    target.makeInvoice = Utils.castView(view, R.id.make_invoice, "field 'makeInvoice'", LinearLayout.class);
    makeInvoiceView = view;
    // DebouncingOnClickListener drops further clicks until the main thread has handled the first
    // one, so a rapid double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.scan, "field 'scan' and method 'onViewClicked'");
    target.scan = Utils.castView(view, R.id.scan, "field 'scan'", LinearLayout.class);
    scanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, because target is cleared at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.makeInvoice = null;
    target.scan = null;

    makeInvoiceView.setOnClickListener(null);
    makeInvoiceView = null;
    scanView.setOnClickListener(null);
    scanView = null;

    this.target = null;
  }
}
