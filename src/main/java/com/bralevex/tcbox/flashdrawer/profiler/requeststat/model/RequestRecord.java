/*
 * One request's display row; each field starts as an empty string rather than null.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat.model;

public class RequestRecord {
    public String business = "";
    public String timeStamp = "";
    public String duration = "";
    public String error = "";
}
