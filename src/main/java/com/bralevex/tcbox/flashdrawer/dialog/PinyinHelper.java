/*
 * Turns Chinese characters into lowercase, toneless pinyin with pinyin4j and leaves all other
 * characters as they are. One shared instance holds a single output format, set up once in the
 * private constructor. getPinyin walks the text one char at a time and calls convert on each, so
 * "中a" becomes "zhonga".
 */
package com.bralevex.tcbox.flashdrawer.dialog;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（小写，无声调），用于名称的简码和排序
 */
public class PinyinHelper {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final PinyinHelper INSTANCE = new PinyinHelper();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static PinyinHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 每个汉字换成拼音，其他字符不变
     */
    public String getPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        // The text must not be null; an empty string gives "".
        for (int i = 0; i < text.length(); i++) {
            // If convert returns null, the original character is appended unchanged.
            String pinyin = convert(text.substring(i, i + 1));
            sb.append(pinyin != null ? pinyin : text.substring(i, i + 1));
        }
        return sb.toString();
    }

    /**
     * 一个汉字的拼音（多音字取第一个读音），不是汉字时返回null
     */
    public String convert(String character) {
        try {
            // Only the first char of the argument is read, so the argument must not be empty.
            String[] pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(character.charAt(0), format);
            // pinyin4j gives null for characters it has no reading for, and that null is passed
            // on.
            return (pinyins != null && pinyins.length > 0) ? pinyins[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
