/*
 * Filters inserted text one character at a time, keeping only the characters that fully match the
 * configured single-character pattern. When the source carries spans, they are copied onto the
 * filtered text.
 */
package com.bralevex.tcbox.flashdrawer.dialog;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternInputFilter implements InputFilter {

    private Pattern mPattern;

    /**
     * matches() already requires the whole string to match, so the leading ^ changes nothing; each
     * pattern accepts exactly one character.
     */
    public static final String regEx1 = "^[\\u4e00-\\u9fa5A-Za-z0-9-]";

    public static final String regEx2 = "[A-Za-z0-9\\.]";

    public static final String regEx3 = "[A-Za-z0-9\\.\\-]";

    public PatternInputFilter(String regEx) {
        this.mPattern = Pattern.compile(regEx);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < source.length(); i++) {
            String s = source.subSequence(i, i + 1).toString();
            Matcher matcher = mPattern.matcher(s);
            if (matcher.matches()) { //符合规则
                sb.append(s);
            }
        }
        if (source instanceof Spanned && sb.length() > 0) {
            SpannableString sp = new SpannableString(sb.toString());
            TextUtils.copySpansFrom((Spanned) source, start, sp.length(),
                    null, sp, 0);
            return sp;
        } else {
            // An empty result drops the whole insertion.
            return sb.toString();
        }
    }
}
