/*
 * Plain holder for one connectivity snapshot, with boolean views of its type code and a callback
 * interface for handing new snapshots to listeners.
 */
package com.bralevex.tcbox.base.network;

public class NetworkState {
    public boolean isConnected = false;
    /**
     * Any networkType other than 0 or 1 reports neither mobile nor Wi-Fi.
     */
    public int networkType = 0;     // 0 : mobile, 1 : Wifi

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isMobile() {
        return (networkType == 0);
    }

    public boolean isWifi() {
        return (networkType == 1);
    }

    @Override

    public String toString() {
        return "NetworkState{" +
                "isConnected=" + isConnected +
                ", networkType=" + networkType +
                ", isMobile=" + isMobile() +
                ", isWifi=" + isWifi() +
                '}';
    }

    public interface NetworkStateListener {
        void onNetworkChanged(NetworkState state);
    }
}
