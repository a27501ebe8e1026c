/*
 * Carries a statistics query result and serves it by position for display. Each index of
 * statisticsEntityList is the label for the value that getvalue returns at that index. The first
 * eleven values are strings returned as stored; the eight amounts and taxes are doubles formatted
 * to two decimals.
 */
package com.bralevex.tcbox.taxation.model;

public class StatisticsResult {

    public String qsrq; //起始日期
    public String jzrq; //截止日期
    public String qckcfs; //期初库存份数
    public String lgfpfs; //领购发票份数
    public String thfpfs; //退回发票份数
    public String zsfpfs; //正数发票份数
    public String zffpfs; //正数废票份数
    public String fsfpfs; //负数发票份数
    public String fffpfs; //负数废票份数
    public String kffpfs; //空废发票份数
    public String qmkcfs; //期末库存份数
    public double zsfpljje; //正数发票累计金额
    public double zsfpljse;        //正数累计税额
    public double zffpljje;  //正数废票累计金额
    public double zffpljse;     //正数废票累计税额
    public double fsfpljje;  //负数发票累计金额
    public double fsfpljse;     //负数累计税额
    public double fffpljje;  //负数废票累计金额
    public double fffpljse;     //负数废票累计税额

    public int returncode = 0;
    public String returnmsg = "";

    /**
     * Its nineteen labels line up with cases 0 to 18 of getvalue, so reordering or inserting here
     * needs the same change there.
     */
    public String[] statisticsEntityList = new String[]{
            "开票起始日期",
            "开票终止日期",
            "期初库存份数",
            "领购发票份数",
            "退回发票份数",
            "正数发票份数",
            "正废发票份数",
            "负数发票份数",
            "负废发票份数",
            "空废发票份数",
            "期末库存份数",
            "正数发票累计金额",
            "正数发票累计税额",
            "正废发票累计金额",
            "正废发票累计税额",
            "负数发票累计金额",
            "负数发票累计税额",
            "负废发票累计金额",
            "负废发票累计税额"
    };

    /**
     * 统计信息
     */
    public String getvalue(int positionNum) {

        switch (positionNum) {
            case 0:
                // The string fields have no initializer, so cases 0 to 10 return null until they
                // are set.
                return qsrq;
            case 1:
                return jzrq;
            case 2:
                return qckcfs;
            case 3:
                return lgfpfs;
            case 4:
                return thfpfs;
            case 5:
                return zsfpfs;
            case 6:
                return zffpfs;
            case 7:
                return fsfpfs;
            case 8:
                return fffpfs;
            case 9:
                return kffpfs;
            case 10:
                return qmkcfs;
            case 11:
                // String.format uses the default locale, so 1234.5 gives "1234.50" where the
                // decimal mark is a point.
                return String.format("%.2f", zsfpljje);
            case 12:
                return String.format("%.2f", zsfpljse);
            case 13:
                return String.format("%.2f", zffpljje);
            case 14:
                return String.format("%.2f", zffpljse);
            case 15:
                return String.format("%.2f", fsfpljje);
            case 16:
                return String.format("%.2f", fsfpljse);
            case 17:
                return String.format("%.2f", fffpljje);
            case 18:
                return String.format("%.2f", fffpljse);
            default:
                // Any index outside 0 to 18, negative ones included, gives a single space rather
                // than null.
                return " ";
        }
    }
}
