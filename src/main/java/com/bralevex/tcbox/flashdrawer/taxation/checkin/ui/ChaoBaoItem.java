/*
 * Row data for one entry: display strings, starting empty, plus three flags the status text is
 * built from.
 */
package com.bralevex.tcbox.flashdrawer.taxation.checkin.ui;

public final class ChaoBaoItem {

    public String fpLx = "";
    public String kpJzSj = "";
    public String bsQsRq = "";
    public String bsZzRq = "";
    public String zxBsRq = "";
    public String scJzRq = "";
    public String status = "";

    public boolean inZhengQi = false;
    public boolean needChaoBao = false;
    public boolean needFanXie = false;

}
