/*
 * Holds what is known about one device, such as its address, identity, model, versions and
 * connection state. parseDeviceInfo builds it from a comma-separated key:value announcement
 * received from an IP. Name and model are derived from the prefix and length of the id, and
 * isValid, isConfigured and isNonConfigured classify the record by which fields are filled.
 * Equality covers only connectType, name, id, kpddm and model, so isSameDevice adds a host check
 * on top.
 */
package com.bralevex.tcbox.base.device.model;

import android.text.TextUtils;

public class DeviceInfo {
    /**
     * Values for connectType; of these, only LAN and REMOTE are tested by methods here.
     */
    public static final int LAN = 0;
    public static final int REMOTE = 1;
    public static final int PSAM = 2;
    public static final int BLE = 3;

    // ip address of this device
    public String host = "";
    // access path
    public String path = "";
    // device name
    public String name = "";
    // device id
    public String id = "";
    // device model, derived from the leading characters of 'id'
    public String model = "";
    // brand
    public String brand = "";
    // color
    public String color = "";
    // ssid of this ap
    public String ssid = "";

    // mac address of wlan
    public String mac = "";
    // system version
    public String sver = "";
    // hardware version
    public String hver = "";

    // connection type
    public int connectType = LAN;
    // flag of has binding
    public boolean isBinding = false;
    // flag of has connected
    public boolean isConnected = false;

    public String kpddm = "";
    public String nsrsbh = "";
    /**
     * Set by parseDeviceInfo from the SYSTYPE entry, and true only when that value is RC.
     */
    public boolean debuggable = false;

    public DeviceInfo() {
    }

    public DeviceInfo(String host, String name, String id, String model,
                      String ssid) {
        this.host = host;
        this.name = name;
        this.id = id;
        this.model = model;
        this.ssid = ssid;
    }

    /**
     * Check device info is or isn't valid. That is, require some field isn't empty.
     * <p/>
     *
     * @return Returns true if device info is valid, false otherwise.
     */
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so a field set to null also makes the record
        // invalid.
        return !TextUtils.isEmpty(id)
                && !TextUtils.isEmpty(model)
                && !TextUtils.isEmpty(name);
    }

    public boolean isConfigured() {
        // Length 15 matches the A-prefixed ids that parseDeviceInfo recognises; this form also
        // needs a host.
        return isValid() && id.length() == 15 && !TextUtils.isEmpty(host);
    }

    public boolean isNonConfigured() {
        // The 6-character id form must come with an ssid instead of a host.
        return isValid() && id.length() == 6 && !TextUtils.isEmpty(ssid);
    }

    public boolean isRemoteDevice() {
        return connectType == REMOTE;
    }

    public boolean isLanDevice() {
        return connectType == LAN;
    }

    public String getHideId() {
        return getHideId(id);
    }

    /**
     * Null ids and ids of at most 8 characters are returned unchanged; longer ones keep 4
     * characters at each end around 7 asterisks, so A20100000000001 becomes A201*******0001.
     */
    public static String getHideId(String id) {
        if (id == null || id.length() <= 8) {
            return id;
        }

        return id.substring(0, 4) + "*******" + id.substring(id.length() - 4, id.length());
    }

    public DeviceInfo copy() {
        // The copy gets exactly the fields that replace assigns, so any field added to the class
        // must also be assigned there to reach copies.
        return new DeviceInfo().replace(this);
    }

    public DeviceInfo replace(DeviceInfo di) {
        // A null source leaves this instance unchanged; the method returns this so calls can be
        // chained.
        if (di == null) return this;
        this.host = di.host;
        this.path = di.path;
        this.name = di.name;
        this.id = di.id;
        this.model = di.model;
        this.ssid = di.ssid;
        this.mac = di.mac;
        this.path = di.path;
        this.isBinding = di.isBinding;
        this.isConnected = di.isConnected;
        this.kpddm = di.kpddm;
        this.nsrsbh = di.nsrsbh;
        this.sver = di.sver;
        this.hver = di.hver;
        this.debuggable = di.debuggable;
        this.connectType = di.connectType;
        this.hver = di.hver;
        this.sver = di.sver;
        return this;
    }

    public boolean isSameDevice(DeviceInfo another) {
        // equals ignores host, so host is compared here as well; when equals is true, another is
        // non-null and its host can be read.
        if (!this.equals(another)) {
            return false;
        }

        if (host != null) {
            return host.equals(another.host);
        }

        return another.host == null;
    }

    public String getJsBh() {
        // Joins nsrsbh and kpddm with ~~ and skips empty or null parts: X and Y give X~~Y, only Y
        // gives ~~Y, and neither gives an empty string.
        StringBuilder builder = new StringBuilder();
        if (nsrsbh != null && !nsrsbh.isEmpty()) {
            builder.append(nsrsbh);
        }

        if (kpddm != null && !kpddm.isEmpty()) {
            builder.append("~~");
            builder.append(kpddm);
        }

        return builder.toString();
    }

    // Note: only check name, id, kpddm, model and connectType.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceInfo)) return false;

        DeviceInfo that = (DeviceInfo) o;

        if (connectType != that.connectType) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (kpddm != null ? !kpddm.equals(that.kpddm) : that.kpddm != null) return false;
        return !(model != null ? !model.equals(that.model) : that.model != null);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (kpddm != null ? kpddm.hashCode() : 0);
        result = 31 * result + (model != null ? model.hashCode() : 0);
        result = 31 * result + connectType;
        return result;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "host='" + host + '\'' +
                ", name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", model='" + model + '\'' +
                ", connectType='" + connectType + '\'' +
                '}';
    }

    public static DeviceInfo parseDeviceInfo(String ip, String text) {
        // text must not be null; split drops trailing empty entries, so "DEVID:X," yields one
        // entry and returns null.
        String[] keyValues = text.split(",");

        // Text must include 2 entries at least.
        if (keyValues.length < 2) {
            return null;
        }

        DeviceInfo info = new DeviceInfo();
        info.host = ip;

        for (int i = 0; i < keyValues.length; i++) {
            // Entries with no colon or with more than one colon do not split into two parts and
            // are skipped; so is "DEVID:", whose empty trailing part is dropped.
            String[] pairs = keyValues[i].split(":");
            if (pairs.length == 2) {
                if (pairs.length == 2) {
                    String key = pairs[0];
                    String val = pairs[1];
                    if ("DEVID".equals(key)) {
                        info.id = val;

                        // For example, A20100000000001 (15 characters, prefix A2) gets the A2 name
                        // and model CT201, built from characters 1 to 3.
                        if (val.startsWith("A") && val.length() == 15) {
                            if (val.startsWith("A1")) {
                                info.name = "云票打印机";
                            } else if (val.startsWith("A2")) {
                                info.name = "税控盒子";
                            } else if (val.startsWith("A3")) {
                                info.name = "云票平推打印机";
                            } else {
                                info.name = "未知设备";
                            }
                            info.model = "CT" + val.substring(1, 4);
                        } else {
                            info.name = "未知设备";
                            // Other ids use their first four characters as the model, or the whole
                            // id when it is shorter than four.
                            info.model = val.length() > 3 ? val.substring(0, 4) : val;
                        }
                    } else if ("SYSVERSION".equals(key)) {
                        if (val.startsWith("v")) {
                            // A leading v is stripped, so v1.2.0 is stored as 1.2.0.
                            val = val.substring(1);
                        }
                        info.sver = val;
                    } else if ("SYSTYPE".equals(key)) {
                        info.debuggable = "RC".equals(val);
                    }
                }
            }
        }

        // Without a usable DEVID entry, name and model stay empty, so the result is null.
        return info.isValid() ? info : null;
    }

    /**
     * Applies the same name and model rules as the DEVID branch of parseDeviceInfo; id must not be
     * null, and an empty id yields an empty model.
     */
    public static void setDeviceModel(DeviceInfo info) {
        String val = info.id;
        if (val.startsWith("A") && val.length() == 15) {
            if (val.startsWith("A1")) {
                info.name = "云票打印机";
            } else if (val.startsWith("A2")) {
                info.name = "税控盒子";
            } else if (val.startsWith("A3")) {
                info.name = "云票平推打印机";
            } else {
                info.name = "未知设备";
            }
            info.model = "CT" + val.substring(1, 4);
        } else {
            info.name = "未知设备";
            info.model = val.length() > 3 ? val.substring(0, 4) : val;
        }
    }
}
