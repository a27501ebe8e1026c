/*
 * Holds a number, a password and an invoice type code, plus a flag that records whether the
 * password has passed verification.
 */
package com.bralevex.tcbox.taxdevice.model;

public final class BspInfo {
    public String bspbh = "";
    public String bspkl = "";
    public String fplxdm = "";

    public boolean hasPwdVerified = false; // 口令是否通过校验

    /**
     * 口令是否有效
     */
    public boolean hasBspkl(){
        // True only when the password is non-empty and has also been marked verified.
        return bspkl != null && bspkl.length() > 0 && hasPwdVerified;
    }

    public boolean isVailed(){
        // Needs non-empty bspbh and bspkl, but ignores the verified flag.
        return (bspbh != null && !bspbh.isEmpty()) && (bspkl != null && !bspkl.isEmpty());
    }

    public void clearErrorBspkl() {
        // An unverified password stays in place; only a verified one is cleared, along with its
        // flag.
        if (!hasPwdVerified) {
            return;
        }
        bspkl = "";
        hasPwdVerified = false;
    }

    public void setPwdVerified(boolean verified) {
        hasPwdVerified = verified;
    }


    /**
     * Copies the three strings only, so an instance made by from starts with the flag false.
     */
    public BspInfo copy(BspInfo bspInfo){
        this.bspbh = bspInfo.bspbh;
        this.bspkl = bspInfo.bspkl;
        this.fplxdm = bspInfo.fplxdm;
        return this;
    }

    public static BspInfo from(BspInfo bspInfo){
        return new BspInfo().copy(bspInfo);
    }

}
