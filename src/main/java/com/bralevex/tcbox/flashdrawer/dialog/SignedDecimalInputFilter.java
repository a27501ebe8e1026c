/*
 * Restricts an edit field to a decimal number that may start with '-', with a total length, a
 * fixed count of decimals and an optional integer upper bound on the value. It uses the same
 * per-edit decision scheme as the unsigned decimal filter: "" drops the insertion, and the
 * replaced slice of dest keeps the old text.
 */
package com.bralevex.tcbox.flashdrawer.dialog;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入数字过滤器
 */
public class SignedDecimalInputFilter implements InputFilter {
    private final String decimalPoint = ".";
    private int maxValue = 0;
    private int decimalLength = 3;
    private int integerLength = 3;
    /**
     * The optional '-' is accepted only at the start of the inserted text, not after digits within
     * it.
     */
    private Pattern pattern = Pattern.compile("-?([0-9]|\\.)*");

    public SignedDecimalInputFilter(int integerLength, int decimalLength, int maxValue) {
        // The first argument is the total length: (10, 3) stores 6 for the integer part and leaves
        // one place for the point. The field then takes edits until it holds 10 characters,
        // because the guard in filter refuses only past 6 + 3 = 9.
        this.integerLength = integerLength - decimalLength - 1;
        this.decimalLength = decimalLength;
        this.maxValue = maxValue;
    }

    public SignedDecimalInputFilter(int integerLength, int decimalLength) {
        this(integerLength, decimalLength, 0);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        // 当长度已经超过最大长度时，不在接受输入
        if (dest.length() > integerLength + decimalLength)
            return "";

        String sourceString = source.toString();

        if (TextUtils.isEmpty(sourceString))
            return "";

        String currentString = dest.toString();

        Matcher matcher = pattern.matcher(source);

        if (currentString.contains(decimalPoint)) {
            if (!matcher.matches()) {
                return "";
            } else {
                // 已有小数点时不再接受小数点
                if (decimalPoint.equals(sourceString)) {
                    return "";
                }

                int decimalIndex = currentString.indexOf(decimalPoint);

                // 当前已经无法在输入
                if (dstart == integerLength && decimalIndex == integerLength) {
                    return dest.subSequence(dstart, dend);
                }

                int currentLength = this.decimalLength;

                // 以0开头的整数输入
                if (dstart == 0 && "0".equals(sourceString)) {
                    return "";
                }

                // 小数部分长度 = （截止修改位置-小数点位置） + （总长度-截止修改位置）
                int finalLength = dend - decimalIndex + (dest.length() - dend);

                // With 3 decimals, "1.234" gives 5 - 1 = 4 > 3, so a digit after the point is
                // refused; "1.23" gives 3 and accepts one more.
                if (decimalIndex >= 0 && decimalIndex < dstart && (finalLength > currentLength)) {
                    return dest.subSequence(dstart, dend);
                }
            }
        } else {
            // 整数位数
            int integerPlace = integerLength;

            if (!matcher.matches()) {
                return "";
            }
            // 在整数位的末尾添加
            else if (dstart == integerPlace) {
                // 输入包含小数点时才接受
                if (sourceString.contains(decimalPoint))
                    return dest.subSequence(dstart, dend) + sourceString;

                return dest.subSequence(dstart, dend);
            }
            // 当输入点或者0
            else if ((decimalPoint.equals(sourceString) || "0".equals(sourceString)) && TextUtils.isEmpty(currentString)) {
                return "0.";
            }
        }

        if (maxValue != 0) {
            String resultString = currentString.substring(0, dstart) + sourceString + currentString.substring(dend);
            try {
                double v = Double.parseDouble(resultString);

                // Only an upper bound is applied, so negative values pass whatever their size.
                if (v > maxValue) {
                    return dest.subSequence(dstart, dend);
                } else if (v == maxValue) {
                    return source; // 如果达到最大值，不能再添加
                }
            } catch (NumberFormatException e) {
                // A lone "-" cannot be parsed but is let through so a negative number can be
                // started; other unparsable results are refused.
                if (!"-".equals(resultString))
                    return dest.subSequence(dstart, dend);
            }
        }

        return sourceString;
    }
}
