/*
 * Checks one piece of text, passed as tagName, against a rule.
 */
package com.bralevex.tcbox.flashdrawer.data.validation;

import com.bralevex.tcbox.base.result.ErrorInfo;

public interface TagVerifier {
    ErrorInfo verify(String tagName, TagRule rule);
}
