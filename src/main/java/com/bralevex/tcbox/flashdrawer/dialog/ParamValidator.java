/*
 * Checks a server address with two precompiled patterns, each matched against the whole string;
 * null fails both.
 */
package com.bralevex.tcbox.flashdrawer.dialog;

import java.util.regex.Pattern;

/**
 * 服务器地址检查：validate 判断是否按 IP 地址书写，validateIP 判断是否为有效的 IPv4 地址
 */
public class ParamValidator {
    /**
     * Only digits and dots are allowed, so "1..2" and "999" both pass.
     */
    private static final Pattern IP_LIKE = Pattern.compile("[\\d.]+");
    /**
     * Each of the four parts must be 0 to 255 with no leading zero: "10" passes through [1-9]?\d,
     * but "010" and "256" fail.
     */
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    public boolean validate(String text) {
        return text != null && IP_LIKE.matcher(text).matches();
    }

    public boolean validateIP(String text) {
        return text != null && IPV4.matcher(text).matches();
    }
}
