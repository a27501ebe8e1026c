/*
 * Pairs a URL path with a transaction code; ApiRegistry stores one of these for each request
 * class. Both fields are mutable, and the no-argument constructor leaves them null until the
 * setters run.
 */
package com.bralevex.tcbox.flashdrawer.pay.usecase.api;

/**
 * The mapping data structure of url and tranCode.
 *
 */
public class ApiModel {

    /**
     * The path of url, such as "payment/query".
     */
    private String url;


    /**
     * tranCode.
     */
    private String tranCode;


    public ApiModel(String url, String tranCode) {
        this.url = url;
        this.tranCode = tranCode;
    }

    public ApiModel() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTranCode() {
        return tranCode;
    }

    public void setTranCode(String tranCode) {
        this.tranCode = tranCode;
    }

    @Override
    public String toString() {
        return "ApiModel{" +
                "url='" + url + '\'' +
                ", tranCode='" + tranCode + '\'' +
                '}';
    }
}
