package com.bralevex.tcbox.flashdrawer.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.regex.Pattern;

/**
 * 版本比较、号码检查和二维码
 */
public class CommonUtils {
    public static final int COLOR_BLACK = Color.BLACK;
    public static final int COLOR_GRAY = Color.GRAY;

    private static final Pattern CELL_PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

    /**
     * 逐段比较数字版本号（如 1.6.9），a 较新时大于0，相同为0，a 较旧时小于0
     */
    public static int compareVersion(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int diff = versionPart(as, i) - versionPart(bs, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        String digits = parts[index].replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public static boolean isCellPhoneNumber(String text) {
        return text != null && CELL_PHONE.matcher(text).matches();
    }

    public static boolean isEmailValid(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * 内容的二维码，color 为码点颜色，背景白色；内容无法编码时返回null
     */
    public static Bitmap createQRCode(String content, int color, int width, int height) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? color : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            return null;
        }
    }
}
