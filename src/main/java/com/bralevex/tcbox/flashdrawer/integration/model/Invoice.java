/*
 * Plain data shape of an invoice: a type code, a purchaser with name, tax code and contact fields,
 * and line items whose price, quantity, rate, amount and discount are all held as strings.
 */
package com.bralevex.tcbox.flashdrawer.integration.model;

import java.util.List;

public class Invoice
{
    public String typeCode = "";

    public static class Purchaser
    {
        public String name = "";
        public String taxCode = "";
        public String addressAndPhone = "";
        public String bankAndAccount = "";
        public String phone = "";
        public String email = "";
    }

    public static class InvoiceItem
    {
        public String code = "";
        public String name = "";
        public String price = "";
        public String quantity = "";
        public String taxRate = "";
        public String amount = "";
        public String discount = "";
    }

    /**
     * purchaser and commodityList have no default and stay null until assigned.
     */
    public Purchaser purchaser;

    public List<InvoiceItem> commodityList;
}
