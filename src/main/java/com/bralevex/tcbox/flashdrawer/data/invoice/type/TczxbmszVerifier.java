/*
 * Supplies the per-tag rule table for TCZXBMSZ messages. InvoiceRuleBase parses the XML, looks up
 * each tag in this table and checks its text, and tags with no entry are not checked. The table is
 * built once per instance when the field is initialised and is then returned for every message.
 */
package com.bralevex.tcbox.flashdrawer.data.invoice.type;

import com.bralevex.tcbox.flashdrawer.data.verifier.InvoiceRuleBase;
import com.bralevex.tcbox.flashdrawer.data.validation.TagRule;
import com.bralevex.tcbox.flashdrawer.data.validation.TagVerifyRegistry;

import java.util.regex.Pattern;

/**
 * TCZXBMSZ报文的规则验证器
 */
public class TczxbmszVerifier extends InvoiceRuleBase
{
    /**
     * Returns the same registry whatever the message content is, so all TCZXBMSZ messages are
     * checked against one table.
     */
    @Override
    protected TagVerifyRegistry selectRules( String xml )
    {
        return rules;
    }

    /**
     * Builds a fresh registry on each call. Within this class, only the field initializer calls
     * it.
     */
    protected TagVerifyRegistry createRules()
    {
        TagVerifyRegistry _rules = new TagVerifyRegistry();

        // The pattern accepts exactly one character, either 1 or 2.
        _rules.put("czlx", new TagRule(1, 1, false, Pattern.compile("^[1-2]{1}$") ) );
        // The pattern has two alternatives: a single whitespace character, or a run of digits
        // anchored at both ends.
        _rules.put("bm", new TagRule(0,100, true, Pattern.compile("\\s|^\\d*$") ) );
        // The pattern accepts only digits.
        _rules.put("pid", new TagRule(19,19, true, Pattern.compile("^\\d*$") ) );
        // The character class rejects emoji in the listed surrogate ranges, symbols U+2600 to
        // U+27FF, the listed ASCII punctuation, the fullwidth question mark, the 《 》 book-title
        // marks, the euro and registered signs, apostrophes, square brackets and backslash. The
        // same class recurs for many tags below.
        _rules.put("mc", new TagRule(0, 92, true, Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*") ) );

        // Under ".*", any characters except line terminators are accepted.
        _rules.put("zzstsgl", new TagRule(0, 500, true, Pattern.compile(".*") ) );
        _rules.put("zzszcyj", new TagRule(0, 400, true, Pattern.compile(".*") ) );
        _rules.put("zzstsgldm", new TagRule(0, 120, true, Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*") ) );

        // This copy of the excluded-character class leaves out '/', so a slash passes for gjz
        // while the other tags using this class reject it.
        _rules.put("gjz", new TagRule(0, 2000, true, Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\u20ac\u00ae'\\[\\\\\\]]*") ) );
        // The two alternatives in this pattern are N and Y. The same pattern is reused for the
        // other yes/no flags.
        _rules.put("hzx", new TagRule(0, 1, true, Pattern.compile("^N|Y{1}") ) );
        _rules.put("kyzt", new TagRule(0, 1, true, Pattern.compile("^N|Y{1}") ) );
        _rules.put("yxbz", new TagRule(0, 1, true, Pattern.compile("^N|Y{1}") ) );
        // The pattern accepts only characters in the CJK range U+4E00 to U+9FA5, or nothing.
        _rules.put("prov", new TagRule(0, 20, true, Pattern.compile("[\\u4E00-\\u9FA5]*") ) );

        _rules.put("by1", new TagRule(0, 20, true, Pattern.compile(".*") ) );
        // The pattern has no quantifier, so it describes exactly one non-whitespace character.
        _rules.put("by2", new TagRule(0, 10, true, Pattern.compile("[^\\s]") ) );
        _rules.put("By3", new TagRule(0, 0, true, Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*") ) );
        // The '.' here is unescaped, so the pattern means two digit runs with any single character
        // between them; "1.0" is one string it accepts.
        _rules.put("bb", new TagRule(0, 10, true, Pattern.compile("\\d+.\\d+") ));


        // The pattern is a yyyy-MM-dd form where the year starts with 2, the month is 01 to 12,
        // and the day's first digit is 0 to 3.
        _rules.put("gdqjzsj", new TagRule(0, 14, true, Pattern.compile("2[0-9]{3}-(0[1-9]|[1][0-2])-[0-3][0-9]") ) );
        _rules.put("qysj", new TagRule(0, 30, true, Pattern.compile("2[0-9]{3}-(0[1-9]|[1][0-2])-[0-3][0-9]") ) );
        // The pattern has three alternatives: "yyyy-MM-dd HH:mm:ss", a shorter
        // "MM-ddHH:mm:ss"-shaped form, or a bare "HH:mm:ss".
        _rules.put("gxsj", new TagRule(0, 30, true, Pattern.compile("(\\d{4}-\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}:\\d{2})|(\\d{2}-\\d{2}\\d{2}:\\d{2}:\\d{2})|(\\d{2}:\\d{2}:\\d{2})") ) );
        _rules.put("jm", new TagRule(0, 20, true, Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*") ) );

        _rules.put("syyh", new TagRule(0, 1, true, Pattern.compile("^N|Y{1}") ) );
        _rules.put("yhlx", new TagRule(0, 50, true, Pattern.compile(".*") ) );

        // The pattern accepts one digit from 1 to 3.
        _rules.put("mslx", new TagRule(0, 40, true, Pattern.compile("[1-3]{1}") ) );

        // The pattern is a list of rates joined by the ideographic comma U+3001, where the last
        // rate must be 0 followed by a decimal part. For "0、0.13", "0、" matches the repeated group
        // and "0.13" matches the final part.
        _rules.put("kysl", new TagRule(0, 100, true, Pattern.compile("((0|(0\\.\\d+))\u3001)*(0\\.\\d+)") ) );
        // The pattern accepts a leading 0, a dot, then any number of digits, as in "0.13".
        _rules.put("sl", new TagRule(0,20, true, Pattern.compile("0{1}\\.\\d*") ));

        _rules.put("ggxh", new TagRule(0, 36, true, Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*") ) );
        _rules.put("jldw", new TagRule(0, 14, true, Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*") ) );
        // The alternatives are a number with a decimal point, or a value of the form 0.x that
        // contains a nonzero digit.
        _rules.put("dj", new TagRule(0, 12, true, Pattern.compile("^[0-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*$") ));

        _rules.put("hsbz", new TagRule(0, 1, true, Pattern.compile("^N|Y{1}") ) );
        // The pattern is a list of percentages joined by U+3001, such as "13%、9%".
        _rules.put("zzssl", new TagRule(0, 100, true, Pattern.compile("(\\d+%\u3001)*(\\d+%)") ) );
        _rules.put("nsrsbh", new TagRule(0, 20, false, Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*") ) );
        _rules.put("sypc", new TagRule(0, 20, true, Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*") ) );
        _rules.put("czydm", new TagRule(0, 20, true, Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*") ) );
        _rules.put("sysj", new TagRule(0, 30, true, Pattern.compile("(\\d{4}-\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}:\\d{2})|(\\d{2}-\\d{2}\\d{2}:\\d{2}:\\d{2})|(\\d{2}:\\d{2}:\\d{2})") ) );
        _rules.put("cmbz", new TagRule(0, 1, true, Pattern.compile(".*") ) );
        _rules.put("hgpm", new TagRule(0, 2000, true, Pattern.compile(".*") ) );
        _rules.put("gmtjdm", new TagRule(0, 100, true, Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*") ) );


        return _rules;
    }

    /**
     * Each verifier instance builds and keeps its own registry.
     */
    private TagVerifyRegistry rules = createRules();
}
