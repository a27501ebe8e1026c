package com.bralevex.tcbox.data;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * BigDecimal arithmetic on decimal strings. An operand that does not parse yields ZERO instead of
 * an exception, so ZERO cannot tell bad input from a true zero.
 */
public final class Decimals {

    private static RoundingMode roundingMode = RoundingMode.HALF_UP;


    /**
     * A null operand throws NullPointerException from the BigDecimal constructor, which is not
     * caught here.
     */
    public static BigDecimal add(String lV, String rV) {
        try {
            BigDecimal bgL = new BigDecimal(lV);
            BigDecimal bgR = new BigDecimal(rV);
            return bgL.add(bgR);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal subtract(String lV, String rV) {
        try {
            BigDecimal bgL = new BigDecimal(lV);
            BigDecimal bgR = new BigDecimal(rV);
            return bgL.subtract(bgR);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal multiply(String lV, String rV) {
        try {
            BigDecimal bgL = new BigDecimal(lV);
            BigDecimal bgR = new BigDecimal(rV);
            return bgL.multiply(bgR);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Unscaled division throws ArithmeticException for a zero divisor or a non-terminating
     * quotient, e.g. "1" / "3". Neither is caught.
     */
    public static BigDecimal divide(String lV, String rV) {
        try {
            BigDecimal bgL = new BigDecimal(lV);
            BigDecimal bgR = new BigDecimal(rV);
            return bgL.divide(bgR);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Divides this BigDecimal by the specified divisor. The result will have a specified number of decimal places.
     * @param lV the dividend
     * @param rV the divisor
     * @param scale the specified number of decimal places of the result
     * @return the result of lV/rV
     */
    public static BigDecimal divide(String lV, String rV, int scale) {
        // Scale 0 is allowed and rounds to a whole number.
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }

        try {
            BigDecimal bgL = new BigDecimal(lV);
            BigDecimal bgR = new BigDecimal(rV);
            // HALF_UP rounding: "2" / "3" at scale 2 gives 0.67, and "1" / "8" gives 0.13. A zero
            // divisor still throws ArithmeticException.
            return bgL.divide(bgR, scale, roundingMode);
        }
        catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Rounds a number to a specified number of decimal places. The result will have a specified number of decimal places.
     * @param decimal the specified number
     * @param scale digits after the point, must be a positive integer or zero
     * @return the result of the decimal rounding
     */
    public static BigDecimal round(String decimal, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }

        try {
            BigDecimal bgL = new BigDecimal(decimal);
            // Dividing by ONE at a fixed scale rounds or pads: "2.345" at scale 2 gives 2.35, and
            // "2" gives 2.00.
            return bgL.divide(BigDecimal.ONE, scale, roundingMode);
        }
        catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal round(BigDecimal decimal, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }

        try {
            return decimal.divide(BigDecimal.ONE, scale, roundingMode);
        }
        catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

}
