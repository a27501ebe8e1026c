/*
 * Fields start as empty strings, except errorCode and sort, which are integers starting at 0.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat.model;

public final class BusinessStatSummary {
    public int errorCode = 0;

    public String errorNo = "";
    public String totalCount = "";
    public String percent = "";
    public String maxBusiness = "";
    public String maxCount = "";

    public int sort = 0;
}
