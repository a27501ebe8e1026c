/*
 * Immutable, trimmed copy of a SpbmItemDraft, plus static helpers that derive ancestor codes from
 * a code string. A code is read as one leading character followed by two-character pairs. An
 * ancestor keeps a prefix of those pairs and is padded with '0' back to the original length, and
 * SpbmTree uses these prefixes to place nodes.
 */
package com.bralevex.tcbox.spbm.model;

public class SpbmItem {
    public final String BB;
    public final String QYSJ;
    public final String GDQJZSJ;
    public final String SPBM;
    public final String SPBMJC;
    public final String SPMC;
    public final String SM;
    public final String ZZSSL;
    public final String GJZ;
    public final boolean HZX;
    public final boolean KYZT;
    public final String ZZSTSGL;
    public final String ZZSZCYJ;
    public final String ZZSTSNRDM;
    public final String XFSGL;
    public final String XFSZCYJ;
    public final String XFSTSNRDM;
    public final String TJJBM;
    public final String HGJCKSPPM;
    public final String PID;
    public final String GXSJ;

    /**
     * Every draft field must be non-null because each one is trimmed. HZX and KYZT become true
     * only for exactly "Y" after trimming, so "y" gives false.
     */
    public SpbmItem(SpbmItemDraft item) {
        BB = item.BB.trim();
        QYSJ = item.QYSJ.trim();
        GDQJZSJ = item.GDQJZSJ.trim();
        SPBM = item.SPBM.trim();
        SPBMJC = item.SPBMJC.trim();
        SPMC = item.SPMC.trim();
        SM = item.SM.trim();
        ZZSSL = item.ZZSSL.trim();
        GJZ = item.GJZ.trim();
        HZX = "Y".contentEquals(item.HZX.trim());
        KYZT = "Y".contentEquals(item.KYZT.trim());
        ZZSTSGL = item.ZZSTSGL.trim();
        ZZSZCYJ = item.ZZSZCYJ.trim();
        ZZSTSNRDM = item.ZZSTSNRDM.trim();
        XFSGL = item.XFSGL.trim();
        XFSZCYJ = item.XFSZCYJ.trim();
        XFSTSNRDM = item.XFSTSNRDM.trim();
        TJJBM = item.TJJBM.trim();
        HGJCKSPPM = item.HGJCKSPPM.trim();
        PID = item.PID.trim();
        GXSJ = item.GXSJ.trim();
    }

    public String getParentBM() {
        return getParentBM(SPBM);
    }

    public static String getParentBM(String bm) {
        return getParentBM(bm, -1);
    }

    /**
     * 注意：不支持内部字符为0的bm获取
     *
     * @param bm 商品编码
     * @param deep 保留的层级数，-1表示取上一级
     * @return 补0后的父级编码，bm为空时返回空串
     */
    public static String getParentBM(String bm, int deep) {
        if (bm == null || bm.isEmpty()) {
            return "";
        }

        int len = bm.length();
        StringBuilder sb = new StringBuilder();
        // The length is expected to be odd, one leading character plus pairs, since each step
        // reads bm.charAt(i + 1).
        sb.append(bm.charAt(0));
        // Example: with deep 0, "10101" becomes "10000".
        if (deep == 0) {
            // do nothing
        } else {
            int count = 0;
            int i = 1;
            while (i < len) {
                // A "00" pair ends the code. With a positive deep the loop also stops after deep
                // pairs, so deep 1 turns "10101" into "10100" and deep 2 keeps "10101".
                if (bm.charAt(i) == '0' && bm.charAt(i + 1) == '0') {
                    // When deep is -1 the last kept pair is removed. If no "00" pair appears, the
                    // last pair is removed after the loop.
                    if (deep == -1 && sb.length() > 1) {
                        sb.deleteCharAt(sb.length() - 1);
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    break;
                } else {
                    sb.append(bm.charAt(i));
                    sb.append(bm.charAt(i + 1));
                }
                ++count;
                i += 2;

                if (deep <= 0)
                    continue;

                if (count >= deep)
                    break;
            }
            // Example with deep -1: "10101" builds "10101", is cut here to "101" and padded to
            // "10100", while "10100" loses its pair at the "00" and gives "10000". When the first
            // pair is "00", as in "10000", only the first character is held and the code is its
            // own parent.
            if (deep == -1 && i >= len && sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        for (int i = sb.length(); i < len; ++i) {
            sb.append('0');
        }

        return sb.toString();
    }

    /**
     * 判断是否免税商品
     * @param bm 商品编码
     * @return 以"6"开头时为true
     */
    public static boolean isDutyFreeSpbm(String bm) {
        if (bm == null)
            return false;

        return bm.startsWith("6");
    }

    /**
     * getParentBM returns "" for null or empty codes, so two such codes count as having the same
     * parent.
     */
    public static boolean isSameParents(String bm1, String bm2) {
        String parent1 = getParentBM(bm1);
        String parent2 = getParentBM(bm2);

        if (parent1 == null || parent2 == null) {
            return false;
        } else {
            return parent1.contentEquals(parent2);
        }
    }
}
