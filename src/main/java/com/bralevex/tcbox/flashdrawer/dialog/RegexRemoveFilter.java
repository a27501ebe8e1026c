/*
 * Deletes every match of a pattern from the inserted range and keeps the rest, along with any
 * spans the source carries.
 */
package com.bralevex.tcbox.flashdrawer.dialog;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexRemoveFilter implements InputFilter {
    private Pattern pattern;

    public RegexRemoveFilter(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    public RegexRemoveFilter(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // An empty source is a deletion, and returning "" lets it go through.
        if (source.length() == 0)
            return "";

        CharSequence inputStr = source.subSequence(start, end);

        Matcher matcher = pattern.matcher(inputStr);

        if (matcher.find()) {
            // replaceAll resets the matcher first, so the earlier find() only decides whether any
            // match exists.
            CharSequence outStr = matcher.replaceAll("");

            if (source instanceof Spanned) {
                if (outStr.length() == 0)
                    return "";

                SpannableString sp = new SpannableString(outStr);

                TextUtils.copySpansFrom((Spanned) source, start, sp.length(),
                        null, sp, 0);
                return sp;
            }

            return outStr;
        }

        // Returning null tells Android to keep the input as typed.
        return null;
    }
}
