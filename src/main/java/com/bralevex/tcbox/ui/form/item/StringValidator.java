/*
 * Validates a String item value against up to three rules: required, minimum length and a
 * regular-expression format. Each rule is switched on by a non-empty message. The rules run in
 * that order, and the first failure is returned with code -1, -2 or -3. A value that is not a
 * String fails with -1.
 */
package com.bralevex.tcbox.ui.form.item;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.ErrorInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringValidator implements Validator {

    private String requiredMessage = "";
    private int minLength = -1;
    private String minLengthMessage = "";
    private Pattern pattern;
    private String formatMessage = "";

    /**
     * An empty message switches the required check off, so an empty value moves on to the later
     * checks.
     */
    public StringValidator(@NonNull String message) {
        requiredMessage = message;
    }

    public StringValidator addMinLength(int min, @NonNull String message) {
        minLength = min;
        minLengthMessage = message;
        return this;
    }

    public StringValidator addFormat(@NonNull String regEx, @NonNull String message) {
        pattern = Pattern.compile(regEx);
        formatMessage = message;
        return this;
    }

    @Override
    public ErrorInfo checkItem(FormItem item) {
        Object object = item.getValue();
        if (!(object instanceof String)) {
            return new ErrorInfo(-1, "Value is not a String");
        }
        String value = (String) object;
        // 表单内容非空检验
        if (!requiredMessage.isEmpty() && value.isEmpty()) {
            return new ErrorInfo(-1, requiredMessage);
        }

        // 表单内容最小长度检验
        if (!minLengthMessage.isEmpty()) {
            // Applies only once addMinLength has set a non-empty message. With min 6, "abc" has
            // length 3 and fails with code -2.
            if (value.length() < minLength) {
                return new ErrorInfo(-2, minLengthMessage);
            }
        }

        // 表单内容格式检验
        if (!formatMessage.isEmpty()) {
            // addFormat sets the pattern and its message together, so a non-empty message means a
            // compiled pattern exists. matches() must cover the whole string, so pattern "[0-9]+"
            // rejects "12a" with code -3.
            Matcher matcher = pattern.matcher(value);
            if (!matcher.matches()) {
                return new ErrorInfo(-3, formatMessage);
            }
        }

        return ErrorInfo.OK;
    }
}
