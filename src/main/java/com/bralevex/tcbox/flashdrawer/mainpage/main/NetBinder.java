/*
 * Renders NetItem warning rows. create inflates R.layout.item_net, and bind writes the item's
 * status text into tvWarn. canBindData claims only NetItem instances. Each holder forwards clicks,
 * through an anonymous handler, to the listener currently held in the binder.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.holder.BaseItemHolder;

/**
 * 设备连接警告列表容器
 */

public class NetBinder extends com.a.a.h<NetItem, NetBinder.ViewHolder> {

    /**
     * Looked up on every click by the holders' handlers, so replacing or clearing it takes effect
     * for existing rows; null means clicks do nothing.
     */
    private OnNetItemClickListener listener = null;

    @Override
    public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_net, parent, false));
    }

    @Override
    public void bind(ViewHolder holder, NetItem item) {
        holder.setDataItem(item);
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof NetItem;
    }

    class ViewHolder extends BaseItemHolder<NetItem> {
        @BindView(R.id.tv_warn)
        TextView tvWarn;

        @BindView(R.id.view_device_error)
        RelativeLayout viewDeviceError;

        public ViewHolder(View view) {
            super(view);
            // Fills tvWarn and viewDeviceError; setDataItem relies on tvWarn being set here first.
            ButterKnife.bind(this, view);
            a(new com.a.a.b_2.a_2<NetItem>() {
                @Override
                public void onItemClick(View view, NetItem item) {
                    if (listener != null) {
                        listener.onClick(view, item);
                    }
                }
            });
        }

        @Override
        public void setDataItem(NetItem item) {
            // Only the warning text changes per item; the rest of the row comes from the layout.
            tvWarn.setText(item.getStatus());
        }
    }

    public interface OnNetItemClickListener {
        void onClick(View view, NetItem item);
    }

    public void setOnClickListener(OnNetItemClickListener listener) {
        this.listener = listener;
    }
}
