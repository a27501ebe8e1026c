/*
 * Invoice outcome with a status code and message plus an invoice result holding code, number,
 * total and tax amounts; invoice is created up front, so it is not null by default.
 */
package com.bralevex.tcbox.flashdrawer.integration.model;

public class InvoiceResponse
{
    public static class InvoiceResult
    {
        public String code;
        public String number;
        public double totalAmount;
        public double taxAmount;
    }

    public InvoiceResult invoice = new InvoiceResult();
    public int code;
    public String message;
}
