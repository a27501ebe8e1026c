/*
 * Hashes UTF-8 strings with MD5, SHA-1 or another JDK digest, and with an HMAC from the native
 * SM3DigestHelper, returning the result as hex via hexDump or as Base64 without line breaks. The
 * digest methods reject null or empty input with IllegalArgumentException. They also throw it,
 * after printing the stack trace, when the algorithm or encoding is unavailable. isZero is a small
 * numeric helper kept alongside them.
 */
package com.bralevex.tcbox.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Digests {

    /**
     * @param sourceString UTF-8 string
     * @param salt can be null
     * @return Base64 encoded string of the MD5 value of the sourceString
     */
    public static String md5StringB64(@NonNull String sourceString, byte[] salt) {
        // md5 hashes the UTF-8 bytes followed by the salt when it is non-null, and the 16 digest
        // bytes are Base64 encoded on one line.
        byte[] bytes = md5(sourceString, salt);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Computes the same digest as md5 but hex encodes it, so the 16 bytes become 32 lowercase hex
     * characters.
     */
    public static String md5StringHex(@NonNull String sourceString, byte[] salt) {

        if (sourceString == null || sourceString.isEmpty()) {
            throw new IllegalArgumentException();
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(sourceString.getBytes("UTF-8"));
            if (salt != null) {
                digest.update(salt);
            }

            return hexDump(digest.digest());

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        throw new IllegalArgumentException();
    }

    public static String sha1String(@NonNull String sourceString) {
        return Digests.getMessageDigest(sourceString, "SHA-1");
    }

    /**
     * Unlike the digest methods, a null result from the native call or an encoding error returns
     * "" instead of throwing; an empty key or empty data still throws. The final argument 0 equals
     * SM3DigestHelper.DIGALG_SHA1.
     */
    public static String sm3Hmac(@NonNull String key, @NonNull String data) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(data))
            throw new IllegalArgumentException();
        
        try {
            byte[] bytes = data.getBytes("UTF-8");
            // The key bytes come from the platform default charset, while data is encoded as
            // UTF-8.
            byte[] bytesHmac = SM3DigestHelper.hmac(key.getBytes(), key.length(), bytes, bytes.length, 0);
            if (bytesHmac != null) {
                return hexDump(bytesHmac);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * digestAlg can be any name that MessageDigest.getInstance accepts, such as the "SHA-1" used
     * by sha1String; an unknown name ends in IllegalArgumentException.
     */
    public static String getMessageDigest(@NonNull String data, @NonNull String digestAlg) {

        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(digestAlg)) {
            throw new IllegalArgumentException();
        }

        try {
            final MessageDigest msgDigest = MessageDigest.getInstance(digestAlg);
            msgDigest.update(data.getBytes("UTF-8"));
            return hexDump(msgDigest.digest());

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        throw new IllegalArgumentException();
    }

    public static byte[] md5(@NonNull String sourceString, byte[] salt) {

        if (sourceString == null || sourceString.isEmpty()) {
            throw new IllegalArgumentException();
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(sourceString.getBytes("UTF-8"));
            if (salt != null) {
                digest.update(salt);
            }

            return digest.digest();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        throw new IllegalArgumentException();
    }

    public static String hexDump(byte[] buf) {
        return hexDump(buf, 0, buf.length);
    }

    /**
     * A range that runs past the end of the buffer returns "" instead of throwing. Each byte
     * prints as two lowercase hex digits, with negative bytes shown as their unsigned value, so
     * {0x0A, (byte) 0xFF} gives "0aff".
     */
    public static String hexDump(byte[] buffer, int offset, int length) {
        if (offset+length > buffer.length) {
            return "";
        }

        StringBuilder resultBuffer = new StringBuilder();
        int endIndex = offset + length;
        for (int i = offset; i < endIndex; i ++) {
            resultBuffer.append(String.format("%02x", buffer[i]));
        }

        return resultBuffer.toString();
    }

    public static String getBase64(byte[] src) {
        return Base64.encodeToString(src, Base64.NO_WRAP);
    }


    /**
     * Both bounds are open, so a d equal to plus or minus epsilon is not counted as zero; with
     * epsilon 0, no value counts as zero.
     */
    public static boolean isZero(final double d, final double epsilon) {
        return (d > -epsilon && d < epsilon);
    }
}
