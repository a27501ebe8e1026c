/*
 * Holds MAC address, IP and status codes for the WLAN and Ethernet links and status codes for the
 * platform and MQTT connections. Each status starts at -1, meaning not yet reported. Two methods
 * turn the platform and MQTT codes into Chinese display text.
 */
package com.bralevex.tcbox.taxdevice.model;

public class NetworkStatus {
    /**
     * Shared by both status mappers as the code for a feature the system cannot provide.
     */
    public static final int NONSUPPORT = 17; // 系统当前不支持该功能
    private String mac;
    private String wlanip;
    private int wlanzt = -1;
    private String ethnip;
    private int ethnzt = -1;
    private int ptljzt = -1;//平台连接状态
    private int mqttljzt = -1;
    public NetworkStatus() {
    }

    /**
     * Sets only the two connection statuses; the link fields keep their defaults of null and -1.
     */
    public NetworkStatus(int ptljzt, int mqttljzt) {
        this.ptljzt = ptljzt;
        this.mqttljzt = mqttljzt;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getWlanip() {
        return wlanip;
    }

    public void setWlanip(String wlanip) {
        this.wlanip = wlanip;
    }

    public int getWlanzt() {
        return wlanzt;
    }

    public void setWlanzt(int wlanzt) {
        this.wlanzt = wlanzt;
    }

    public String getEthnip() {
        return ethnip;
    }

    public void setEthnip(String ethnip) {
        this.ethnip = ethnip;
    }

    public int getEthnzt() {
        return ethnzt;
    }

    public void setEthnzt(int ethnzt) {
        this.ethnzt = ethnzt;
    }

    public int getPtljzt() {
        return ptljzt;
    }

    public void setPtljzt(int ptljzt) {
        this.ptljzt = ptljzt;
    }

    public int getMqttljzt() {
        return mqttljzt;
    }

    public void setMqttljzt(int mqttljzt) {
        this.mqttljzt = mqttljzt;
    }

    public String getPlatformStatus() {
        String value;

        // The mapping is not the same as in getMqttStatus: here 1 means MQTT error and 2 means
        // disconnected. The initial -1 and any unlisted code fall into the default case and show
        // as unknown.
        switch (getPtljzt()) {
            case 0:
                value = "连接通信正常";
                break;
            case 1:
                value = "MQTT连接异常";
                break;
            case 2:
                value = "已断开";
                break;
            case NONSUPPORT:
                value = "系统不支持";
                break;
            default:
                value = "未知状态";
                break;
        }
        return value;
    }

    public String getMqttStatus() {
        String value;

        // Five states, 0 to 4, plus NONSUPPORT; for example 4 shows reconnecting. The initial -1
        // shows as unknown.
        switch (getMqttljzt()) {
            case 0:
                value = "连接通信正常";
                break;
            case 1:
                value = "正在初始化";
                break;
            case 2:
                value = "MQTT不可用";
                break;
            case 3:
                value = "已断开";
                break;
            case 4:
                value = "正在重连";
                break;
            case NONSUPPORT:
                value = "系统不支持";
                break;
            default:
                value = "未知状态";
                break;
        }
        return value;
    }
}
