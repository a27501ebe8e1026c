/*
 * Shows a list of DeviceInfo entries in a RecyclerView and passes taps to a listener. setList
 * supplies the backing list and setItemOnClickedListener supplies the listener. The list must be
 * set before the view asks for the item count, because getItemCount reads it directly. Each row is
 * filled by the inner holder, which shows the name, a state text, the hidden id and a title that
 * depends on whether the device is configured. The holder reports a click with the device, its
 * position and its configured flag.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.flashdrawer.R;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied, so changes to the caller's list show up only after the
     * adapter is notified.
     */
    private List<DeviceInfo> devices;
    private OnDeviceClickListener itemClickListener;

    public void setList(List<DeviceInfo> deviceList) {
        devices = deviceList;
    }

    public void setItemOnClickedListener(OnDeviceClickListener listener) {
        // A null listener is replaced by the no-op NO_IMPL, so after this call onClick never sees
        // null. Until the first call the field is null and clicks are dropped.
        itemClickListener = listener == null ? OnDeviceClickListener.NO_IMPL : listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, null);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
        deviceHolder.setDevice(devices.get(position));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView reuses a
        // holder only for the same position.
        return position;
    }

    private class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView stateView;
        TextView idView;
        TextView codeView;
        LinearLayout stateLayout;
        final String configTitle;
        final String nonConfigTitle;

        DeviceViewHolder(View view) {
            super(view);

            configTitle = view.getResources().getString(R.string.config_device_title);
            nonConfigTitle = view.getResources().getString(R.string.non_config_device_title);

            nameView = (TextView) view.findViewById(R.id.device_name);
            stateView = (TextView) view.findViewById(R.id.device_state);
            idView = (TextView) view.findViewById(R.id.device_id);
            codeView = (TextView) view.findViewById(R.id.tv_code);
            stateLayout = (LinearLayout) view.findViewById(R.id.state_layout);
            view.setOnClickListener(this);
        }

        /**
         * A configured device shows its name and model, plus the local marker 本地 when it is not
         * remote. Its state reads 已配置 when bound; otherwise it reads 未绑定 for remote devices and
         * 已配置 for local ones. An unconfigured device gets no marker and always shows 未配置. Example:
         * a remote, unbound device named A with model CT200 shows "A CT200" with the state 未绑定.
         */
        public void setDevice(DeviceInfo device) {
            StringBuilder stringBuilder = new StringBuilder();
            if (device.isConfigured()) {
                stringBuilder.append(device.name).append(" ").append(device.model);
                stringBuilder.append(device.isRemoteDevice() ? "" : " (本地)");
                nameView.setText(stringBuilder.toString());
                // Empties the builder so it can be reused for the state text.
                stringBuilder.delete(0, stringBuilder.length());
                if (device.isBinding) {
                    stringBuilder.append("已配置");
                } else {
                    stringBuilder.append(device.isRemoteDevice() ? "未绑定" : "已配置");
                }
                stateView.setText(stringBuilder.toString());
                codeView.setText(configTitle);
                idView.setText(device.getHideId());
            } else {
                stringBuilder.append(device.name).append(" ").append(device.model);
                nameView.setText(stringBuilder.toString());
                stateView.setText("未配置");
                idView.setText(device.getHideId());
                codeView.setText(nonConfigTitle);
            }
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener == null) {
                return;
            }
            // NO_POSITION comes back while the row is removed or the data is changing, so the
            // click is ignored rather than indexing the list with -1.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            DeviceInfo device = devices.get(position);
            itemClickListener.onItemClicked(device, position, device.isConfigured());
        }
    }

    public interface OnDeviceClickListener {
        void onItemClicked(DeviceInfo device, int position, boolean isConfigured);

        /**
         * Used by setItemOnClickedListener in place of null; it ignores every click.
         */
        OnDeviceClickListener NO_IMPL = new OnDeviceClickListener() {
            @Override
            public void onItemClicked(DeviceInfo device, int position, boolean isConfigured) {
            }
        };
    }
}
