/*
 * Maps each tag name to a rule and the verifier that applies it, and runs that pair on demand.
 * Tags put without a verifier share one RegexVerifier instance, and putting a tag again replaces
 * its entry.
 */
package com.bralevex.tcbox.flashdrawer.data.validation;

import com.bralevex.tcbox.base.result.ErrorInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用表单验证器
 */
public class TagVerifyRegistry {

    private Map<String, RuleEntry> entries = new HashMap<>();//存放标签规则表

    private RegexVerifier defaultVerifier = new RegexVerifier();

    public TagRule getRuleByTag(String tagName) {
        if(entries.containsKey(tagName)) {
            return entries.get(tagName).getmRules();
        }else{
            return  null;
        }
    }

    public void put(String tagName, TagRule rule) {
        entries.put(tagName, new RuleEntry(rule, defaultVerifier));
    }

    public void put(String tagName, TagRule rule, TagVerifier verifier) {
        entries.put(tagName, new RuleEntry(rule, verifier));
    }

    /**
     * Adds the map's entries as they are; verify and getRuleByTag then read each value as a
     * RuleEntry.
     */
    public void putAll(Map map) {
        entries.putAll(map);
    }

    public ErrorInfo verify(String tagName, String content) {
        // The tag must be registered first, checked with containsTag, since an unknown tag makes
        // entries.get return null before verify is reached.
        return  entries.get(tagName).getmTagVerify().verify(content, getRuleByTag(tagName));
    }

    /**
     * Returns the live map, so changes made through it affect later lookups.
     */
    public Map<String, RuleEntry> getmMap() {
        return entries;
    }

    public boolean containsTag(String tagName) {
        return entries.containsKey(tagName);
    }

    private class RuleEntry{
        private TagRule rule;
        private TagVerifier tagVerifier;

        public RuleEntry(TagRule rule, TagVerifier tagVerifier) {
            this.rule = rule;
            this.tagVerifier = tagVerifier;
        }

        public TagRule getmRules() {
            return rule;
        }

        public void setmRules(TagRule rule) {
            this.rule = rule;
        }

        public TagVerifier getmTagVerify() {
            return tagVerifier;
        }

        public void setmTagVerify(TagVerifier tagVerifier) {
            this.tagVerifier = tagVerifier;
        }
    }
}
