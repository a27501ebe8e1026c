/*
 * Plain holder for a handler's name, ID type, ID number, remark and receiver.
 */
package com.bralevex.tcbox.taxdevice.model;

/**
 * 经办人
 */
public final class HandlerInfo {
    public String jbrXm = "";
    public String zjLx = "";
    public String zjHm = "";
    public String bz = "";

    public ReceiverInfo sjr = new ReceiverInfo();
}
