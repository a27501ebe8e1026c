package com.bralevex.tcbox.flashdrawer.pay.cashier.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.ui.widget.ClearEditText;

/**
 * Connects ScanPayFragment's annotated fields to layout views. The constructor looks up each view
 * by id, failing if a required view is missing. Its click listeners forward to btnToPay and
 * tvSelet. unbind() nulls the fields, detaches the listeners and marks the binding cleared, so a
 * second call throws. ScanPayFragment calls it from onDestroyView.
 */
public class ScanPayFragment_ViewBinding<T extends ScanPayFragment> implements Unbinder {
    protected T target;

    /**
     * These clickable views are kept so unbind can remove their listeners.
     */
    private View toPayView;
    private View tvSeleteView;

    @UiThread
    public ScanPayFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", ClearEditText.class);
        View toPayView = Utils.findRequiredView(source, R.id.to_pay, "field 'toPay' and method 'btnToPay'");
        target.toPay = Utils.castView(toPayView, R.id.to_pay, "field 'toPay'", Button.class);
        this.toPayView = toPayView;
        // Repeated rapid taps are suppressed by the debouncing listener, so a single scan launch
        // results per tap burst.
        toPayView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.btnToPay();
            }
        });
        target.tvSeleted = Utils.findRequiredViewAsType(source, R.id.tv_seleted, "field 'tvSeleted'", TextView.class);
        View tvSeleteView = Utils.findRequiredView(source, R.id.tv_selet, "field 'tvSelet' and method 'tvSelet'");
        target.tvSelet = Utils.castView(tvSeleteView, R.id.tv_selet, "field 'tvSelet'", TextView.class);
        this.tvSeleteView = tvSeleteView;
        tvSeleteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.tvSelet();
            }
        });

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;

        if (target == null) {
            // Guards against a second unbind after the target was already released.
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.amount = null;
        target.toPay = null;
        target.tvSeleted = null;
        target.tvSelet = null;
        target.toolbar = null;
        target.recyclerView = null;

        toPayView.setOnClickListener(null);
        toPayView = null;
        tvSeleteView.setOnClickListener(null);
        tvSeleteView = null;

        // Nulling the target is what makes a later unbind throw.
        this.target = null;
    }
}
