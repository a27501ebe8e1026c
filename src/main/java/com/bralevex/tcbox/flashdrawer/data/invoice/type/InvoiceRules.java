/*
 * Chooses a set of per-tag validation rules for an invoice XML string. It reads the text between
 * the first <fplxdm> and </fplxdm> tags and builds the registry for code 025, 004, 007 or 026.
 * Every registry starts from commonRules. Types 004, 007 and 026 then merge in detailRules, and
 * each type method last puts its own entries, some of which reuse keys already added. Each call
 * builds fresh registries and compiles new patterns, so no state is kept in fields or shared
 * between calls.
 */
package com.bralevex.tcbox.flashdrawer.data.invoice.type;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.data.verifier.InvoiceRuleBase;
import com.bralevex.tcbox.flashdrawer.data.validation.FormatValidator;
import com.bralevex.tcbox.flashdrawer.data.validation.TagRule;
import com.bralevex.tcbox.flashdrawer.data.validation.TagVerifier;
import com.bralevex.tcbox.flashdrawer.data.validation.TagVerifyRegistry;

import java.util.regex.Pattern;

/**
 * 发票种类验证规则集合类
 */

public class InvoiceRules extends InvoiceRuleBase {


    /**
     * Returns the registry for the parsed type code, or null for any code other than the four
     * cases; e.g. "<fplxdm>007</fplxdm>" leads to rulesFor007. Each case ends in break, so only
     * one builder runs per call.
     */
    @Override
    protected TagVerifyRegistry selectRules(String xmlString){

        String InvoiceType = parseInvoiceType(xmlString);

        TagVerifyRegistry retRules;

        switch (InvoiceType){

            case "025": retRules = rulesFor025();
                       break;

            case "004": retRules = rulesFor004();
                       break;

            case "007": retRules = rulesFor007();
                        break;

            case "026": retRules = rulesFor026();
                       break;

            default: retRules = null;
        }


        return retRules;

    }


    //取出 <fplxdm> 标签中的发票类型代码
    private String parseInvoiceType(String xmlString){
        // The StringBuffer is used only for its indexOf and subSequence; nothing is appended to
        // it.
        StringBuffer stringBuffer = new StringBuffer(xmlString);

        String tagName = "<fplxdm>";
        // For "<a><fplxdm>026</fplxdm>" the tag starts at 3, so valueStart is 3 + 8 = 11, valueEnd
        // is 14 and the result is "026".
        int valueStart = stringBuffer.indexOf(tagName) + tagName.length();
        int valueEnd    = stringBuffer.indexOf("</fplxdm>", valueStart );

        // If no closing tag follows valueStart, valueEnd is -1 and subSequence throws an
        // IndexOutOfBoundsException.
        CharSequence value = stringBuffer.subSequence(valueStart, valueEnd);
        return value.toString();
    }

    //025，004，007，026通用规则
    protected TagVerifyRegistry commonRules(){

        // Built anew on each call, so a type method can add entries to its copy without affecting
        // the registries of other types.
        TagVerifyRegistry rules = new TagVerifyRegistry();

        // "^\\d*$" accepts only ASCII digits but also matches the empty string, so rejecting an
        // empty value is not done by the pattern.
        rules.put("jqbh",   new TagRule( 12, 12,     false, Pattern.compile("^\\d*$")));

        //xhdwmc 销货单位名称，排除表情符号与特殊字符
        rules.put("xhdwmc",   new TagRule( 0, 80,     true,  Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*")));

        //发票类型代码, 3位,025，007，004，026
        rules.put("fplxdm",   new TagRule(3,3,   false,  Pattern.compile("^025$|^007$|^004$|^026$")));
        //开具类型
        rules.put("kplx",     new TagRule(1, 1,   false,  Pattern.compile("^[0-1]{1}")));

        //购买方名称
        rules.put("ghdwmc",   new TagRule( 1, 80,     false,  Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*")));

        // dj, sl, je, se and the totals below carry no pattern; their value check is a
        // FormatValidator, built with argument 1 except for sl, which uses 3.
        rules.put("dj",  new TagRule( 0,13, true),
                new FormatValidator(1));

        rules.put("sl",  new TagRule( 0,13, true),
                new FormatValidator(3));

        rules.put("je",   new TagRule( 0, 13,     false),
                new FormatValidator(1));

        rules.put("se",  new TagRule(1,13,false),
                                    new FormatValidator(1));

        rules.put("hjje",   new TagRule(1, 13,     false),
                   new FormatValidator(1));

        rules.put("hjse",  new TagRule(1, 13,     false),
                   new FormatValidator(1));

        rules.put("jshj",   new TagRule(1, 13,     false),
                   new FormatValidator(1));

        // The class allows only CJK ideographs U+4E00 to U+9FA5 and ASCII letters, so digits,
        // spaces and punctuation do not match; fhr, kpr and dw use the same class.
        rules.put("skr",   new TagRule(1, 20,     false,  Pattern.compile("[\\u4E00-\\u9FA5A-Za-z]+$")));

        rules.put("yfphm",   new TagRule(8, 8,     true,  Pattern.compile("^\\d*$")));

        // The first branch takes digits, a dot and optional digits, such as "33.0"; the second
        // takes "0." followed by digits that include a nonzero one, such as "0.05".
        rules.put("bmbbbh",   new TagRule(1, 20,     false,  Pattern.compile("^[0-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*$")));

        // A first digit 1 to 9 followed by any digits, so a value starting with 0 does not match
        // from its first character.
        rules.put("spbm",   new TagRule(19, 19,     false,  Pattern.compile("[1-9]\\d*")));

        // One to ten two-character units, each two digits or two uppercase letters, so "01AB"
        // matches while "1" and "0a" do not; a full match is even in length, from 2 to 20.
        rules.put("zxbm",   new TagRule(2, 20,     true,  Pattern.compile("^(([0][0-9]|[1-9][0-9]|[A-Z]{2}){1,10})$")));

        rules.put("yhzcbs",   new TagRule(1, 1,      false,  Pattern.compile("^[0-1]{1}")));
        // ".*" accepts any text without line terminators, so this tag is limited only by its
        // TagRule arguments.
        rules.put("zzstsgl",   new TagRule(0, 100,     true,  Pattern.compile(".*")));

        return rules;
    }

    /**
     * Holds the rules shared by 004, 007 and 026 but not 025, which puts its own yfpdm, fpdm and
     * bz instead. No key here also appears in commonRules, so merging the two adds entries and
     * overwrites none.
     */
    protected TagVerifyRegistry detailRules(){

        TagVerifyRegistry retRules = new TagVerifyRegistry();

        // The shared negated class rejects code points U+1F000 to U+1F7FF, written as
        // surrogate-pair ranges, U+2600 to U+27FF, and the listed ASCII and full-width
        // punctuation, including backslash and square brackets; names, addresses and notes below
        // reuse it.
        retRules.put("bz",   new TagRule(0, 200,     true,  Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*")));

        //skpbh
        retRules.put("skpbh",   new TagRule(12,12,     false,  Pattern.compile("^\\d*$")));
        //skpkl
        retRules.put("skpkl",   new TagRule(1, 16,     false,  Pattern.compile("^[0-9a-zA-Z]*$")));
        //原发票代码
        retRules.put("yfpdm",   new TagRule(10,10,     true,  Pattern.compile("^\\d*$")));

        // fpdm gets 10,12 here; rulesFor026 puts fpdm again with 12,12 after merging this
        // registry.
        retRules.put("fpdm",   new TagRule(10, 12,     true,  Pattern.compile("^\\d*$")));
        retRules.put("fphm",   new TagRule(8, 8,     false,  Pattern.compile("^\\d*$")));
        retRules.put("tspz",   new TagRule(2, 2,     false,  Pattern.compile("^00|01|02$")));

        //xhd单位纳税识别号
        retRules.put("xhdwsbh",   new TagRule(1, 20,    false,  Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*")));

        //xhd地址电话
        retRules.put("xhdwdzdh",   new TagRule(1, 100,    false,  Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*")));

        //xhd银行账号
        retRules.put("xhdwyhzh",   new TagRule(16, 100,    false,  Pattern.compile("^[0-9a-zA-Z\\u4E00-\\u9FA5]*$")));

        //hsslbs
        retRules.put("hsslbs",   new TagRule(1, 1,    false,  Pattern.compile("^[0-1]{1}")));
        //fphxz 发票行性质
        retRules.put("fphxz",   new TagRule(1, 1,     true,  Pattern.compile("[0-2]{1}")));

        retRules.put("spmc",   new TagRule(1,100,     true,  Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*")));

        retRules.put("spsm",   new TagRule(0,20,     true,  Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*")));

        retRules.put("ggxh",   new TagRule(1,100,    true,  Pattern.compile("^[0-9a-zA-Z]*$")));

        retRules.put("dw",   new TagRule(1,10,      true,  Pattern.compile("[\\u4E00-\\u9FA5A-Za-z]+$")));

        retRules.put("spsl", new TagRule( 0,13, true),
                new FormatValidator(1));

        //含税标志
        retRules.put("hsbz",   new TagRule(1, 1,     true,  Pattern.compile("^[0-1]{1}")));
        // Besides a single digit 0 to 3, the \\s branch lets one whitespace character match; lslbs
        // in rulesFor025 uses the same form with 1 to 3.
        retRules.put("slbs",   new TagRule(1, 1,     true,  Pattern.compile("^[0-3]{1}|\\s")));

        retRules.put("zhsl",   new TagRule(1, 10,     true),
                new FormatValidator(1));


        retRules.put("fhr",   new TagRule(1, 16,     false,  Pattern.compile("[\\u4E00-\\u9FA5A-Za-z]+$")));
        retRules.put("kpr",   new TagRule(1, 20,     false,  Pattern.compile("[\\u4E00-\\u9FA5A-Za-z]+$")));


        retRules.put("jmbbh",   new TagRule(0, 100,     true),
                new FormatValidator(1));


        retRules.put("zyspmc",   new TagRule(0,100,     true,  Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*")));
        retRules.put("qdbz",   new TagRule(1, 1,     true,  Pattern.compile("^[0-1]{1}")));

        // The first branch matches months 01 to 09 and the second 10 to 12; a bare "5" matches
        // neither.
        retRules.put("ssyf",   new TagRule(1, 2,     true,  Pattern.compile("^0[1-9]|[1][0-2]$")));


        //kpjh, 非空时须在0~65535之间
        retRules.put("kpjh", new TagRule(1, 5, true, Pattern.compile("")),
                new TagVerifier() {
                    // kpjh's pattern is empty, and its range check is done by this anonymous
                    // verifier.
                    @Override
                    public ErrorInfo verify(String value, TagRule rule) {

                        String message = "pass";
                        int code = 0;

                        // An empty value skips parsing and keeps code 0 with "pass".
                        if(! value.equals("") ){
                            // Input that is not digits, such as "12a", fails as out of range does.
                            // "-1" parses and then fails the range check, and so does "65536".
                            // "65535" passes.
                            int intValue;
                            try {
                                // parseInt also accepts a leading sign, so "+80" parses to 80 and
                                // passes, while "99999999999" overflows int, throws and takes the
                                // -1 path.
                                intValue = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                                // -1 lies below the allowed range, so unparsable input joins the
                                // out-of-range branch.
                                intValue = -1;
                            }

                            if( (intValue < 0) ||  (intValue > 65535) ) {
                                code = -2;
                                message = "failed";
                            }
                        }

                        // data gets the same text for passing and failing results; only code and
                        // message tell them apart.
                        ErrorInfo retInfo = new ErrorInfo(code, message);
                        retInfo.data = "正常";
                        return retInfo;
                    }
                });

        retRules.put("qmcs",   new TagRule(16, 16, false,  Pattern.compile("^\\d*$")));

        return retRules;

    }


    /**
     * Starts from commonRules alone, without detailRules, so this type adds the keys it needs
     * itself, including its own bz, yfpdm and fpdm.
     */
    protected TagVerifyRegistry rulesFor025(){

        TagVerifyRegistry rules = commonRules();

        //原发票代码
        rules.put("yfpdm",   new TagRule(12, 12,     true,  Pattern.compile("^\\d*$")));

        rules.put("fpdm",   new TagRule(12, 12,     true,  Pattern.compile("^\\d*$")));


        rules.put("bz",   new TagRule( 0,80,     true,  Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*")));

        //xhd单位代码 ,1---20,
        rules.put("xhdwdm",   new TagRule(1, 20,     false,  Pattern.compile("^\\d*$")));

        //sksbbh
        rules.put("sksbbh",   new TagRule(12, 12,     false,  Pattern.compile("^\\d*$")));
        //sksbkl
        rules.put("sksbkl",   new TagRule(1, 16,     false,  Pattern.compile("^[0-9a-zA-Z]*$")));

        //ghdwdm 购货单位代码
        rules.put("ghdwdm",   new TagRule(15, 20,     true,  Pattern.compile("^[0-9a-zA-Z]*$")));

        //xm
        rules.put("xm",   new TagRule(1, 24,     false,  Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*")));

        // zsl, like sl, uses FormatValidator(3), while the money fields use argument 1.
        rules.put("zsl",   new TagRule(1, 6,    false),

                new FormatValidator(3));

        rules.put("hsdj",   new TagRule(1, 12,     true),
                new FormatValidator(1));
        rules.put("hsje",   new TagRule(1, 12,     false),
                   new FormatValidator(1));

        // One digit 1 to 3, or a single whitespace character through the \\s branch.
        rules.put("lslbs",   new TagRule(1, 1,     true,
                                    Pattern.compile("[1-3]{1}|\\s") ));

        // A 1, one character from the class, then nine digits, eleven characters in all, such as
        // "13812345678"; every type uses this pattern for both phone tags.
        rules.put("xhdwsjh",   new TagRule(11, 11,     true,  Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$")));
        //ghdwsjh
        rules.put("ghdwsjh",   new TagRule(11, 11,     true,  Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$")));

        // The third TagRule argument for ghdwsbh is true for 025, 007 and 026 and false for 004.
        rules.put("ghdwsbh",   new TagRule(15, 20,     true,  Pattern.compile("^[0-9a-zA-Z]*$")));

        return rules;

    }



    //004 validator
    protected TagVerifyRegistry rulesFor004(){

        // Order matters: common rules first, then the detail merge, then the 004-only puts, so
        // each key put here is written last.
        TagVerifyRegistry rules = commonRules();

        rules.putAll(detailRules().getmMap());

        rules.put("keypwd",   new TagRule( 6, 16,     false,  Pattern.compile("^[0-9a-zA-Z]*$")));


        rules.put("ghdwdzdh",   new TagRule(1, 100,    false,  Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*")));

        rules.put("ghdwyhzh",   new TagRule(16, 100,    false,  Pattern.compile("^[0-9a-zA-Z\\u4E00-\\u9FA5]*$")));

        rules.put("xhdwsjh",   new TagRule(11, 11,     true,  Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$")));

        rules.put("ghdwsjh",   new TagRule(11, 11,     true,  Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$")));

        rules.put("ghdwsbh",   new TagRule(15, 20,     false,  Pattern.compile("^[0-9a-zA-Z]*$")));

        return rules;

    }


    //007validator
    protected TagVerifyRegistry rulesFor007(){

        // Same three-step build as rulesFor004; 007 adds fpqqlsh, tzdbh and zskl, and passes true
        // as the third argument for ghdwdzdh and ghdwyhzh where 004 passes false.
        TagVerifyRegistry rules = commonRules();

        rules.putAll(detailRules().getmMap());

        // fpqqlsh uses the digit-only pattern with 13,13 arguments.
        rules.put("fpqqlsh",   new TagRule(13, 13, false,  Pattern.compile("^\\d*$")));

        rules.put("xhdwsjh",   new TagRule(11, 11,     true,  Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$")));

        rules.put("ghdwsjh",   new TagRule(11, 11,     true,  Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$")));

        //通知单编号
        rules.put("tzdbh",   new TagRule(0, 20,     true,  Pattern.compile("^\\d*$")));

        // zskl passes false here and true in rulesFor026.
        rules.put("zskl",   new TagRule(6, 16,     false,  Pattern.compile("^[0-9a-zA-Z]*$")));

        //购买方地址
        rules.put("ghdwdzdh",   new TagRule(1, 100,    true,  Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*")));
        //购买方银行账号

        rules.put("ghdwyhzh",   new TagRule(16, 100,    true,  Pattern.compile("^[0-9a-zA-Z\\u4E00-\\u9FA5]*$")));

        rules.put("ghdwsbh",   new TagRule(15, 20,     true,  Pattern.compile("^[0-9a-zA-Z]*$")));

        return rules;

    }

    //026 validator
    protected TagVerifyRegistry rulesFor026(){

        // Same build order; the fpdm put below comes after the detail fpdm with 10,12, so 026
        // holds the 12,12 rule if the registry replaces an existing key.
        TagVerifyRegistry rules = commonRules();

        rules.putAll(detailRules().getmMap());

        //发票代码
        rules.put("fpdm",   new TagRule(12, 12,     true,  Pattern.compile("^\\d*$")));

        rules.put("zskl",   new TagRule(6, 16,   true,  Pattern.compile("^[0-9a-zA-Z]*$")));
         //通知单编号，可以为空
        rules.put("tzdbh",   new TagRule(0, 20,     true,  Pattern.compile("^\\d*$")));

        //购买方地址
        rules.put("ghdwdzdh",   new TagRule(1, 100,    true,  Pattern.compile("[^\\ud83c\\udc00-\\ud83c\\udfff\\ud83d\\udc00-\\ud83d\\udfff\\u2600-\\u27ff`~!@#$%^&*_+<>?\uff1f\u300a\u300b{}\\/\u20ac\u00ae'\\[\\\\\\]]*")));
        //购买方银行账号

        rules.put("ghdwyhzh",   new TagRule(16, 100,    true,  Pattern.compile("^[0-9a-zA-Z\\u4E00-\\u9FA5]*$")));

        rules.put("xhdwsjh",   new TagRule(11, 11,     true,  Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$")));
        // ghdwsjh passes false here, while 025, 004 and 007 pass true for it.
        rules.put("ghdwsjh",   new TagRule(11, 11,     false,  Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$")));

        rules.put("ghdwsbh",   new TagRule(15, 20,     true,  Pattern.compile("^[0-9a-zA-Z]*$")));

        return rules;

    }

}
