/*
 * Holds an integer errorCode, starting at 0, and four text fields that start empty.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat.model;

public final class RequestTimeEntry {
    public int errorCode = 0;

    public String errorNo = "";
    public String business = "";
    public String timeStamp = "";
    public String duration = "";
}
