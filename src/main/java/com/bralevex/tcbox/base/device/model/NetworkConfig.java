/*
 * Holds a device network setting, made of a type, Wi-Fi access point settings and an IP
 * assignment, and converts it to and from JSON. toJson writes type and ip every time and adds ap
 * only for Wi-Fi. fromJson reads type first and builds a Wi-Fi or Ethernet config; any other type
 * gives a default config. Private helpers handle one nested object each, and ipConfigFromJson
 * reads the static address fields only when addr is present.
 */
package com.bralevex.tcbox.base.device.model;

import android.text.TextUtils;

import com.bralevex.tcbox.base.network.AsciiString;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkConfig {
    public static final int NETWORK_AP = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_ETHERNET = 2;
    public static final int NETWORK_MOBILE_DATA = 3;

    /**
     * -1 means unset; isUnknownType treats it, and anything above NETWORK_MOBILE_DATA, as unknown.
     */
    int type;
    WifiApSettings ap;
    IpConfig ip;

    /**
     * A new config holds non-null ap and ip objects, so toJson can serialise it before any setter
     * runs.
     */
    public NetworkConfig() {
        type = -1;
        ap = new WifiApSettings();
        ip = new IpConfig();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName(this.type);
    }

    public boolean isUnknownType() {
        return type < NETWORK_AP || type > NETWORK_MOBILE_DATA;
    }

    public WifiApSettings getAp() {
        return ap;
    }

    public void setAp(WifiApSettings ap) {
        this.ap = ap;
    }

    public IpConfig getIp() {
        return ip;
    }

    public void setIp(IpConfig ip) {
        this.ip = ip;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("type", getType());
        jo.put("ip", ipConfigToJson(getIp()));
        if (this.type == NETWORK_WIFI) {
            jo.put("ap", wifiApToJson(getAp()));
        }
        return jo;
    }

    public static NetworkConfig fromJson(JSONObject jo) throws JSONException {
        // Only WIFI and ETHERNET are handled here.
        int type = jo.getInt("type");
        // For example, type 0 or 3 returns a fresh config with type -1, discarding the rest of the
        // JSON, so isUnknownType is then true.
        switch (type) {
            case NETWORK_WIFI: {
                // Needs both ap and ip objects; getJSONObject throws JSONException when either is
                // missing.
                return fromJsonWifi(jo);
            }
            case NETWORK_ETHERNET: {
                return fromJsonEthernet(jo);
            }
            default:
                return new NetworkConfig();
        }
    }

    public static JSONObject ipConfigToJson(IpConfig ip) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("assign", ip.getAssign());

        // Address fields are written only for static assignment, and mask carries prefixLength.
        if (ip.isStaticAssign()) {
            jo.put("addr", ip.getAddr());
            jo.put("mask", ip.prefixLength);
            jo.put("gw", ip.getGateway());
            jo.put("dns1", ip.getDns1());
            jo.put("dns2", ip.getDns2());
        }

        return jo;
    }

    public static JSONObject wifiApToJson(WifiApSettings ap) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("ssid", ap.getSsid());
        jo.put("bssid", ap.getBssid());
        jo.put("psk", ap.getPsk());
        jo.put("pskType", ap.getPskType());
        jo.put("signal", ap.getSignal());
        return jo;
    }

    private static NetworkConfig fromJsonEthernet(JSONObject rootObject) throws JSONException {
        JSONObject ipObject = rootObject.getJSONObject("ip");
        // Any ap object in the JSON is ignored, so an empty WifiApSettings is kept.
        NetworkConfig tc = new NetworkConfig();
        tc.setIp(ipConfigFromJson(ipObject));
        tc.setType(NETWORK_ETHERNET);

        return tc;
    }

    private static NetworkConfig fromJsonWifi(JSONObject rootObject) throws JSONException {
        NetworkConfig tc = new NetworkConfig();
        // The type is read again from the JSON; this path is reached only through the NETWORK_WIFI
        // case.
        tc.setType(rootObject.getInt("type"));

        JSONObject apObject = rootObject.getJSONObject("ap");
        tc.setAp(wifiApFromJson(apObject));

        JSONObject ipObject = rootObject.getJSONObject("ip");
        tc.setIp(ipConfigFromJson(ipObject));

        return tc;
    }

    private static IpConfig ipConfigFromJson(JSONObject jsonObject) throws JSONException {
        IpConfig ip = new IpConfig();
        ip.setAssign(jsonObject.getInt("assign"));

        // The presence of addr decides the form: once addr is present, mask, gw, dns1 and dns2 are
        // required and a missing one throws, while mac stays optional.
        if (jsonObject.has("addr")) {
            ip.setAddr(jsonObject.getString("addr"));
            ip.setPrefixLength(jsonObject.getInt("mask"));
            ip.setGateway(jsonObject.getString("gw"));
            ip.setDns1(jsonObject.getString("dns1"));
            ip.setDns2(jsonObject.getString("dns2"));

            if (jsonObject.has("mac")) {
                ip.setMac(jsonObject.getString("mac"));
            }
        }

        return ip;
    }

    /**
     * ssid, bssid, psk, pskType and signal are required; rssi and speed keep their WifiApSettings
     * defaults when absent.
     */
    private static WifiApSettings wifiApFromJson(JSONObject apObject) throws JSONException {
        WifiApSettings ap = new WifiApSettings();
        ap.setSsid(decodeSsid(apObject.getString("ssid")));
        ap.setBssid(apObject.getString("bssid"));
        ap.setPsk(apObject.getString("psk"));
        ap.setPskType(apObject.getInt("pskType"));
        ap.setSignal(apObject.getInt("signal"));

        if (apObject.has("rssi")) {
            ap.setRssi(apObject.getInt("rssi"));
        }

        if (apObject.has("speed")) {
            ap.setSpeed(apObject.getInt("speed"));
        }

        return ap;
    }

    // Decodes an ASCII-encoded ssid, falling back to the raw value.
    private static String decodeSsid(String ssid) {
        AsciiString as = AsciiString.createFromAsciiEncoded(ssid);

        if (as != null) {
            String decoded = as.toString();
            // The raw value is also kept when decoding yields an empty string.
            if (!TextUtils.isEmpty(decoded)) {
                return decoded;
            }
        }

        return ssid;
    }

    /**
     * Returns a fixed display label per type, with a default label for -1 and other unknown
     * values.
     */
    private String typeName(int type) {
        switch (type) {
            case NETWORK_AP: return "AP模式";
            case NETWORK_WIFI: return "WIFI";
            case NETWORK_ETHERNET: return "有线网";
            case NETWORK_MOBILE_DATA: return "移动流量";
            default: return "未知网络";
        }
    }
}
