package com.bralevex.tcbox.flashdrawer.pay.client;

import com.alibaba.fastjson.JSON;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.enterprise.EnterpriseQuery;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.pay.request.PayRequestBase;
import com.bralevex.tcbox.flashdrawer.pay.usecase.api.ApiModel;
import com.bralevex.tcbox.flashdrawer.pay.usecase.api.ApiObtainerFactory;
import com.bralevex.tcbox.flashdrawer.pay.usecase.api.ApiRegistry;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Calls the payment API. The params class picks the path and tranCode from the api registry; the
 * params travel as JSON, encrypted by a fresh AES key that is wrapped with the server's RSA key
 * and signed with the merchant's key. The reply comes back the same way and is parsed into the
 * result class. The call is synchronous.
 */
public final class PayClient {
    public static final String CODE_OK = "0000";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final String KEY_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /** Base URL of the payment API, ending in "/"; the api path is appended to it. */
    public static String host = "";
    public static String cooperator = "";
    /** The merchant's key: signs requests and unwraps the reply's AES key. */
    public static PrivateKey privateKey;
    /** The payment server's key: wraps the request's AES key and verifies the reply. */
    public static PublicKey serverKey;

    private static PayClient instance;

    private final ApiRegistry registry = ApiObtainerFactory.createApiObtainer();
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectionSpecs(Collections.singletonList(EnterpriseQuery.getConnectionSpec()))
            .build();
    private final SecureRandom random = new SecureRandom();

    public static synchronized PayClient getInstance() {
        if (instance == null) {
            instance = new PayClient();
        }
        return instance;
    }

    public <R> Response<R> onCallApi(Class<R> resultClass, Object params) {
        // The bill download is sent without params: its api is the one of the base request.
        ApiModel api = registry.obtain(params == null ? PayRequestBase.class : params.getClass());
        String data = params == null ? "{}" : JSON.toJSONString(params);
        String aesKey = newAesKey();
        // Its ciphers keep state, and calls run on several threads at once: one each call.
        CryptoUtil crypto = new CryptoUtil();

        ApiRequest request = new ApiRequest();
        request.encryptData = crypto.encryptByAes(data, aesKey);
        request.encryptKey = crypto.encryptByRsa(aesKey, serverKey);
        request.cooperator = cooperator;
        request.signData = crypto.signByRsa(data, privateKey);
        request.reqMsgId = UUID.randomUUID().toString();
        request.tranCode = api.getTranCode();

        ApiResponse response;
        try {
            okhttp3.Response httpResponse = httpClient.newCall(new Request.Builder()
                    .url(host + api.getUrl())
                    .post(RequestBody.create(JSON_TYPE, JSON.toJSONString(request)))
                    .build()).execute();
            try {
                if (!httpResponse.isSuccessful()) {
                    return new Response<>(new ErrorInfo(httpResponse.code(), httpResponse.message()));
                }
                response = JSON.parseObject(httpResponse.body().string(), ApiResponse.class);
            } finally {
                httpResponse.close();
            }
        } catch (Exception e) {
            return new Response<>(new ErrorInfo(-1, "网络异常: " + e.getMessage()));
        }

        if (!CODE_OK.equals(response.reqCode)) {
            return new Response<>(new ErrorInfo(parseCode(response.reqCode), response.resMsg));
        }
        String replyKey = crypto.decryptByRsa(response.encryptKey, privateKey);
        String reply = crypto.decryptByAes(response.encryptData, replyKey);
        if (!crypto.verifySignByRsa(reply, response.signData, serverKey)) {
            return new Response<>(new ErrorInfo(-2, "签名验证失败"));
        }
        return new Response<>(JSON.parseObject(reply, resultClass));
    }

    private String newAesKey() {
        StringBuilder key = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    private static int parseCode(String code) {
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
