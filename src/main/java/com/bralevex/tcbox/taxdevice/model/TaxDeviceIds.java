/*
 * Plain holder for three device and disk identifier strings.
 */
package com.bralevex.tcbox.taxdevice.model;

public class TaxDeviceIds {
    public String sksbbh = "";
    public String bspbh = "";
    public String qtxx = "";
}
