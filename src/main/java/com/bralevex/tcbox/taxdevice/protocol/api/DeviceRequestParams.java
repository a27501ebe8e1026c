/*
 * Immutable request parameters shared by device requests, holding jqbh, sksbbh and sksbkl.
 */
package com.bralevex.tcbox.taxdevice.protocol.api;

public class DeviceRequestParams implements RequestService.RequestParams {

    public final String jqbh;
    public final String sksbbh;
    public final String sksbkl;

    /**
     * The two-argument form sets sksbbh to an empty string rather than null.
     */
    public DeviceRequestParams(String jqbh, String sksbkl) {
        this.jqbh = jqbh;
        this.sksbbh = "";
        this.sksbkl = sksbkl;
    }

    public DeviceRequestParams(String jqbh, String sksbbh, String sksbkl) {
        this.jqbh = jqbh;
        this.sksbbh = sksbbh;
        this.sksbkl = sksbkl;
    }
}
