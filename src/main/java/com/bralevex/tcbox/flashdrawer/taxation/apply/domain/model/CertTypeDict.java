/*
 * Holds a fixed table of three-digit codes and their Chinese display names, built once when the
 * class loads, and answers lookups in both directions. A map serves code-to-name lookups. Two
 * parallel lists keep the codes in a fixed ascending order and the matching names at the same
 * indexes, so name-to-code lookups scan the lists and the list getters give an ordered pick list.
 * Each lookup returns an empty string instead of null when nothing matches.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.domain.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 证件类型字典
 */

public final class CertTypeDict {

    /**
     * Backs getName; a HashMap keeps no order, so the separate codes list is what fixes the order.
     */
    private static final Map<String, String> nameByCode = new HashMap<>();
    private static final List<String> codes = new ArrayList<>();
    /**
     * Parallel to codes: the name at index i belongs to the code at index i.
     */
    private static final List<String> names = new ArrayList<>();

    static {
        nameByCode.put("101", "组织机构代码证");
        nameByCode.put("199", "其他单位证件");
        nameByCode.put("201", "居民身份证");
        nameByCode.put("202", "军官证");
        nameByCode.put("203", "武警警官证");
        nameByCode.put("204", "士兵证");
        nameByCode.put("205", "军队离退休干部证");
        nameByCode.put("206", "残疾人证");
        nameByCode.put("207", "残疾军人证（1-8级）");
        nameByCode.put("208", "外国护照");
        nameByCode.put("210", "港澳居民来往内地通行证");
        nameByCode.put("212", "中华人民共和国往来港澳通行证");
        nameByCode.put("213", "台湾居民来往大陆通行证");
        nameByCode.put("214", "大陆居民往来台湾通行证");
        nameByCode.put("215", "外国人居留证");
        nameByCode.put("216", "外交官证");
        nameByCode.put("217", "领事馆证");
        nameByCode.put("218", "海员证");
        nameByCode.put("219", "香港身份证");
        nameByCode.put("220", "台湾身份证");
        nameByCode.put("221", "澳门身份证");
        nameByCode.put("222", "外国人身份证件");
        nameByCode.put("224", "就业失业登记证");
        nameByCode.put("225", "退休证");
        nameByCode.put("226", "离休证");
        nameByCode.put("227", "中国护照");
        nameByCode.put("228", "城镇退役士兵自谋职业证");
        nameByCode.put("233", "外国人永久居留证");
        nameByCode.put("234", "就业创业证");
        nameByCode.put("299", "其他个人证件");

        codes.add("101");
        codes.add("199");
        codes.add("201");
        codes.add("202");
        codes.add("203");
        codes.add("204");
        codes.add("205");
        codes.add("206");
        codes.add("207");
        codes.add("208");
        codes.add("210");
        codes.add("212");
        codes.add("213");
        codes.add("214");
        codes.add("215");
        codes.add("216");
        codes.add("217");
        codes.add("218");
        codes.add("219");
        codes.add("220");
        codes.add("221");
        codes.add("222");
        codes.add("224");
        codes.add("225");
        codes.add("226");
        codes.add("227");
        codes.add("228");
        codes.add("233");
        codes.add("234");
        codes.add("299");

        // Filling names by walking codes, rather than the map, keeps the two lists aligned; every
        // code added above has a map entry, so no null name is stored.
        for (String code : codes) {
            names.add(nameByCode.get(code));
        }
    }

    /**
     * Unknown codes and null both miss in the map, so callers get an empty string, never null; for
     * example "201" yields the name stored for it, while "209" yields an empty string.
     */
    public static String getName(final String code) {
        String tmp = nameByCode.get(code);
        if (tmp == null) {
            tmp = "";
        }
        return tmp;
    }

    /**
     * Linear scan over names; the first equal entry wins and its code is taken from the same
     * index, e.g. the name stored under "201" sits at index 2 and returns codes.get(2), which is
     * "201". A null or unknown name matches nothing and yields an empty string.
     */
    public static String getCode(final String name) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(name)) {
                return codes.get(i);
            }
        }
        return "";
    }

    /**
     * Returns the internal list itself, not a copy, so any change a caller makes also changes what
     * getCode and getNameList see.
     */
    public static List<String> getCodeList() {
        return codes;
    }

    public static List<String> getNameList() {
        return names;
    }
}
