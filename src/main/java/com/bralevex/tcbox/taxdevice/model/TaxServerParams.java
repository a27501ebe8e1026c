/*
 * Holds the server host, port and path used for device access, plus a paper spec code and a
 * number. copy and replace move all five fields, and equals and hashCode use them all, so a copy
 * compares equal to its source.
 */
package com.bralevex.tcbox.taxdevice.model;

import com.bralevex.tcbox.data.TcboxConstants;

/**
 * 金税服务器参数
 */

public final class TaxServerParams {
    /**
     * 设备接入服务器参数
     */
    public String sjcbdz = "203.0.113.70";
    /**
     * The port is kept as a string, unlike the int port in TaxDiskParams.
     */
    public String sjcbdk = "7011";
    public String sjcbhz = "/acceptFramework/UniAcceptService";

    public String fpggdm = TcboxConstants.JPGG_CN_76x177;
    public int zdcbfx = 1;

    public TaxServerParams copy() {
        return new TaxServerParams().replace(this);
    }

    public TaxServerParams replace(TaxServerParams taxServerInfo) {
        this.sjcbdz = taxServerInfo.sjcbdz;
        this.sjcbdk = taxServerInfo.sjcbdk;
        this.sjcbhz = taxServerInfo.sjcbhz;
        this.fpggdm = taxServerInfo.fpggdm;
        this.zdcbfx = taxServerInfo.zdcbfx;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TaxServerParams)) return false;

        TaxServerParams that = (TaxServerParams) o;

        // The int is compared first, and the four strings then with equals, so none of them may be
        // null.
        if (zdcbfx != that.zdcbfx) return false;
        if (!sjcbdz.equals(that.sjcbdz)) return false;
        if (!sjcbdk.equals(that.sjcbdk)) return false;
        if (!sjcbhz.equals(that.sjcbhz)) return false;
        return fpggdm.equals(that.fpggdm);
    }

    @Override
    public int hashCode() {
        int result = sjcbdz.hashCode();
        result = 31 * result + sjcbdk.hashCode();
        result = 31 * result + sjcbhz.hashCode();
        result = 31 * result + fpggdm.hashCode();
        result = 31 * result + zdcbfx;
        return result;
    }

    @Override
    public String toString() {
        // Prints every field, unlike TaxDiskParams.toString, which leaves some out.
        final StringBuilder sb = new StringBuilder("TaxServerParams{");
        sb.append("sjcbdz='").append(sjcbdz).append('\'');
        sb.append(", sjcbdk='").append(sjcbdk).append('\'');
        sb.append(", sjcbhz='").append(sjcbhz).append('\'');
        sb.append(", fpggdm='").append(fpggdm).append('\'');
        sb.append(", zdcbfx=").append(zdcbfx);
        sb.append('}');
        return sb.toString();
    }
}
