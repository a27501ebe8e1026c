package com.bralevex.tcbox.flashdrawer.pay.client;

/**
 * Api request
 *
 */
public final class ApiRequest {
    // encrypted data
    public String encryptData = "";

    // encrypted key
    public String encryptKey = "";

    // cooperator flag
    public String cooperator = "";

    // sign data
    public String signData = "";

    // reqMsgId
    public String reqMsgId = "";

    // tranCode
    public String tranCode = "";

    public String callback;
}
