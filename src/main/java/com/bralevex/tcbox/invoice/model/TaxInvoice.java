/*
 * Invoice record that owns a list of goods lines and derives its totals from them. updateAmount
 * asks each line for its final amount and sums amount and tax, and negate builds a reversing
 * invoice from a copy. The reversing invoice refers back to the source code and number, folds each
 * discount line into the line above it, and then recomputes its totals. copy gives each invoice
 * its own goods list so that these edits never change the source invoice.
 */
package com.bralevex.tcbox.invoice.model;

import com.bralevex.tcbox.goods.model.TaxGoods;
import com.bralevex.tcbox.taxation.arith.TaxAmount;
import com.bralevex.tcbox.taxation.arith.TaxArith;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发票基本信息，发票对象
 */

public class TaxInvoice implements Serializable {

    public static final String SQSM_YDK = "Y";  //已抵扣
    public static final String SQSM_WDK = "N4"; //未抵扣
    public static final String XSFSQ = "N5";    //销售方申请
    /**
     * kpLx values: 0 marks a positive invoice and 1 a negative one.
     */
    public static final int KP_ZHENG_SHU = 0;
    public static final int KP_FU_SHU = 1;
    public static final int MONEY_PRECISION = 2; //精度，小数位数
    /**
     * State codes kept in the state field: issued positive or negative, voided blank, and voided
     * positive or negative.
     */
    public static final int FPZT_YK_ZHENGSHU = 0;
    public static final int FPZT_YK_FUSHU = 1;
    public static final int FPZT_WK_ZUOFEI = 2;
    public static final int FPZT_YK_ZHENGSHU_ZUOFEI=3;//已开具正数发票作废
    public static final int FPZT_YK_FUSHU_ZUOFEI=4;//已开具负数发票作废


    public String fplxdm = "";
    public int kpLx = 0;
    public String code = "";    //发票代码
    public String number = "";  //发票号码
    public Date date = new Date(); //开票日期
    public String skm = "";     //税控码
    public String qmz = "";     //电子签名值
    public int state = 0;       //发票状态
    public int scBz = 0;        //上传标志
    public String time = "";    //开票时间
    public String skSbBh = "";  //税控设备编号
    public String skDwMc = "";  //售卖方单位名称
    public String xfNsrSbh = "";//销方识别号
    public String xfNsrMc = ""; //销方单位名称
    public String xfDzDh = "";  //销方地址电话
    public String xfKhhZh = ""; //销方开户行账号
    public String gfNsrSbh = "";//购方识别号
    public String gfNsrMc = ""; //购方单位名称
    public String gfDzDh = "";  //购方地址电话
    public String gfKhhZh = ""; //购方开户行账号
    public String remark = "";  //备注
    public String payee = "";   //收款人
    public String drawer = "";  //开票人
    public String rechecker = "";//复核人
    public String yfpDm = "";   //原发票代码
    public String yfpHm = "";   //原发票号码
    public String zfRq = "";    //作废日期
    public String zfr = "";     //作废人
    public BigDecimal ykFsJe = BigDecimal.ZERO;//允许负数金额
    public List<TaxGoods> goodsList = new ArrayList<>();
    public BigDecimal amount = new BigDecimal(0);      //金额
    public BigDecimal taxAmount = new BigDecimal(0);   //税额
    public BigDecimal totalAmount = new BigDecimal(0); //总金额
    public boolean yqjg = true;         //一区一机构
    public String sqsm = "";
    public int errorNo = 0;             //错误代码
    public String errorMessage = "";    //错误信息
    public String bmbbbh = "";          //版本编号
    public int hsslbs = 0;              //含税率标示0:不含税 1:含税率
    public String zyspmc = "";          //主要商品名称
    public String xxbbh = "";           //信息表编号

    /**
     * Checks only that code and number are both filled in; goods and amounts are not examined.
     */
    public boolean isValid() {
        return (!code.isEmpty() && !number.isEmpty());
    }

    /**
     * Totals are cleared first, so a null or empty goods list leaves all three at zero rather than
     * at stale values.
     */
    public void updateAmount() {
        amount = BigDecimal.ZERO;
        taxAmount = BigDecimal.ZERO;
        totalAmount = BigDecimal.ZERO;

        if (goodsList == null || goodsList.isEmpty()) {
            return;
        }

        for (TaxGoods goods : goodsList) {
            // Each line recomputes its own amounts before its final amount is read, so any edits
            // made to the goods are picked up here.
            goods.updateAmount();
            TaxAmount subAmount = goods.getFinalAmount();
            amount = amount.add(subAmount.amount);
            taxAmount = taxAmount.add(subAmount.taxAmount);
        }

        // Amount and tax are summed unrounded and then rounded once. For example, two lines of
        // 1.004 sum to 2.008 before any rounding happens. The total is the sum of the two rounded
        // values, so totalAmount always equals amount plus taxAmount exactly.
        roundAmounts();

        totalAmount = amount.add(taxAmount);

    }

    private void roundAmounts() {
        amount = TaxArith.roundMoney(amount, MONEY_PRECISION);
        taxAmount = TaxArith.roundMoney(taxAmount, MONEY_PRECISION);
    }

    /**
     * Returns a new invoice and leaves this one unchanged. A copy that is already negative is
     * returned as is; otherwise the copy becomes a negative invoice pointing back to this
     * invoice's code and number.
     */
    public TaxInvoice negate() {

        TaxInvoice invoice = copy();

        //已经是负数发票，则直接返回
        if (invoice.kpLx == KP_FU_SHU) {
            return invoice;
        }

        //转换为负数发票
        invoice.kpLx = KP_FU_SHU;
        invoice.yfpDm = code;
        invoice.yfpHm = number;

        // These negated totals are overwritten by the updateAmount call at the end, which
        // recomputes them from the goods lines.
        invoice.amount = amount.negate();
        invoice.taxAmount = taxAmount.negate();
        invoice.totalAmount = totalAmount.negate();

        List<TaxGoods> needToRemoveList = new ArrayList<>();

        int index = 0;
        while (index < invoice.goodsList.size()) {
            TaxGoods goods = invoice.goodsList.get(index);

            // index already points at the following line here. Removing a discount line therefore
            // makes the next pass read the line after it: for [A, A-discount, B], A absorbs its
            // discount, the list becomes [A, B], and the next pass reads B.
            index++;
            if (index < invoice.goodsList.size()) {
                TaxGoods nextGoods = invoice.goodsList.get(index);
                // A discount line is folded into the line above it only when the two have the same
                // name; an unmatched discount line stays in the list as an ordinary line.
                if (nextGoods.isDiscount() && nextGoods.name.equals(goods.name)) {
                    goods.discount = BigDecimal.ZERO; //负数发票明细务打折扣
                    goods.restoreAmountForNegateByDiscount(nextGoods);

                    invoice.goodsList.remove(index);

                    if (goods.amount.compareTo(BigDecimal.ZERO) == 0) {
                        // Lines whose amount becomes zero are only collected during the loop.
                        // Removing them at this point would shift the indices the loop depends on.
                        needToRemoveList.add(goods); //金额为 0，不传递上来
                    }
                }
            }

            // Every remaining line, merged or not, is marked with hsbz and has its negated amount
            // saved.
            goods.hsbz = true;
            goods.saveNegateAmount();
        }

        for (TaxGoods goods : needToRemoveList) {
            invoice.goodsList.remove(goods);
        }

        // Signature, upload flag, time and void details from the source invoice are cleared, and
        // the issue date is reset to now.
        invoice.qmz = "";
        invoice.scBz = 0;
        invoice.date = new Date();
        invoice.time = "";
        invoice.zfr = "";
        invoice.zfRq = "";
        invoice.ykFsJe = ykFsJe;

        // Recomputes all three totals from the converted goods lines, so the result reflects the
        // merged and removed lines.
        invoice.updateAmount();

        return invoice;
    }

    /**
     * Each goods line is copied individually, so editing the copy's lines leaves this invoice's
     * lines alone. The Date object itself is shared, and errorNo and errorMessage keep their
     * defaults in the copy.
     */
    public TaxInvoice copy() {
        TaxInvoice invoice = new TaxInvoice();

        invoice.bmbbbh = bmbbbh;
        invoice.fplxdm = fplxdm;
        invoice.kpLx = kpLx;
        invoice.code = code;
        invoice.number = number;
        invoice.date = date;
        invoice.skm = skm;
        invoice.qmz = qmz;

        invoice.goodsList.clear();
        for (TaxGoods goods : goodsList) {
            invoice.goodsList.add(goods.copy());
        }
        invoice.state = state;
        invoice.scBz = scBz;
        invoice.time = time;
        invoice.skSbBh = skSbBh;
        invoice.skDwMc = skDwMc;
        invoice.gfNsrSbh = gfNsrSbh;
        invoice.gfNsrMc = gfNsrMc;
        invoice.gfDzDh = gfDzDh;
        invoice.xfNsrSbh = xfNsrSbh;
        invoice.xfNsrMc = xfNsrMc;
        invoice.gfKhhZh = gfKhhZh;
        invoice.xfDzDh = xfDzDh;
        invoice.xfKhhZh = xfKhhZh;
        invoice.remark = remark;
        invoice.payee = payee;
        invoice.drawer = drawer;
        invoice.rechecker = rechecker;
        invoice.yfpDm = yfpDm;
        invoice.yfpHm = yfpHm;
        invoice.zfRq = zfRq;
        invoice.zfr = zfr;
        invoice.ykFsJe = ykFsJe;
        invoice.amount = amount;
        invoice.taxAmount = taxAmount;
        invoice.totalAmount = totalAmount;
        invoice.xxbbh = xxbbh;
        invoice.hsslbs = hsslbs;
        invoice.zyspmc = zyspmc;
        invoice.sqsm = sqsm;
        invoice.yqjg = yqjg;

        return invoice;
    }

    @Override
    public String toString() {
        return "TaxInvoice{" +
                ", fplxdm='" + fplxdm + '\'' +
                ", kpLx=" + kpLx +
                ", code='" + code + '\'' +
                ", number='" + number + '\'' +
                ", date='" + date + '\'' +
                ", skm='" + skm + '\'' +
                ", qmz='" + qmz + '\'' +
                ", state=" + state +
                ", scBz=" + scBz +
                ", time='" + time + '\'' +
                ", skSbBh='" + skSbBh + '\'' +
                ", skDwMc='" + skDwMc + '\'' +
                ", xfNsrSbh='" + xfNsrSbh + '\'' +
                ", xfNsrMc='" + xfNsrMc + '\'' +
                ", xfDzDh='" + xfDzDh + '\'' +
                ", xfKhhZh='" + xfKhhZh + '\'' +
                ", gfNsrSbh='" + gfNsrSbh + '\'' +
                ", gfNsrMc='" + gfNsrMc + '\'' +
                ", gfDzDh='" + gfDzDh + '\'' +
                ", gfKhhZh='" + gfKhhZh + '\'' +
                ", remark='" + remark + '\'' +
                ", payee='" + payee + '\'' +
                ", drawer='" + drawer + '\'' +
                ", rechecker='" + rechecker + '\'' +
                ", yfpDm='" + yfpDm + '\'' +
                ", yfpHm='" + yfpHm + '\'' +
                ", zfRq='" + zfRq + '\'' +
                ", zfr='" + zfr + '\'' +
                ", ykFsJe=" + ykFsJe +
                ", goodsList=" + goodsList +
                ", amount=" + amount +
                ", taxAmount=" + taxAmount +
                ", totalAmount=" + totalAmount +
                ", errorNo=" + errorNo +
                ", errorMessage='" + errorMessage + '\'' +
                ", bmbbbh='" + bmbbbh + '\'' +
                ", hsslbs=" + hsslbs +
                ", zyspmc='" + zyspmc + '\'' +
                '}';
    }

    /**
     * Compares a kpLx value with KP_FU_SHU; any value other than 0 or 1 counts as neither positive
     * nor negative.
     */
    public static boolean isFuShuPiao(int lx) {

        return KP_FU_SHU ==lx;
    }

    public static boolean isZhengShuPiao(int lx) {
            return lx == KP_ZHENG_SHU;
    }
}
