/*
 * Checks a tag's text against a TagRule's empty and length limits plus a numeric format chosen by
 * the constructor's mode, and returns the outcome as an ErrorInfo code and message. Code 0 means
 * pass; -1 means empty when not allowed, bad length, or bad format. The static helpers do the
 * length count and the number parsing and can also be called on their own.
 */
package com.bralevex.tcbox.flashdrawer.data.validation;

import com.bralevex.tcbox.base.result.ErrorInfo;

import java.util.regex.Pattern;

public class FormatValidator implements TagVerifier{

    /**
     * One of the four constants below; any other value skips the format check.
     */
    private int mode;

    public static final int ONLY_LONG = 0;
    public static final int ONLY_DOUBLE = 1;
    public static final int INT_ADN_DOUBLE = 2;
    public static final int PERCENT = 3;

    public FormatValidator(int mode) {
        this.mode = mode;
    }

    @Override
    public ErrorInfo verify(String tagName, TagRule rule) {
        ErrorInfo info = null;
        int code = -1;
        String msg = "正常";

        String content = tagName;
        int length = content.length();

        int minLenth = rule.minLenth;
        int maxLenth = rule.maxLenth;
        Pattern pattern = rule.regEx;
        boolean isEmpty = rule.isEmptyEnabled;

        if ("".equals(content)) {
            if(!isEmpty) {
                code = -1;
                msg = "内容不能为空的Tag";
            } else {
                code = 0;
                msg = "正常";
            }
        } else {
            // 长度非法时即使格式正确也返回失败码
            int passCode = 0;
            //数据长度判断
            if (!isLenthLegal(content, minLenth, maxLenth)) {
                passCode = -1;
                msg = "数据长度非法";
            }
            //内容格式判断
            switch (mode) {
                // A format failure leaves code at -1 and replaces the length message; a format
                // pass copies passCode, so a wrong length still gives -1 with the length message.
                case ONLY_LONG:
                    if(!isLong(tagName)) {
                        msg = "内容格式错误";
                    } else {
                        code = passCode;
                    }
                    break;
                case ONLY_DOUBLE:
                    if(!isDouble(tagName)) {
                        msg = "内容格式错误";
                    } else {
                        code = passCode;
                    }
                    break;
                case INT_ADN_DOUBLE:
                    // Accepts text that parses as either a double or a long; for example "1e3"
                    // passes through the double parse.
                    if(!isDouble(tagName) && !isLong(tagName)) {
                        msg = "内容格式错误";
                    } else {
                        code = passCode;
                    }
                break;
                case PERCENT:
                    if(!isPercent(tagName)) {
                        msg = "内容格式错误";
                    } else {
                        code = passCode;
                    }
                break;
                default:
                    code = passCode;
                    break;
            }

        }

        info = new ErrorInfo(code, msg);

        return info;
    }

    public static boolean isLenthLegal(String tagName, int minLenth, int maxLenth) {
        boolean isLegal = true;
        int length = 0;
        // Counts ASCII characters as 1 and every other char as 2. Example: "12中" gives 1+1+2 = 4,
        // which fails a max of 3.
        for (int i = 0; i < tagName.length(); i++) {
            char ch = tagName.charAt(i);
            if (ch < 128) {
                length++;
            } else {
                length += 2;
            }
        }
        if (!(length >= minLenth && length <= maxLenth))
            isLegal = false;
        return isLegal;
    }

    public static boolean isDouble(String tagName) {
        try {
            // Any exception from the parse means false; "1e3" and "3.5" pass here but not in
            // isLong.
            Double.valueOf(tagName);
        }catch(Exception e) {
            return false;
        }
        return true;
    }

    public static boolean isLong(String tagName) {
        try {
            Long.valueOf(tagName);
        }catch(Exception e) {
            return false;
        }
        return true;
    }

    public static boolean isPercent(String tagName) {
        double percent;
        try {
            percent = Double.valueOf(tagName);
        }catch(Exception e) {
            return false;
        }
        // There is no lower bound: "0.5" and "-3" pass, "1.5" fails.
        return percent <= 1;
    }
}
