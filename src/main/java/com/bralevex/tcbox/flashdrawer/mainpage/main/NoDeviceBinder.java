/*
 * Renders the no-device row from R.layout.item_no_device. The row shows no item data, so
 * setDataItem has nothing to do. canBindData claims only NoDeviceItem instances. Clicks go through
 * an anonymous handler to the listener stored in the binder.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.holder.BaseItemHolder;

/**
 * 设备连接警告列表容器
 *
 */

public class NoDeviceBinder extends com.a.a.h<NoDeviceItem, NoDeviceBinder.NoDeviceViewHolder> {

    /**
     * Checked at each click, so setting it later still applies to holders already created; while
     * null, clicks are ignored.
     */
    private OnNoDeviceClickListener listener = null;

    @Override
    public NoDeviceViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new NoDeviceViewHolder(inflater.inflate(R.layout.item_no_device, parent, false));
    }

    @Override
    public void bind(NoDeviceViewHolder holder, NoDeviceItem item) {
        holder.setDataItem(item);
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof NoDeviceItem;
    }

    class NoDeviceViewHolder extends BaseItemHolder<NoDeviceItem> {

        public NoDeviceViewHolder(View view) {
            // No view fields are declared, so no view binding step is needed before use.
            super(view);
            a(new com.a.a.b_2.a_2<NoDeviceItem>() {
                @Override
                public void onItemClick(View view, NoDeviceItem item) {
                    if (listener != null) {
                        listener.onClick(view, item);
                    }
                }
            });
        }

        @Override
        public void setDataItem(NoDeviceItem item) {

        }
    }

    public interface OnNoDeviceClickListener {
        void onClick(View view, NoDeviceItem item);
    }

    public void setOnClickListener(OnNoDeviceClickListener listener) {
        this.listener = listener;
    }
}
