/*
 * Connects a PayWayItemBinder.ViewHolder's three view fields to views in its row layout, and
 * releases them again. The constructor looks up each id and assigns the result; unbind clears the
 * fields and forgets the target.
 */
package com.bralevex.tcbox.flashdrawer.widget.payWay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.tcbox.flashdrawer.R;

public class PayWayItemBinder$ViewHolder_ViewBinding<T extends PayWayItemBinder.ViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public PayWayItemBinder$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the row or names a view of
        // another type. A layout change therefore fails here, at bind time, rather than later.
        target.itemPrinter = Utils.findRequiredViewAsType(source, R.id.item_printer, "field 'itemPrinter'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.btnSelet = Utils.findRequiredViewAsType(source, R.id.btnSelet, "field 'btnSelet'", RadioButton.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call ends here, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.itemPrinter = null;
        target.title = null;
        target.btnSelet = null;

        this.target = null;
    }
}
