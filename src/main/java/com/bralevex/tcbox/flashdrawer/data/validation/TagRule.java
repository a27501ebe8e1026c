/*
 * Holds the limits one tag's content is checked against; the lengths are compared with the
 * verifiers' count, where non-ASCII chars weigh 2.
 */
package com.bralevex.tcbox.flashdrawer.data.validation;

import java.util.regex.Pattern;

public class TagRule {

    public final int minLenth;
    public final int maxLenth;
    public final boolean isEmptyEnabled;
    public Pattern regEx;

    public TagRule(int minLenth, int maxLenth, boolean isEmptyEnabled, Pattern regEx) {
        this.minLenth = minLenth;
        this.maxLenth = maxLenth;
        this.isEmptyEnabled = isEmptyEnabled;
        this.regEx = regEx;
    }

    /**
     * Leaves regEx null, which RegexVerifier treats as no format check.
     */
    public TagRule(int minLenth, int maxLenth, boolean isEmptyEnabled) {
        this.minLenth = minLenth;
        this.maxLenth = maxLenth;
        this.isEmptyEnabled = isEmptyEnabled;
    }
}
