/*
 * Wraps AES, RSA and SHA1withRSA signing behind string-in, string-out methods, with ciphertext and
 * signatures carried as Base64 text. The constructor looks up one AES Cipher, one RSA Cipher and
 * one Signature and keeps them. Each method re-initialises that shared object before use, so calls
 * on one instance must not overlap across threads. No method throws on bad input: a failure prints
 * a stack trace and yields an empty string, or false for verification. padString grows a string to
 * a multiple of a given size in UTF-8 bytes.
 */
package com.bralevex.tcbox.flashdrawer.pay.client;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密
 *
 * 
 */
public final class CryptoUtil {
    /**
     * Each of these three stays null if the provider lacks the algorithm; every method checks its
     * object first and returns an empty result instead of throwing.
     */
    private final Cipher aesCipher;
    private final Cipher rsaCipher;
    private final Signature signature;

    public CryptoUtil() {
        Cipher aes = null;
        try {
            aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        this.aesCipher = aes;

        Cipher rsa = null;
        try {
            rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        this.rsaCipher = rsa;

        Signature signature = null;
        try {
            signature = Signature.getInstance("SHA1withRSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        this.signature = signature;
    }

    public String encryptByAes(String plainText, String key) {
        if (this.aesCipher == null) {
            return "";
        }

        try {
            // The key string's UTF-8 bytes are used directly as the AES key, so their length must
            // be 16, 24 or 32 bytes; any other length makes init throw and the method return an
            // empty string.
            SecretKey secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            this.aesCipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] enBytes;
            enBytes = this.aesCipher.doFinal(plainText.getBytes());

            return this.base64Encode(enBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public String decryptByAes(String strProcessedText, String key) {
        if (this.aesCipher == null) {
            return "";
        }

        try {
            SecretKey secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            this.aesCipher.init(Cipher.DECRYPT_MODE, secretKey);

            // The input must be Base64 of a whole number of AES blocks; a wrong key or damaged
            // text fails the padding check and ends in the catch with an empty result.
            byte[] deBytes = this.aesCipher.doFinal(this.base64Decode(strProcessedText));

            return new String(deBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String encryptByRsa(String plainText, PublicKey publicKey) {
        if (this.rsaCipher == null) {
            return "";
        }

        try {
            this.rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // With PKCS#1 padding, one call can encrypt at most the key size in bytes minus 11,
            // e.g. 117 bytes for a 1024-bit key; longer text throws and yields an empty string.
            byte[] enBytes = this.rsaCipher.doFinal(plainText.getBytes("UTF-8"));

            return this.base64Encode(enBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String decryptByRsa(String strProcessedText, PrivateKey privateKey) {
        if (this.rsaCipher == null) {
            return "";
        }

        try {
            this.rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);

            byte[] deBytes = this.rsaCipher.doFinal(this.base64Decode(strProcessedText));

            return new String(deBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public String signByRsa(String originString, PrivateKey privateKey) {
        if (this.signature == null) {
            return "";
        }

        try {
            this.signature.initSign(privateKey);
            this.signature.update(originString.getBytes("UTF-8"));
            byte[] bytes = this.signature.sign();

            return this.base64Encode(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public boolean verifySignByRsa(String originString, String sign, PublicKey publicKey) {
        if (this.signature == null) {
            return false;
        }

        try {
            this.signature.initVerify(publicKey);
            this.signature.update(originString.getBytes("UTF-8"));

            // Malformed Base64 in sign and a signature mismatch both give false, so a caller
            // cannot tell the two apart.
            return this.signature.verify(this.base64Decode(sign));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public String padString(String originString, int alignSize) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(originString);

        try {
            // Counts UTF-8 bytes, not characters, and each appended space is one byte, so the
            // result's byte length becomes a multiple of alignSize. For example, alignSize 16 with
            // 20 bytes gives mod 4 and (16 - 4) % 16 = 12 spaces, for 32 bytes in total. The outer
            // % alignSize means an already aligned string (mod 0) gets no spaces. An alignSize of
            // 0 throws ArithmeticException, which this catch does not handle.
            int modBits = originString.getBytes("UTF-8").length % alignSize;

            for (int i = 0; i < (alignSize - modBits) % alignSize; i++) {
                strBuilder.append(' ');
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return strBuilder.toString();
    }

    public String base64Encode(byte[] bytes) {
        // Base64.DEFAULT splits long output into lines and ends it with a newline; base64Decode
        // uses the same flag.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    public byte[] base64Decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
