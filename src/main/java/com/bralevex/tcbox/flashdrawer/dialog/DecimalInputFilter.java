/*
 * Checks each edit of a numeric field against the current text (dest), the inserted text (source)
 * and the replaced range: only digits and points get in, with caps on total length (point
 * included), on the integer and decimal digits, and optionally on the value. Returning "" drops
 * the insertion, returning dest's replaced slice keeps the old text, and "0." rewrites a first
 * point or zero.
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
public class DecimalInputFilter implements InputFilter {
    private final String decimalPoint = ".";
    private int totalLength = 9;   // 最大位数
    private int integerLength = 0; // 整数位数
    private int decimalLength = 2;  // 小数位数
    private Pattern pattern = Pattern.compile("([0-9]|\\.)*");
    /**
     * Zero means no value cap; the check near the end runs only when this is non-zero.
     */
    private double maxValue = 0;

    public DecimalInputFilter(int totalLength, int integerLength, int decimalLength) {
        if (totalLength < 0 || integerLength < 0 || decimalLength < 0)
            throw new IllegalArgumentException("length params can not negative");

        if (integerLength > totalLength)
            throw new IllegalArgumentException("integerLength > totalLength");

        if (decimalLength > totalLength)
            throw new IllegalArgumentException("decimalLength > totalLength");

        this.totalLength = totalLength;
        this.integerLength = integerLength;
        this.decimalLength = decimalLength;
        maxValue = 0;
    }

    public DecimalInputFilter(int totalLength, int decimalLength) {
        this(totalLength, 0, decimalLength);
    }

    public DecimalInputFilter(int totalLength, int decimalLength, double maxValue) {
        this(totalLength, 0, decimalLength);
        this.maxValue = maxValue;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        // 当已经超过总长度的时候
        if (dest.length() >= totalLength) {
            // Once the field is full, even a replacement of selected text is refused; deletions
            // still work because their source is empty.
            return "";
        }

        String sourceString = source.toString();

        if (TextUtils.isEmpty(sourceString))
            return "";

        String currentString = dest.toString();

        if (source.toString().contains(decimalPoint)) {
            // 当要添加小数点时：判断小数点是否合法
            //  这里的totalLength是包括小数点
            // 未设置整数位数时，小数点最晚出现在最后一位之前
            int position = totalLength - 1;

            // 以请输入整数位数为准
            if (integerLength > 0) {
                // With totalLength 9, integerLength 5 and decimalLength 2, a point is allowed
                // while the text is under 7 characters; with integerLength 0 the bound is 8.
                position = integerLength;

                // 如果设置了小数位，则按小数位数计算小数点位置
                if (decimalLength > 0)
                    position = totalLength - decimalLength;
            }

            // 当长度已经达到或者超过最大长度时，不在接受输入
            if (dest.length() >= position)
                return "";
        }

        Matcher matcher = pattern.matcher(source);

        if (currentString.contains(decimalPoint)) {
            if (!matcher.matches()) {
                return "";
            } else {
                // 已有小数点时不再接受小数点
                if (decimalPoint.equals(sourceString)) {
                    return "";
                }

                // With totalLength 9 and decimalLength 2 this is 7: once the point sits at index
                // 7, inserting right before it is refused because the integer part is full.
                int maxInputIndex = totalLength - decimalLength;
                int currentLength = decimalLength;
                int decimalIndex = currentString.indexOf(decimalPoint);
                // 使用整位换算位置进行判断
                int decimalLength = -1;

                // 按设置的整数位数判断
                if (integerLength > 0) {
                    decimalLength = this.decimalLength;
                }
                // 按最大长度进行判断
                else
                    decimalLength = totalLength - decimalIndex - 1;

                // currentLength becomes the smaller of the configured decimals and the room after
                // the point, or the room alone when decimals is 0; totalLength 9, decimalLength 2
                // and "123.4" give room 9 - 3 - 1 = 5, so it stays 2.
                if (currentLength == 0 || currentLength > decimalLength)
                    currentLength = decimalLength;

                // 当前已经无法在输入
                if (dstart == maxInputIndex && decimalIndex == maxInputIndex) {
                    return dest.subSequence(dstart, dend);
                }

                // 以0开头的整数输入
                if (dstart == 0 && "0".equals(sourceString)) {
                    // A zero typed in front of the existing text is dropped.
                    return "";
                }

                // 小数部分长度 = （截止修改位置-小数点位置） + （总长度-截止修改位置）
                int finalLength = dend - decimalIndex + (dest.length() - dend);

                // finalLength counts the point plus the digits after it: with 2 decimals, "123.4"
                // gives 2 and still takes a digit after the point, while "123.45" gives 3 and does
                // not; edits before the point skip this check.
                if (currentLength > 0 && decimalIndex >= 0 && decimalIndex < dstart && (finalLength > currentLength)) {
                    return dest.subSequence(dstart, dend);
                }
            }
        } else {
            // 整数位数
            int integerPlace = integerLength == 0 ? totalLength - 1 : integerLength;

            if (!matcher.matches()) {
                return "";
            }
            // 在整数位的末尾添加
            else if (dstart == integerPlace) {
                // 输入包含小数点时才接受
                if (sourceString.contains(decimalPoint))
                    return dest.subSequence(dstart, dend) + sourceString;

                // At the integer limit only text with a point gets in: with integerLength 5, "."
                // at index 5 of "12345" is kept, while "6" comes back as the empty replaced slice.
                return dest.subSequence(dstart, dend);
            }
            // 当输入点或者0
            else if ((decimalPoint.equals(sourceString) || "0".equals(sourceString)) && TextUtils.isEmpty(currentString)) {
                // An empty field typed with "." or "0" starts as "0.".
                return "0.";
            }
        }

        if (maxValue != 0) {
            try {
                // Source replaces dstart..dend of dest for this check. With maxValue 100, "10" +
                // "5" = 105 is refused, and text that cannot be parsed is refused too.
                double v = Double.parseDouble(currentString.substring(0, dstart) + sourceString
                        + currentString.substring(dend));

                if (v > maxValue) {
                    return dest.subSequence(dstart, dend);
                } else if (v == maxValue) {
                    return sourceString; // 如果达到最大值，不能再添加
                }
            } catch (NumberFormatException e) {
                return dest.subSequence(dstart, dend);
            }
        }

        // The result replaces dstart..dend, so selected text is replaced by source.
        return sourceString;
    }
}
