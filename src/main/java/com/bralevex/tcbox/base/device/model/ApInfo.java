/*
 * Plain record of one scanned Wi-Fi access point, with band checks based on its frequency field.
 */
package com.bralevex.tcbox.base.device.model;

public class ApInfo {
    public String bssid = "";
    public String ssid = "";
    public String psk = "";
    public int pskType = 0;
    /**
     * Starts at -120 so that an access point that was never measured ranks as the weakest signal.
     */
    public int signalLevel = -120;
    public int frequency = 0;
    public String capabilities = "";

    /**
     * Both bounds are exclusive, so 2412 passes but 2400 and 2500 do not; the default frequency of
     * 0 is in neither band.
     */
    public boolean is24GHz() {
        return frequency > 2400 && frequency < 2500;
    }

    public boolean is5GHz() {
        // TODO: We should check band limit to make accurate results.
        return frequency > 4900 && frequency < 5900;
    }

    @Override
    public String toString() {
        return "ApInfo{" +
                ", ssid='" + ssid + '\'' +
                '}';
    }
}
