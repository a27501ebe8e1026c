package com.bralevex.tcbox.base.device.model;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Joins the phone to a Wi-Fi access point and tells which one it is on and its gateway.
 */
public class WifiApConnector {
    private final WifiManager wifiManager;
    private volatile boolean cancelled;

    public WifiApConnector(Context context) {
        wifiManager = context == null ? null
                : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isConnected(String ssid) {
        if (wifiManager == null || ssid == null || ssid.isEmpty()) return false;
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && ssid.equals(unquote(info.getSSID()));
    }

    /**
     * Gateway of the joined network as dotted text, e.g. "192.168.4.1"; "" when unknown.
     */
    public String getGatewayIp() {
        DhcpInfo dhcp = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if (dhcp == null || dhcp.gateway == 0) return "";
        int g = dhcp.gateway;
        return (g & 0xFF) + "." + ((g >> 8) & 0xFF) + "." + ((g >> 16) & 0xFF) + "." + ((g >>> 24) & 0xFF);
    }

    /**
     * Joins the access point (open or WPA-PSK with ap.psk) and waits up to the given seconds for
     * the phone to be on it. cancelConnect() ends the wait with false.
     */
    public boolean connectAndWaiting(ApInfo ap, int seconds) {
        if (wifiManager == null) return false;
        cancelled = false;
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ap.ssid + "\"";
        if (WifiApSettings.getPskType(ap.capabilities) == WifiApSettings.PSK_NONE) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + ap.psk + "\"";
        }
        int id = wifiManager.addNetwork(config);
        if (id < 0 || !wifiManager.enableNetwork(id, true)) return false;
        for (int i = 0; i <= seconds && !cancelled; i++) {
            if (isConnected(ap.ssid)) return true;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public void cancelConnect() {
        cancelled = true;
    }

    /**
     * The access point the phone is on, with what the last scan knows of it; null when on none.
     */
    public ApInfo getCurrentAp() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null ? null : unquote(info.getSSID());
        if (ssid == null || ssid.isEmpty() || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) return null;
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult r : results) {
                if (ssid.equals(r.SSID)) return WifiApScanner.toApInfo(r);
            }
        }
        ApInfo ap = new ApInfo();
        ap.ssid = ssid;
        ap.bssid = info.getBSSID() == null ? "" : info.getBSSID();
        ap.signalLevel = info.getRssi();
        ap.frequency = info.getFrequency();
        return ap;
    }

    private static String unquote(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
