/*
 * Builds ready-made filter arrays for text fields. Most arrays pair a character-removal filter
 * with a length cap, and Android runs an array in order, so forbidden characters are stripped
 * before the length is measured. The two removal filters are shared static instances; they hold
 * only a compiled Pattern and make a new Matcher on each call, so they carry no per-field state.
 * Byte caps count GBK bytes, while LengthFilter counts characters.
 */
package com.bralevex.tcbox.flashdrawer.dialog;

import android.text.InputFilter;

import java.util.regex.Pattern;

public final class InputFilters {
    //字符过滤器：不允许输入后列符号：不允许输入空格：不能使用emoji
    private static final RegexRemoveFilter forbiddenCharFilter = new RegexRemoveFilter(
            Pattern.compile("[`~!@#$%^&*_+<>?？《》{}\\/€®\'\\[\\\\\\]]|[\\s]|[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));

    /**
     * Same removal set as the filter above, except that '#' and '_' are not in its symbol class,
     * so those two characters stay.
     */
    private static final RegexRemoveFilter strictForbiddenCharFilter = new RegexRemoveFilter(
            Pattern.compile("[`~!@$%^$®&*+<>?？《》{}\\/€®\'\\[\\\\\\]]|[\\s]|[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));

    public static InputFilter[] getNewPasswordFilters() {
        // Counts characters, not bytes: at most 8 after forbidden characters are removed.
        return new InputFilter[]{forbiddenCharFilter, new InputFilter.LengthFilter(8)};
    }

    public static InputFilter[] getAddressFilters() {
        return new InputFilter[]{strictForbiddenCharFilter, new ByteLengthInputFilter(80)};
    }

    public static InputFilter[] getBankNameFilters() {
        return new InputFilter[]{forbiddenCharFilter, new ByteLengthInputFilter(60)};
    }

    public static InputFilter[] getAddressAndTelFilters() {
        return new InputFilter[]{strictForbiddenCharFilter, new ByteLengthInputFilter(100)};
    }

    public static InputFilter[] getBankNameAndAccountFilters() {
        return new InputFilter[]{forbiddenCharFilter, new ByteLengthInputFilter(100)};
    }

    public static InputFilter[] getTaxCodeFilters() {
        // AllCaps upper-cases letters first, so the 20-character cap applies to the converted
        // text.
        return new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(20)};
    }

    public static InputFilter[] getDepartmentNameFilters() {
        return new InputFilter[]{forbiddenCharFilter, new ByteLengthInputFilter(100)};
    }

    public static InputFilter[] getStaffNameFilters() {
        // 16 GBK bytes means 16 ASCII characters, or 8 two-byte ones.
        return new InputFilter[]{forbiddenCharFilter, new ByteLengthInputFilter(16)};
    }


    public static InputFilter[] getMeasuringUnitFilters() {
        return new InputFilter[]{forbiddenCharFilter, new ByteLengthInputFilter(14)};
    }

    public static InputFilter[] getSpecificationsFilters() {
        return new InputFilter[]{forbiddenCharFilter, new ByteLengthInputFilter(36)};
    }

    public static InputFilter[] getGoodsNameFilters() {
        return new InputFilter[]{forbiddenCharFilter, new ByteLengthInputFilter(92)};
    }

    public static InputFilter[] getRemarksFilters() {
        return new InputFilter[]{forbiddenCharFilter, new ByteLengthInputFilter(240)};
    }

    public static InputFilter[] getRemarksFiltersFuShu() {
        return new InputFilter[]{forbiddenCharFilter, new ByteLengthInputFilter(216)};
    }

    public static InputFilter[] getRemarksFilterMakeInvoice() {
        return new InputFilter[]{strictForbiddenCharFilter, new ByteLengthInputFilter(130)};
    }

    /*公用过滤器*/
    public static InputFilter[] getLimitFilterNumEngChina() {
        // Keeps only characters in regEx1's CJK range, ASCII letters, digits and '-'.
        return new InputFilter[]{new PatternInputFilter(PatternInputFilter.regEx1)};
    }

    /*公用过滤器*/
    public static InputFilter[] getLimitFilterPointNumEng() {
        // Letters, digits and '.' only; regEx3 below also allows '-'.
        return new InputFilter[]{new PatternInputFilter(PatternInputFilter.regEx2)};
    }

    /*公用过滤器*/
    public static InputFilter[] getLimitFilterPointNumEng3() {
        return new InputFilter[]{new PatternInputFilter(PatternInputFilter.regEx3)};
    }
}
