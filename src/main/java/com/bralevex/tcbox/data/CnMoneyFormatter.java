/*
 * Spells a money amount in Chinese capital numerals with units, after rounding half up to two
 * decimals. Digits are read from lowest to highest and each glyph is inserted at the front.
 * numUnit indexes chineseUnits: 0 and 1 for the two fractional places, 2 for the integer unit, and
 * a group unit every four places after that (6, 10, 14, 18). Amounts that are zero or round to
 * zero return a fixed text, negatives get a leading sign, and amounts whose last decimal digit is
 * zero end with the closing suffix.
 */
package com.bralevex.tcbox.data;

import java.math.BigDecimal;

class CnMoneyFormatter {
    private final static String[] chineseDigits = new String[] { "零", "壹",
            "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖" };
    private final static String[] chineseUnits = new String[] { "分", "角", "圆",
            "拾", "佰", "仟", "万", "拾", "佰", "仟", "亿", "拾", "佰", "仟", "兆",
            "拾", "佰", "仟", "京", "拾", "佰", "仟" };

    public static String number2CNMontrayUnit(BigDecimal numberOfMoney) {
        StringBuffer sb = new StringBuffer();
        int signum = numberOfMoney.signum();
        if (signum == 0) {
            return "零圆整";
        }
        // Shifts the decimal point two places and rounds half up (mode 4), so 1005.5 becomes
        // 100550 and scale holds the last two digits, 50.
        long number = numberOfMoney.movePointRight(2)
                .setScale(0, 4).abs().longValue();
        long scale = number % 100;
        int numUnit = 0;
        boolean getZero = false;
        if (number == scale && number == 0) {
            return "零圆整";
        }
        // Trailing zero fractional digits are dropped before the loop so they print nothing. For
        // 100550 the final 0 is removed, number becomes 10055, and the loop starts at unit index
        // 1.
        if (scale <= 0) {
            number = number / 100;
            numUnit = 2;
            getZero = true;
        }
        if (scale > 0 && scale % 10 <= 0) {
            number = number / 10;
            numUnit = 1;
            getZero = true;
        }
        // number of consecutive zero digits seen so far
        int zeroCount = 0;
        while (true) {
            if (number <= 0) {
                break;
            }
            int index = (int) (number % 10);
            if (index > 0) {
                if (numUnit == 9 && zeroCount >= 3) {
                    sb.insert(0, chineseUnits[6]);
                }
                if (numUnit == 13 && zeroCount >= 3) {// 兆上面的周期要重写设置
                    sb.insert(0, chineseUnits[10]);
                }
                sb.insert(0, chineseUnits[numUnit]);
                sb.insert(0, chineseDigits[index]);
                zeroCount = 0;
                getZero = false;
            } else {
                zeroCount++;
                // getZero collapses a run of zeros into a single zero glyph and suppresses zeros
                // next to dropped low digits; group units print only when digits remain above
                // them. Trace for 10055: 5 with unit 1, 5 with unit 2, one zero glyph, a skipped
                // zero, then 1 with unit 5, giving 壹仟零伍圆伍角整.
                if (!getZero) {
                    sb.insert(0, chineseDigits[index]);
                }
                if (numUnit == 2) {
                    if (number > 0) {
                        sb.insert(0, chineseUnits[numUnit]);
                    }
                } else if (((numUnit - 2) % 4) == 0) {
                    if (number % 1000 > 0) {
                        sb.insert(0, chineseUnits[numUnit]);
                    }
                }
                getZero = true;
            }
            number = number / 10;
            numUnit++;
        }
        if (signum == -1) {
            sb.insert(0, "负");
        }
        if (scale % 10 <= 0) {
            sb.append("整");
        }
        return sb.toString();
    }
}
