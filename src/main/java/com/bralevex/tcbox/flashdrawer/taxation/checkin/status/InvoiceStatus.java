/*
 * Static checks on JkSj entries for whether chaobao, a repeated chaobao or fanxie is needed, plus
 * an ordering of invoice type codes. Per-entry checks mostly delegate to JkSj. The list forms
 * return true at the first match and false for an empty list. A static map keeps one mutable Date
 * per fplxdm: getChaoBaoDate creates it at epoch 0 on first use, updateChaoBaoStamp overwrites it
 * in place, and needChongChao compares it with the entry's zxbsrq. Both sort helpers reorder in
 * place through one comparator built on a fixed priority table.
 */
package com.bralevex.tcbox.flashdrawer.taxation.checkin.status;

import com.bralevex.tcbox.taxation.model.JkSj;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检查发票的抄报状态和反写状态等信息.
 */
public class InvoiceStatus {


    // 每种发票类型代码最近一次记录的抄报日期
    private static final Map<String, Date> fplxdmDateCache = new HashMap<>();

    /**
     * Orders by the priority table, lower first. Codes not in the table get Integer.MAX_VALUE, so
     * they follow all four listed codes, and equal priorities fall back to string order. Example:
     * [026, 001, 004, 000] sorts to [004, 026, 000, 001].
     */
    private final static Comparator<String> fplxdmOrder = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            int p1 = getPriority(o1);
            int p2 = getPriority(o2);
            if (p1 == p2) {
                return o1.compareTo(o2);
            } else {
                return Integer.compare(p1, p2);
            }
        }
    };

    private static final Map<String, Integer> fplxdmPriority = new HashMap<>();

    /**
     * The static priority table is filled when the class is initialized, before any static
     * sort helper can run.
     */
    static {
        // 发票类型代码的排序优先级, 数字越小越靠前
        fplxdmPriority.put("004", 1);
        fplxdmPriority.put("007", 2);
        fplxdmPriority.put("025", 3);
        fplxdmPriority.put("026", 4);
    }

    public InvoiceStatus() {
    }

    /**
     * 判断是否需要重新抄报
     *
     * @return 是否重新抄报
     */
    public static boolean needChongChao(JkSj jkSj) {
        if (jkSj.needChaoBao()) return true;
        if (!jkSj.inZhengQi()) return false;
        // A type never stamped gets a new epoch-0 Date, which is before any zxbsrq after 1970, so
        // the next line returns true for it.
        Date jkSjDate = getChaoBaoDate(jkSj);
        if (jkSjDate.before(jkSj.zxbsrq)) return true;
        // Here the stamp is not before zxbsrq, so the result rests on the day of month from
        // Date.getDate(): false when the stamp's day is at or after zxbsrq's day, true otherwise.
        if (jkSjDate.before(jkSj.zxbsrq) || jkSjDate.getDate() >= jkSj.zxbsrq.getDate()) return false;
        return true;
    }

    /**
     * 判断是否需要抄报
     *
     * @return 是否抄报
     */
    public static boolean needChaoBao(JkSj jkSj) {
        return jkSj.needChaoBao();
    }

    /**
     * 判断列表中是否有需要抄报的
     *
     * @return 是否有抄报
     */
    public static boolean needChaoBao(List<JkSj> jkSjList) {
        for (JkSj jkSj : jkSjList) {
            if (needChaoBao(jkSj)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否需要反写
     *
     * @return 是否反写
     */
    public static boolean needFanXie(JkSj jkSj) {
        if (jkSj.needFanXie()) return true;
        return false;
    }

    /**
     * 判断列表中是否有需要反写的
     *
     * @return 是否有反写
     */
    public static boolean needFanXie(List<JkSj> jkSjList) {
        for (JkSj jkSj : jkSjList) {
            if (needFanXie(jkSj)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 发票所属时期
     *
     * @return 属于正期
     */
    public static boolean inZhengQi(JkSj jkSj) {
        return jkSj.inZhengQi();
    }

    /**
     * 判断列表中是否有属于正期的
     */
    public static boolean inZhengQi(List<JkSj> jkSjList) {
        for (JkSj jkSj : jkSjList) {
            if (inZhengQi(jkSj)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有发票的时间错误
     */
    public static boolean isDateError(List<JkSj> jkSjList) {
        for (JkSj jkSj : jkSjList) {
            // Compares each entry's own dqSz with its own bsqsrq; the first entry whose dqSz is
            // earlier makes the result true.
            if (jkSj.dqSz.before(jkSj.bsqsrq)) {
                return true;
            }
        }
        return false;
    }

    public static void updateChaoBaoStamp(JkSj jkSj) {
        // Overwrites the cached Date object rather than replacing it, creating it first if absent,
        // so later needChongChao calls for this fplxdm see the zxbsrq of the given entry.
        getChaoBaoDate(jkSj).setTime(jkSj.zxbsrq.getTime());
    }

    private static Date getChaoBaoDate(JkSj jkSj) {
        Date jkSjDate = fplxdmDateCache.get(jkSj.fplxdm);
        if (jkSjDate != null) {
            return jkSjDate;
        }
        jkSjDate = new Date(0);
        fplxdmDateCache.put(jkSj.fplxdm, jkSjDate);
        return jkSjDate;
    }


    private static int getPriority(String fplxdm) {
        Integer priority = fplxdmPriority.get(fplxdm);
        if (priority == null) return Integer.MAX_VALUE;
        return priority;
    }


    public static void sortFpLxDm(List<String> fplxdmList) {
        Collections.sort(fplxdmList, fplxdmOrder);
    }

    /**
     * Collections.sort is stable, so entries sharing an fplxdm keep their input order.
     */
    public static void sortJkSj(List<JkSj> jkSjList) {
        Collections.sort(jkSjList, new Comparator<JkSj>() {
            @Override
            public int compare(JkSj lhs, JkSj rhs) {
                return fplxdmOrder.compare(lhs.fplxdm, rhs.fplxdm);
            }
        });
    }
}
