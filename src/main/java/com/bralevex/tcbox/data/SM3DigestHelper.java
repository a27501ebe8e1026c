/*
 * Wraps a native HMAC routine from the tcbox_jni library, which is loaded when the class is first
 * initialised. nidHash is passed through unchanged, and the DIGALG constants list values for it.
 */
package com.bralevex.tcbox.data;

import java.util.Arrays;

public final class SM3DigestHelper {

    static {
        System.loadLibrary("tcbox_jni");
    }

    public static final int DIGALG_SHA1      = 0;
    public static final int DIGALG_SHA256    = 1;
    public static final int DIGALG_SHA512    = 2;
    public static final int DIGALG_SM3SCH160 = 64;
    public static final int DIGALG_SM3SCH192 = 65;
    public static final int DIGALG_SM3SCH256 = 66;


    private static native int sm3Hmac(byte[] key, int lenkey, byte[] in, int lenin, int nidHASH, byte[] hmac);

    /**
     * Gives the native call a 32-byte buffer and returns a copy of the first res bytes it reports,
     * or null when res is 0 or larger than 32.
     */
    public static byte[] hmac(byte[] key, int lenKey, byte[] in, int lenIn, int nidHash) {
        byte[] hmac = new byte[32];

        int res = sm3Hmac(key, lenKey, in, lenIn, nidHash, hmac);
        if (res == 0 || res > hmac.length) {
            return null;
        }

        byte[] tmp = Arrays.copyOfRange(hmac, 0, res);
        return tmp;
    }
}
