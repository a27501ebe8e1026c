/*
 * Every field starts as an empty string except sort, which starts at 0, so unset values bind as
 * blank text.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat.model;

public final class BusinessDurationStat {
    public String business = "";
    public String medianDuration = "";
    public String minDuration = "";
    public String maxDuration = "";
    public String timeoutCount = "";
    public String requestCount = "";

    public int sort = 0;
}
