package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bralevex.tcbox.flashdrawer.pay.client.PayClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the payment server (a billing service), on the shared HTTPS server at /payment/:
 * the four routes payment/reverse (SZZF003), payment/query (SZZF005), payment/refund (SZZF011) and
 * payment/bill/download (SZZF013), each taking the envelope PayClient sends (AES data, the AES key
 * wrapped with this server's RSA key, SHA1withRSA signature by the merchant's key, Base64) and
 * answering the same way with reqCode "0000", or another code and resMsg. Both key pairs are made
 * for the run; start() hands the merchant's private key and this server's public key to PayClient.
 * It keeps every order it is sent, with the day it came; a bill download lists the orders of the
 * day its billDate names (yyyy-MM-dd), or all of them without one. It answers unpaid: an order
 * stays "p" (waiting). {@link #paid} is false here and is set only by tests.
 */
public final class PaymentService implements HttpHandler {
    public static volatile boolean paid;

    private static KeyPair serverKeys;
    private static PublicKey merchantKey;
    private static final Map<String, JSONObject> ORDERS = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static void start() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            serverKeys = generator.generateKeyPair();
            KeyPair merchant = generator.generateKeyPair();
            merchantKey = merchant.getPublic();
            PayClient.privateKey = merchant.getPrivate();
            PayClient.serverKey = serverKeys.getPublic();
        } catch (Exception e) {
            throw new IllegalStateException("payment keys", e);
        }
        PayClient.cooperator = "standin-merchant";
        PayClient.host = HttpsHost.url() + "/";
        HttpsHost.serve("/payment/", new PaymentService());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestURI().getPath().substring(1);
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = JSON.parseObject(HttpsHost.body(exchange));
            String aesKey = new String(rsa(Cipher.DECRYPT_MODE, serverKeys.getPrivate(),
                    decode(request.getString("encryptKey"))), StandardCharsets.UTF_8);
            String data = new String(aes(Cipher.DECRYPT_MODE, aesKey,
                    decode(request.getString("encryptData"))), StandardCharsets.UTF_8);
            reply.put("reqMsgId", request.getString("reqMsgId"));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(merchantKey);
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(decode(request.getString("signData")))) {
                fail(reply, "9001", "签名错误");
            } else {
                String result = answer(route, request.getString("tranCode"), JSON.parseObject(data));
                if (result.startsWith("ERR:")) {
                    fail(reply, result.substring(4, 8), result.substring(9));
                } else {
                    seal(reply, result);
                }
            }
        } catch (Exception e) {
            fail(reply, "9999", "报文错误: " + e);
        }
        HttpsHost.reply(exchange, 200, "application/json; charset=utf-8", reply.toJSONString());
    }

    private static synchronized String answer(String route, String tranCode, JSONObject data) {
        if ("payment/reverse".equals(route) && "SZZF003".equals(tranCode)) {
            String number = data.getString("bizOrderNumber");
            if (ORDERS.containsKey(number)) {
                return "ERR:1002 订单号重复";
            }
            JSONObject order = new JSONObject(true);
            order.put("bizOrderNumber", number);
            order.put("walletType", data.getString("walletType"));
            order.put("discountList", "null");
            order.put("txnStatus", "p");
            order.put("totalSrcAmt", String.format("%.2f", data.getDoubleValue("srcAmt")));
            order.put("payAccount", "");
            order.put("walletSerialNumber", "");
            order.put("completedTime", "");
            order.put("qrcode", data.getString("qrcode"));
            order.put("billDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            ORDERS.put(number, order);
            return settle(order).toJSONString();
        }
        if ("payment/query".equals(route) && "SZZF005".equals(tranCode)) {
            JSONObject order = ORDERS.get(data.getString("bizOrderNumber"));
            return order == null ? "ERR:1001 订单不存在" : settle(order).toJSONString();
        }
        if ("payment/refund".equals(route) && "SZZF011".equals(tranCode)) {
            JSONObject order = ORDERS.get(data.getString("bizOrderNumber"));
            if (order == null) {
                return "ERR:1001 订单不存在";
            }
            if (!"s".equals(settle(order).getString("txnStatus"))) {
                return "ERR:1003 订单不可退款";
            }
            order.put("txnStatus", "r");
            JSONObject refund = new JSONObject(true);
            refund.put("bizOrderNumber", order.getString("bizOrderNumber"));
            refund.put("refundBizOrderNumber", "R" + order.getString("bizOrderNumber"));
            refund.put("walletType", order.getString("walletType"));
            refund.put("walletSerialNumber", order.getString("walletSerialNumber"));
            return refund.toJSONString();
        }
        if ("payment/bill/download".equals(route) && "SZZF013".equals(tranCode)) {
            String day = data.getString("billDate");
            List<JSONObject> orders = new ArrayList<>();
            for (JSONObject order : ORDERS.values()) {
                if (day == null || day.equals(order.getString("billDate"))) {
                    orders.add(settle(order));
                }
            }
            JSONObject bill = new JSONObject();
            bill.put("orders", orders);
            return bill.toJSONString();
        }
        return "ERR:9002 未知交易";
    }

    /** A waiting order is settled once the stand-in is set to paid. */
    private static JSONObject settle(JSONObject order) {
        if (paid && "p".equals(order.getString("txnStatus"))) {
            order.put("txnStatus", "s");
            order.put("walletSerialNumber", "W" + order.getString("bizOrderNumber"));
            order.put("payAccount", order.getString("qrcode"));
            order.put("completedTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        }
        return order;
    }

    private void seal(JSONObject reply, String result) throws Exception {
        byte[] keyBytes = new byte[16];
        StringBuilder key = new StringBuilder();
        random.nextBytes(keyBytes);
        for (byte b : keyBytes) {
            key.append(Character.forDigit((b & 0x0f), 16));
        }
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(serverKeys.getPrivate());
        signer.update(result.getBytes(StandardCharsets.UTF_8));
        reply.put("reqCode", PayClient.CODE_OK);
        reply.put("resMsg", "成功");
        reply.put("encryptKey", encode(rsa(Cipher.ENCRYPT_MODE, merchantKey,
                key.toString().getBytes(StandardCharsets.UTF_8))));
        reply.put("encryptData", encode(aes(Cipher.ENCRYPT_MODE, key.toString(),
                result.getBytes(StandardCharsets.UTF_8))));
        reply.put("signData", encode(signer.sign()));
    }

    private static void fail(JSONObject reply, String code, String message) {
        reply.put("reqCode", code);
        reply.put("resMsg", message);
    }

    private static byte[] rsa(int mode, java.security.Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    private static byte[] aes(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data);
    }

    private static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    private static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
