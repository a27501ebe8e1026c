package com.bralevex.tcbox.base.device.model;

/**
 * Access point part of a device's network setup: what the device joins and how it sees it.
 */
public class WifiApSettings {
    public static final int PSK_NONE = 0;
    public static final int PSK_WEP = 1;
    public static final int PSK_WPA = 2;

    private String ssid = "";
    private String bssid = "";
    private String psk = "";
    private int pskType = PSK_NONE;
    private int signal;
    private int rssi;
    private int speed;

    /**
     * Key type from a scan's capabilities text, e.g. "[WPA2-PSK-CCMP][ESS]" gives PSK_WPA.
     */
    public static int getPskType(String capabilities) {
        if (capabilities == null) return PSK_NONE;
        if (capabilities.contains("WPA")) return PSK_WPA;
        if (capabilities.contains("WEP")) return PSK_WEP;
        return PSK_NONE;
    }

    public String getPskTypeName() {
        switch (pskType) {
            case PSK_WEP: return "WEP";
            case PSK_WPA: return "WPA/WPA2 PSK";
            default: return "无";
        }
    }

    /**
     * Signal in dBm: -50 and above is strong, down to -70 medium, below that weak.
     */
    public String getStrengthName() {
        if (signal >= -50) return "强";
        if (signal >= -70) return "中";
        return "弱";
    }

    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }
    public String getBssid() { return bssid; }
    public void setBssid(String bssid) { this.bssid = bssid; }
    public String getPsk() { return psk; }
    public void setPsk(String psk) { this.psk = psk; }
    public int getPskType() { return pskType; }
    public void setPskType(int pskType) { this.pskType = pskType; }
    public int getSignal() { return signal; }
    public void setSignal(int signal) { this.signal = signal; }
    public void setRssi(int rssi) { this.rssi = rssi; }
    public int getSpeed() { return speed; }
    public void setSpeed(int speed) { this.speed = speed; }
}
