/*
 * ButterKnife binding for RecordDetailFragment: the constructor fills recyclerView and
 * tvRefundorder from the page view and routes clicks on the refund button to onViewClicked.
 * unbind, called from onDestroyView, clears both fields and the listener, and it throws if it is
 * called twice.
 */
package com.bralevex.tcbox.flashdrawer.pay.detail.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bralevex.tcbox.flashdrawer.R;

public class RecordDetailFragment_ViewBinding<T extends RecordDetailFragment> implements Unbinder {
    protected T target;

    private View refundView;

    @UiThread
    public RecordDetailFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        View view = Utils.findRequiredView(source, R.id.tvRefundorder, "field 'tvRefundorder' and method 'onViewClicked'");
        target.tvRefundorder = Utils.castView(view, R.id.tvRefundorder, "field 'tvRefundorder'", TextView.class);
        // The button is kept in refundView so that unbind can still remove its click listener
        // after the target's own field has been nulled.
        refundView = view;
        // DebouncingOnClickListener ignores further clicks until it re-enables itself on the next
        // main-thread pass, so a quick double tap runs onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.recyclerView = null;
        target.tvRefundorder = null;

        refundView.setOnClickListener(null);
        refundView = null;
        this.target = null;
    }
}
