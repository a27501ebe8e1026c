/*
 * Computes 16-bit table-driven CRCs over a byte array. With reflected set, the constructor builds
 * an MSB-first table from the bit-reversed polynomial, and calculate shifts left. Otherwise it
 * builds an LSB-first table from the polynomial as given, and calculate shifts right. Results come
 * back in the low 16 bits of an int.
 */
package com.bralevex.tcbox.data;

public class Crc {

    public static final int stdPoly = 0xA001;

    public static final int ccittRPoly = 0x8810;

    public static final int ccittPoly = 0x8408;

    public static final int stdRPoly = 0xC002;

    public static final int lrcPoly = 0x8000;

    private boolean reflected;
    private short[] table;

    /**
     * Example: new Crc(0xA001, true) builds the left-shifting table from reverseBits16(0xA001),
     * which is 0x8005.
     */
    public Crc(int poly, boolean reflected) {
        this.reflected = reflected;
        if(reflected){
            table = buildNormalTable(reverseBits16(poly));
        }else {
            table = buildReflectedTable(poly);
        }
    }

    /**
     * init is the starting register value and should lie in 0..0xFFFF. In updateNormal a larger
     * value makes crc >> 8 exceed 255 and index past the 256-entry table. No final XOR is applied
     * to the result.
     */
    public int calculate(byte[] data, int init) {
        if (reflected){
            return updateNormal(data, init);
        }else {
            return updateReflected(data, init);
        }
    }

    private int updateReflected(byte[] data, int init) {
        int crc = init;
        int tablevalue;
        int offset;
        for (int loop = 0; loop < data.length; loop++) {
            offset = (data[loop] & 0xff) ^ (crc & 0xff);
            // The table holds shorts, so the mask undoes sign extension before the entry is XORed
            // into the register.
            tablevalue = table[offset]&0xffff;
            crc = (tablevalue^(crc >> 8));
        }

        return crc;
    }

    private int updateNormal(byte[] data, int init) {
        int crc = init;
        int tablevalue;
        int offset;
        for (int loop = 0; loop < data.length; loop++) {
            offset = ((data[loop] & 0xff) ^ (crc >> 8));
            tablevalue = table[offset]&0xffff;
            crc = (tablevalue^((crc & 0xff) << 8));
        }

        return crc;
    }

    private static short[] buildReflectedTable(int polynomial) {
        short[] crctable = new short[256];
        for (int i = 0; i < 256; i++) {
            int crc = i;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x0001) != 0) {
                    crc = (crc >> 1) ^ polynomial;
                } else {
                    crc = crc >> 1;
                }
            }
            crctable[i] = (short) crc;
        }

        return crctable;
    }

    private static short[] buildNormalTable(int polynomial) {
        short[] crctable = new short[256];
        int i, j, c, b;
        for (i = 0; i < 256; i++) {
            // c grows past 16 bits as it shifts left, but only bits 0..15 reach the test at 0x8000
            // and the cast to short, so the higher bits never affect the table.
            c = (i << 8);

            for (j = 0; j < 8; j++) {
                b = (c & 0x8000);
                c = (c << 1);

                if (b != 0) {
                    c = c ^ polynomial;
                }
            }

            crctable[i] = (short) c;
        }

        return crctable;
    }

    /**
     * Swaps ever larger bit groups (1, 2, 4, then 8 bits) to mirror the low 16 bits; for example,
     * 0xA001 becomes 0x8005.
     */
    private static int reverseBits16(int word){
        word = ((word & 0x5555) << 1) | ((word & 0xAAAA) >>> 1);
        word = ((word & 0x3333) << 2) | ((word & 0xCCCC) >>> 2);
        word = ((word & 0x0f0f) << 4) | ((word & 0xf0f0) >>> 4);
        word = ((word & 0x00ff) << 8) | ((word & 0xff00) >>> 8);
        return word;
    }


}
