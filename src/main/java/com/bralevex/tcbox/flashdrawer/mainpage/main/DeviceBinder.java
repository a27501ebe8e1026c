/*
 * Adapts DeviceItem entries to a device row. create inflates item_main_device without attaching
 * it, canBindData accepts only DeviceItem objects, and bind hands the item to the holder, which
 * fills in the name, the masked id and a colored status. Row clicks go to the binder's one
 * clickListener, which holders read at click time, so it may be set before or after rows exist.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.holder.BaseItemHolder;
import com.a.a.h;
import com.a.a.b_2;

public class DeviceBinder extends h<DeviceItem, DeviceBinder.ViewHolder> {
    /**
     * Used only to resolve colors for the status text.
     */
    private Context context;

    public DeviceBinder(Context context) {
        this.context = context;
    }

    private DeviceBinder.DeviceClickListener clickListener = null;

    @Override
    public DeviceBinder.ViewHolder create(LayoutInflater inflater, ViewGroup root) {
        return new DeviceBinder.ViewHolder(inflater.inflate(R.layout.item_main_device, root, false));
    }

    @Override
    public void bind(DeviceBinder.ViewHolder holder, DeviceItem item) {
        holder.setDataItem(item);
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof DeviceItem;
    }

    public void setOnClickListener(DeviceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface DeviceClickListener {
        public void onClick(View view, DeviceItem item);
    }

    class ViewHolder extends BaseItemHolder<DeviceItem> {
        @BindView(R.id.device_name)
        TextView deviceName;
        @BindView(R.id.device_id)
        TextView deviceId;
        @BindView(R.id.device_state)
        TextView deviceState;
        @BindView(R.id.iv_right)
        ImageView ivRight;

        public ViewHolder(View itemView) {
            super(itemView);
            // The fields must be bound here, before setDataItem writes to them.
            ButterKnife.bind(this, itemView);
            setOnItemClickListener(new b_2.a_2<DeviceItem>() {
                @Override
                public void onItemClick(View itemView, DeviceItem item) {
                    // With no listener set, a click is ignored.
                    if (clickListener != null) {
                        clickListener.onClick(itemView, item);
                    }
                }
            });
        }

        @Override
        public void setDataItem(DeviceItem item) {
            // Local devices get a suffix after the name and remote ones show the name alone; the
            // id line uses getHideId rather than a raw id.
            deviceName.setText(item.getInfo().name + (item.getInfo().isRemoteDevice() ? "" : " (本地)"));
            deviceId.setText("机身编码：" + item.getInfo().getHideId());
            // getStatus() must be non-null because equals is called on it. Only the exact online
            // string gets the remark color, and every other status uses the accent color.
            if (item.getStatus().equals("设备在线")) {
                deviceState.setText(item.getStatus());
                deviceState.setTextColor(context.getResources().getColor(R.color.color_text_remark));
            } else {
                deviceState.setText(item.getStatus());
                deviceState.setTextColor(context.getResources().getColor(R.color.colorAccent));
            }
        }
    }
}
