/*
 * Connects a MainPageII's makeInvoice and scan fields to the views with those ids under source,
 * and sends clicks on both to the target's onCilck. Both listeners are butterknife
 * DebouncingOnClickListener instances, so the same method handles either view. unbind undoes this
 * in reverse: it clears the fields, detaches the listeners and drops the target.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.page;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bralevex.tcbox.flashdrawer.R;

public class MainPageII_ViewBinding<T extends MainPageII> implements Unbinder {
  protected T target;

  private View makeInvoiceView;

  private View scanView;

  @UiThread
  public MainPageII_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the quoted text names the field and method
    // in that error.
    view = Utils.findRequiredView(source, R.id.make_invoice, "field 'makeInvoice' and method 'onCilck'");
    target.makeInvoice = Utils.castView(view, R.id.make_invoice, "field 'makeInvoice'", LinearLayout.class);
    // The view is kept so that unbind can remove its listener later.
    makeInvoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCilck(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.scan, "field 'scan' and method 'onCilck'");
    target.scan = Utils.castView(view, R.id.scan, "field 'scan'", LinearLayout.class);
    scanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCilck(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.makeInvoice = null;
    target.scan = null;

    // Detaching the listeners stops the views from holding a reference to the target after
    // unbinding.
    makeInvoiceView.setOnClickListener(null);
    makeInvoiceView = null;
    scanView.setOnClickListener(null);
    scanView = null;

    this.target = null;
  }
}
