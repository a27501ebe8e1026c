/*
 * Holds the settings for reaching the tax disk: device number, passwords, a second number and
 * password, a port and a spec code. copy and replace move the seven mutable fields, and equals and
 * hashCode use those same fields.
 */
package com.bralevex.tcbox.taxdevice.model;

import com.bralevex.tcbox.data.TcboxConstants;

/**
 * 金控配置参数
 */

public class TaxDiskParams {
    /**
     * Final and the same in every instance, so replace, equals and hashCode leave it out.
     */
    public final String jqbh = "000000000000";
    public String sksbbh = "";
    public String zskl = "";
    public String sksbkl = "";
    public String bspbh = "";
    public String bspkl = "";
    public int port = TcboxConstants.BRALEVEX_TCBOX_PORT;
    public String jpggdm = "0001";

    public boolean isValid(){
        // Only the device number and the two passwords are required; the bsp fields and the port
        // are not checked.
        if(sksbbh == null || zskl == null || sksbkl == null){
            return false;
        }
        return !(sksbbh.isEmpty() || zskl.isEmpty() || sksbkl.isEmpty());
    }

    public TaxDiskParams() {
    }

    public TaxDiskParams copy() {
        return new TaxDiskParams().replace(this);
    }

    public TaxDiskParams replace(TaxDiskParams taxDiskParams) {
        this.sksbbh = taxDiskParams.sksbbh;
        this.zskl = taxDiskParams.zskl;
        this.sksbkl = taxDiskParams.sksbkl;
        this.bspbh = taxDiskParams.bspbh;
        this.bspkl = taxDiskParams.bspkl;
        this.port = taxDiskParams.port;
        this.jpggdm = taxDiskParams.jpggdm;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TaxDiskParams)) return false;

        TaxDiskParams that = (TaxDiskParams) o;

        // Matches the fields that replace copies, so copy() always yields an equal object.
        if (port != that.port) return false;
        if (!sksbbh.equals(that.sksbbh)) return false;
        if (!zskl.equals(that.zskl)) return false;
        if (!sksbkl.equals(that.sksbkl)) return false;
        if (!bspbh.equals(that.bspbh)) return false;
        if (!bspkl.equals(that.bspkl)) return false;
        return jpggdm.equals(that.jpggdm);
    }

    @Override
    public int hashCode() {
        int result = sksbbh.hashCode();
        result = 31 * result + zskl.hashCode();
        result = 31 * result + sksbkl.hashCode();
        result = 31 * result + bspbh.hashCode();
        result = 31 * result + bspkl.hashCode();
        result = 31 * result + port;
        result = 31 * result + jpggdm.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Prints only the device number, the two passwords and the port; the bsp fields and jpggdm
        // are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("TaxDisk{");
        sb.append(", sksbbh='").append(sksbbh).append('\'');
        sb.append(", zskl='").append(zskl).append('\'');
        sb.append(", sksbkl='").append(sksbkl).append('\'');
        sb.append(", port=").append(port);
        sb.append('}');
        return sb.toString();
    }
}
