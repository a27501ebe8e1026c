/*
 * Checks a tag's text against a TagRule: the empty rule first, then the length limit, then the
 * regular expression. It stops at the first failure and returns code -1 with its message, or 0
 * with 正常 on a pass. TagVerifyRegistry uses it when no verifier is given.
 */
package com.bralevex.tcbox.flashdrawer.data.validation;

import com.bralevex.tcbox.base.result.ErrorInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexVerifier implements TagVerifier{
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
            //数据长度判断
            if (!isLenthLegal(content, minLenth, maxLenth)) {
                code = -1;
                msg = "数据长度非法";
            }
            //正则验证
            else if( pattern != null && !pattern.pattern().equals("") && !isRegExMatch(content, pattern) ) {
                code = -1;
                msg = "内容格式错误";
            }else {
                code = 0;
                msg = "正常";
            }
        }

        info = new ErrorInfo(code, msg);

        return info;
    }

    public boolean isRegExMatch(String content, Pattern pattern) {
        final Matcher matcher = pattern.matcher(content);

        // matches() needs the whole text to match: pattern \d+ accepts "12" but not "12a".
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLenthLegal(String tagName, int minLenth, int maxLenth) {
        boolean isLegal = true;
        int length = 0;
        // Same counting as FormatValidator.isLenthLegal: ASCII chars count 1, all others 2.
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
}
