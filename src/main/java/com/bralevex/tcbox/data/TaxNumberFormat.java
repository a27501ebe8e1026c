/*
 * Formats numbers for tax documents with a fixed DecimalFormat pattern per kind: prices and
 * amounts to two places, rates and discounts to at most three, and decimals to between two and
 * eleven. It also parses strings leniently into numeric types. Price, quantity and general numbers
 * go through formatWithLength, which reduces a significant-digit count until the text fits in 13
 * characters. The parse helpers return zero for null, empty, a lone sign or malformed text instead
 * of throwing. getInstance lazily creates one shared object, and formatWithLength reuses that
 * object's builder.
 */
package com.bralevex.tcbox.data;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Format tax number
 */
public final class TaxNumberFormat {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static TaxNumberFormat instance;

    private DecimalFormat taxPriceFormat = new DecimalFormat("0.00");
    private DecimalFormat taxRateFormat = new DecimalFormat("0.###");
    private DecimalFormat amountFormat = new DecimalFormat("0.00");

    private DecimalFormat decimal6Format = new DecimalFormat("#.######");
    private DecimalFormat discountFormat = new DecimalFormat("0.###");

    private DecimalFormat decimalFormat = new DecimalFormat("0.00#########");

    private StringBuilder builder = new StringBuilder();

    public String number2CNMontrayUnit(BigDecimal numberOfMoney) {
        return CnMoneyFormatter.number2CNMontrayUnit(numberOfMoney);
    }


    /**
     * Starts with as many significant digits as maxLength allows and, while the text is too long,
     * removes as many digits as the text overshoots by. Example: 1234.5678 with maxLength 6 gives
     * "1234.57" (7 characters) at 6 digits, so one digit is removed and 5 digits give "1234.6". A
     * maxLength below 1 returns "".
     */
    public String formatWithLength(Object value, int maxLength) {

        if (maxLength < 1) return "";

        // Reuses the instance's builder, so each call replaces the pattern left by the previous one.
        StringBuilder builder = this.builder;
        builder.delete(0, builder.length());
        builder.append("@");

        while (builder.length() < maxLength) {
            builder.append("#");
        }

        String result = formatSignificant(value, builder.length(), RoundingMode.HALF_EVEN);

        while (result.length() > maxLength && builder.length() > 1) {

            int deltaLength = result.length() - maxLength;
            if (deltaLength > builder.length()) {
                deltaLength = builder.length();
            }

            builder.delete(builder.length() - deltaLength, builder.length());

            result = formatSignificant(value, builder.length(), RoundingMode.HALF_EVEN);
        }

        return result;
    }

    /**
     * What a DecimalFormat with ICU's significant-digit pattern of that many '@' and '#' prints,
     * which the JVM's java.text.DecimalFormat takes for a literal "@": at most that many
     * significant digits, rounded as given, no trailing zeros, no grouping. A float or double goes
     * through its shortest decimal text, as ICU reads it.
     */
    public static String formatSignificant(Object value, int digits, RoundingMode rounding) {
        // Doubles and floats go through BigDecimal.valueOf, so the digits come from
        // Double.toString text rather than the exact binary value. Other values are parsed from
        // toString, so a non-numeric object throws NumberFormatException.
        BigDecimal number = value instanceof Double || value instanceof Float
                ? BigDecimal.valueOf(((Number) value).doubleValue()) : new BigDecimal(value.toString());
        // toPlainString keeps results out of exponent form: 100 at 2 digits rounds to 1.0E+2,
        // strips to 1E+2 and prints "100".
        return number.round(new MathContext(digits, rounding)).stripTrailingZeros().toPlainString();
    }

    public String formatPrice(Object value) {
        // Price, quantity and general number formatting all share the same 13-character limit.
        return formatWithLength(value, 13);
    }

    public String formatTaxPrice(Object value) {
        return taxPriceFormat.format(value);
    }

    /**
     * format tax rate number
     * @param value number
     * @return formatted tax rate as string
     */
    public String formatTaxRate(Object value) {
        String comboNumber = taxRateFormat.format(value);

        // A rate with a single digit after "0." is padded to two places, so 0.1 prints "0.10",
        // while 0.13 stays "0.13" and 0 stays "0".
        if (comboNumber.length() == 3
                && !"0.0".equals(comboNumber)
                && comboNumber.startsWith("0.")) {
            comboNumber += "0";
        }

        return comboNumber;
    }

    public String formatDiscount(Object value) {
        return discountFormat.format(value);
    }

	public String formatAmount(Object value) {
        return amountFormat.format(value);
    }

    public String formatQuantity(Object value) {
        return formatWithLength(value, 13);
    }

    public String formatDecimal(Object value) {
        return decimalFormat.format(value);
    }

    public String formatNumber(Object value) {
        return formatWithLength(value, 13);
    }

    /* the following are parsing elements to different data types */

    public static float parseFloat(String str) {

        // Null, empty, "-" and "+" are treated as zero up front; any other malformed text reaches
        // the catch, prints its stack trace and also yields 0.
        if (isBlankNumber(str)) {
            return 0;
        }

        try {
            return Float.parseFloat(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static double parseDouble(String str) {

        if (isBlankNumber(str)) {
            return 0;
        }

        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static int parseInt(String str) {

        if (isBlankNumber(str)) {
            return 0;
        }

        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static long parseLong(String str) {

        if (isBlankNumber(str)) {
            return 0;
        }

        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return 0;
    }

    private static boolean isBlankNumber(String str) {
        return str == null
                || str.isEmpty()
                || "-".equals(str)
                || "+".equals(str);
    }

    public static BigDecimal parseBigDecimal(String str) {

        // Follows the same lenient rule as the primitive parsers but returns BigDecimal.ZERO.
        if (isBlankNumber(str)) {
            return BigDecimal.ZERO;
        }

        try {
            return new BigDecimal(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return BigDecimal.ZERO;
    }

    public static TaxNumberFormat getInstance() {

        if (instance == null) {
            instance = new TaxNumberFormat();
        }

        return instance;
    }

}
