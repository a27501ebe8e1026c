/*
 * Pairs an invoice with caller identification fields; userInfo and invoice both start as null.
 */
package com.bralevex.tcbox.flashdrawer.integration.model;

public class InvoiceRequest
{
    public UserInfo userInfo;

    public static class UserInfo {
        public String channel = "";
        public String machineId = "";
        public String userId = "";
    }

    public Invoice    invoice;


}
