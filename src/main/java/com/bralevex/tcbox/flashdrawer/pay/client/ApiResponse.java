package com.bralevex.tcbox.flashdrawer.pay.client;

/**
 * Api response
 *
 */
public class ApiResponse {
    // encrypted data
    public String encryptData = "";

    // encrypted key
    public String encryptKey = "";

    // sign data
    public String signData = "";

    // reqMsgId
    public String reqMsgId = "";

    // response message
    public String resMsg = "";

    // result code
    public String reqCode = "";
}
