package com.bralevex.tcbox.flashdrawer.dialog;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.regex.Pattern;

/**
 * Version compare, phone and email checks, QR code images.
 */
public class CommonUtils {
    public static final int COLOR_BLACK = 0xFF000000;
    public static final int COLOR_GRAY = 0xFF999999;

    private static final Pattern CELL_PHONE = Pattern.compile("[1][3578]\\d{9}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

    /**
     * Compares dotted versions part by part as numbers ("v1.7.0" equals "1.7"): below 0 when a is
     * older than b, 0 when equal, above 0 when newer.
     */
    public static int compareVersion(String a, String b) {
        String[] pa = digits(a).split("\\.");
        String[] pb = digits(b).split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? toInt(pa[i]) : 0;
            int nb = i < pb.length ? toInt(pb[i]) : 0;
            if (na != nb) return na < nb ? -1 : 1;
        }
        return 0;
    }

    private static String digits(String version) {
        return version == null ? "" : version.replaceAll("[^0-9.]", "");
    }

    private static int toInt(String part) {
        return part.isEmpty() ? 0 : Integer.parseInt(part);
    }

    public static boolean isCellPhoneNumber(String text) {
        return text != null && CELL_PHONE.matcher(text).matches();
    }

    public static boolean isEmailValid(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * Draws text as a QR code in the given colour on white; null when it cannot be encoded.
     */
    public static Bitmap createQRCode(String text, int color, int width, int height) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? color : 0xFFFFFFFF;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
