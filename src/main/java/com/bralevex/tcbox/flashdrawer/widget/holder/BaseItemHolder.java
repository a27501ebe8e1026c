/*
 * Abstract generic holder that passes its item view to the superclass and leaves filling the view
 * from one T to setDataItem.
 */
package com.bralevex.tcbox.flashdrawer.widget.holder;

import android.view.View;

import com.a.a.b_2;

public abstract class BaseItemHolder<T> extends b_2<T> {

    /**
     * Initialize ViewHolder for Item
     */
    public BaseItemHolder(View itemView) {
        super(itemView);
    }

    public abstract void setDataItem(T item);

}
