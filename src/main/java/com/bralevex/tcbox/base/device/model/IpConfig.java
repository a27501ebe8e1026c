package com.bralevex.tcbox.base.device.model;

/**
 * IP part of a device's network setup. assign 0 is DHCP, any other value static.
 */
public class IpConfig {
    public int assign = 0;
    public String addr = "";
    public String gateway = "";
    public int prefixLength = 0;
    public String dns1 = "";
    public String dns2 = "";
    public String mac = "";

    public int getAssign() { return assign; }
    public boolean isStaticAssign() { return assign != 0; }
    public String getAddr() { return addr; }
    public String getGateway() { return gateway; }
    public String getDns1() { return dns1; }
    public String getDns2() { return dns2; }

    public void setAssign(int assign) { this.assign = assign; }
    public void setAddr(String addr) { this.addr = addr; }
    public void setPrefixLength(int prefixLength) { this.prefixLength = prefixLength; }
    public void setGateway(String gateway) { this.gateway = gateway; }
    public void setDns1(String dns1) { this.dns1 = dns1; }
    public void setDns2(String dns2) { this.dns2 = dns2; }
    public void setMac(String mac) { this.mac = mac; }
}
