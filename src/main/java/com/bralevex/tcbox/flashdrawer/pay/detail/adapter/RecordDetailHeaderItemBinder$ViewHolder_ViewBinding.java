/*
 * ButterKnife binding for RecordDetailHeaderItemBinder.ViewHolder: the constructor fills the
 * holder's fieldName and fieldValue from the inflated row, and unbind clears them again. The
 * ButterKnife.bind call in the holder's constructor creates it.
 */
package com.bralevex.tcbox.flashdrawer.pay.detail.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.tcbox.flashdrawer.R;

public class RecordDetailHeaderItemBinder$ViewHolder_ViewBinding<T extends RecordDetailHeaderItemBinder.ViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public RecordDetailHeaderItemBinder$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.fieldName = Utils.findRequiredViewAsType(source, R.id.fieldName, "field 'fieldName'", TextView.class);
        target.fieldValue = Utils.findRequiredViewAsType(source, R.id.fieldValue, "field 'fieldValue'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws, so each binding can be unbound
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.fieldName = null;
        target.fieldValue = null;

        this.target = null;
    }
}
