/*
 * Holds the three people named on an invoice: drawer, payee and rechecker. copy and replace move
 * all three fields as a group, and equals and hashCode compare all three with null-safe checks, so
 * two instances with the same names are interchangeable as map keys or in comparisons.
 */
package com.bralevex.tcbox.invoice.model;

/**
 * 开票人信息： 开票人、收款人、复核人
 */

public class InvoiceDrawer {

    public String drawer = "";      //开票人
    public String payee = "";       //收款人
    public String rechecker = "";   //复核人

    public InvoiceDrawer() {
    }

    public InvoiceDrawer(String drawer, String payee, String rechecker) {
        this.drawer = drawer;
        this.payee = payee;
        this.rechecker = rechecker;
    }

    /**
     * Builds a fresh default instance and overwrites all three fields through replace, so the
     * result is a separate object holding the same String references.
     */
    public InvoiceDrawer copy() {
        return new InvoiceDrawer().replace(this);
    }

    /**
     * Overwrites all three fields from the argument and returns this so calls can be chained; a
     * null argument throws NullPointerException.
     */
    public InvoiceDrawer replace(InvoiceDrawer replaceDrawer) {
        this.drawer = replaceDrawer.drawer;
        this.payee = replaceDrawer.payee;
        this.rechecker = replaceDrawer.rechecker;

        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InvoiceDrawer)) return false;

        InvoiceDrawer that = (InvoiceDrawer) o;

        // Null fields are equal only to null fields, so an instance holding nulls still compares
        // safely against one holding empty strings.
        if (drawer != null ? !drawer.equals(that.drawer) : that.drawer != null) return false;
        if (payee != null ? !payee.equals(that.payee) : that.payee != null) return false;
        if (rechecker != null ? !rechecker.equals(that.rechecker) : that.rechecker != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, with 0 for null, so equal instances always produce
        // the same hash.
        int result = drawer != null ? drawer.hashCode() : 0;
        result = 31 * result + (payee != null ? payee.hashCode() : 0);
        result = 31 * result + (rechecker != null ? rechecker.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "InvoiceDrawer{" +
                "drawer='" + drawer + '\'' +
                ", payee='" + payee + '\'' +
                ", rechecker='" + rechecker + '\'' +
                '}';
    }



}
