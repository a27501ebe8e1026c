/*
 * Renders MainItem rows for the home screen list. create inflates R.layout.item_main into a
 * ViewHolder, and bind hands the item to the holder, which shows the item's image resource and
 * title. canBindData accepts only MainItem instances. Clicks reach the holder's onItemClick and
 * are forwarded to the listener set through setOnClickListener.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.mainpage.MainItem;
import com.bralevex.tcbox.flashdrawer.widget.holder.BaseItemHolder;

/**
 * 主页功能条目列表容器
 */
public class MainBinder extends com.a.a.h<MainItem, MainBinder.ViewHolder> {

    /**
     * Read at click time, not captured by holders, so a listener set after rows exist still
     * receives their clicks; while null, clicks are dropped.
     */
    private OnItemClickListener listener = null;

    public MainBinder(com.a.a.b.c decoration) {
        super(decoration);
    }

    public MainBinder() {
    }

    @Override
    public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        // Passing parent with attachToRoot false gives the row the parent's layout params without
        // adding it to the parent.
        View view = inflater.inflate(R.layout.item_main, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void bind(ViewHolder holder, MainItem item) {
        holder.setDataItem(item);
    }

    @Override
    public boolean canBindData(Object item) {
        // A null item fails the instanceof test, so it is never claimed by this binder.
        return item instanceof MainItem;
    }

    public interface OnItemClickListener {
        void onClick(View view, MainItem item);
    }

    public void setOnClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class ViewHolder extends BaseItemHolder<MainItem> implements com.a.a.b_2.a_2<MainItem> {

        @BindView(R.id.item_printer)
        ImageView itemPrinter;

        @BindView(R.id.item_tv)
        TextView itemTv;

        public ViewHolder(View itemView) {
            super(itemView);
            // Must run before setDataItem, since that method dereferences itemPrinter and itemTv,
            // which stay null until this fills them.
            ButterKnife.bind(this, itemView);
            a(this);
        }

        @Override
        public void setDataItem(MainItem item) {
            // getImage is passed as a drawable resource id, so it must name a valid resource.
            itemPrinter.setImageResource(item.getImage());
            itemTv.setText(item.getTitle());
        }

        @Override
        public void onItemClick(View view, MainItem item) {
            if (listener != null) {
                listener.onClick(view, item);
            }
        }
    }
}
