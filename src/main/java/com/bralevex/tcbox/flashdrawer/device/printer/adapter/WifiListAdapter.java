/*
 * Lists Wi-Fi access points in a RecyclerView, showing each SSID with a signal icon chosen from
 * its signal level, and passes taps to a listener. The list given to setItemList is read directly
 * by getItemCount and onBindViewHolder, so it must be set first. Binding copies the item and its
 * position into the holder. The holder's click handler reports those stored values rather than
 * asking the adapter for the current position.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevex.tcbox.base.device.model.ApInfo;
import com.bralevex.tcbox.flashdrawer.R;

import java.util.List;

public class WifiListAdapter extends RecyclerView.Adapter {
    private List<ApInfo> wifis;
    private OnWifiClickListener wifiClickListener;

    public void setItemList(List<ApInfo> wifiList) {
        wifis = wifiList;
    }

    public void setItemOnClickedListener(OnWifiClickListener listener) {
        // Null becomes the no-op NO_IMPL. Until this is called the field is null and onClick skips
        // the call.
        wifiClickListener = listener == null ? OnWifiClickListener.NO_IMPL : listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi, null);
        return new WifiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WifiViewHolder wifiHolder = (WifiViewHolder) holder;
        wifiHolder.nameView.setText(wifis.get(position).ssid);
        // Stored so onClick can report the item without a lookup; it keeps this value until the
        // holder is bound again.
        wifiHolder.position = position;
        wifiHolder.wifi = wifis.get(position);
        int level = wifis.get(position).signalLevel;
        // The buckets are: 0 to -50 gives icon 03; -51 to -80 gives icon 02 (two branches with the
        // same icon); -81 to -100 gives icon 01; any positive value or any value below -100 gives
        // icon 00. Example: -75 fails the first two tests and lands in the third, so it gets icon
        // 02.
        if (level <= 0 && level >= -50) {
            wifiHolder.levelView.setImageResource(R.drawable.ic_singal_wifi_03);
        } else if (level < -50 && level >= -70) {
            wifiHolder.levelView.setImageResource(R.drawable.ic_singal_wifi_02);
        } else if (level < -70 && level >= -80) {
            wifiHolder.levelView.setImageResource(R.drawable.ic_singal_wifi_02);
        } else if (level < -80 && level >= -100) {
            wifiHolder.levelView.setImageResource(R.drawable.ic_singal_wifi_01);
        } else {
            wifiHolder.levelView.setImageResource(R.drawable.ic_singal_wifi_00);
        }
    }

    @Override
    public int getItemCount() {
        return wifis.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the same position.
        return position;
    }

    public class WifiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        ImageView levelView;
        ApInfo wifi;
        int position;

        public WifiViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.wifi_name);
            levelView = (ImageView) itemView.findViewById(R.id.wifi_level);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (wifiClickListener != null) {
                wifiClickListener.onItemClicked(wifi, position);
            }
        }
    }

    public interface OnWifiClickListener {
        void onItemClicked(ApInfo wifi, int position);

        OnWifiClickListener NO_IMPL = new OnWifiClickListener() {
            @Override
            public void onItemClicked(ApInfo wifi, int position) {

            }
        };
    }
}
