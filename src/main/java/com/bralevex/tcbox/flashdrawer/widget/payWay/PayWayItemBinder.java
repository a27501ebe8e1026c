/*
 * Builds and fills the rows of the payment-option list. create inflates a row and wraps it in a
 * holder, bind shows a MainItem's title, icon and selected state, and canBindData limits the
 * binder to MainItem data. Each holder handles its own row clicks: it first calls its own a(),
 * then passes the view and item to this binder's listener, if one is set.
 */
package com.bralevex.tcbox.flashdrawer.widget.payWay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.a.a.h;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.mainpage.MainItem;

public class PayWayItemBinder extends h<MainItem, PayWayItemBinder.ViewHolder> {

    /**
     * Read at click time, so a listener set after holders exist still receives their clicks. While
     * it is null, clicks are only handled inside the holder.
     */
    private OnItemClickListener listener = null;

    public PayWayItemBinder() {
    }

    public PayWayItemBinder(com.a.a.b.c provider) {
        super(provider);
    }

    @Override
    public ViewHolder create(LayoutInflater inflater, ViewGroup viewGroup) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // without adding it to the parent.
        return new ViewHolder(inflater.inflate(R.layout.item_pay_way, viewGroup, false));
    }

    @Override
    public void bind(ViewHolder viewHolder, MainItem item) {
        // The checked state comes from the holder's own isItemSelected, not from the item.
        viewHolder.setItem(item, viewHolder.isItemSelected());
    }

    @Override
    public boolean canBindData(Object dataItem) {
        return dataItem instanceof MainItem;
    }


    class ViewHolder extends com.a.a.b_2<MainItem> {
        @BindView(R.id.item_printer)
        ImageView itemPrinter;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.btnSelet)
        RadioButton btnSelet;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            a(new com.a.a.b_2.a_2<MainItem>() {
                @Override
                public void onItemClick(View view, final MainItem item) {
                    // Runs before the outside listener is called.
                    ViewHolder.this.a();

                    if (listener != null) {
                        listener.onItemClick(view, item);
                    }
                }
            });
        }

        public void setItem(final MainItem item, boolean isSelected) {
            title.setText(item.getTitle());
            itemPrinter.setImageResource(item.getImage());
            // Disabled so the radio button only mirrors the selection passed in; taps reach the
            // row's click handler instead.
            btnSelet.setEnabled(false);
            btnSelet.setChecked(isSelected);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, MainItem item);
    }
}
