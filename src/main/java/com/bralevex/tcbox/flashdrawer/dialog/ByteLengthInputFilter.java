/*
 * Caps an edit field at a number of GBK bytes by trimming the inserted text from its end until the
 * whole field fits.
 */
package com.bralevex.tcbox.flashdrawer.dialog;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

public final class ByteLengthInputFilter implements InputFilter {
    private final int maxBytes;

    public ByteLengthInputFilter(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        while (true) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(dest)
                    .replace(dstart, dend, source.subSequence(start, end));
            try {
                // Each pass measures the field as it would read after the edit: with maxBytes 4,
                // dest "ab" and source "cde" give 5 bytes, so one character is cut, and "cd" fits
                // and is returned.
                int bytes = stringBuilder.toString().getBytes("GBK").length;
                if (bytes <= maxBytes) {
                    return source;
                }
                source = source.subSequence(start, --end);
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
                // Without the GBK charset nothing can be measured, so every insertion is dropped.
                return "";
            }
        }
    }
}
