/*
 * Holds one invoice being drawn up, with its header, buyer and seller details, red-invoice
 * references and goods list, and keeps its money totals in step with the goods. Whenever the goods
 * change, through fillOutTaxGoods or renew, updateAmount runs again. It asks each TaxGoods to
 * recompute, sums their final amounts and rounds the sums to MONEY_PRECISION. isValid checks the
 * form before use, and copy produces an independent form with its own goods objects. renew empties
 * the per-invoice data for the next invoice but keeps seller and staff details, while clear also
 * wipes those.
 */
package com.bralevex.tcbox.invoice.model;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.data.Decimals;
import com.bralevex.tcbox.goods.model.TaxGoods;
import com.bralevex.tcbox.taxation.arith.TaxAmount;
import com.bralevex.tcbox.taxation.arith.TaxArith;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InvoiceForm implements InvoiceView {

    public static final String LOG_TAG = "e";
    /**
     * The number of decimal places for money: amount and taxAmount are rounded to it after
     * summing, and dzKpXe and ykFsJe are rounded to it when set.
     */
    public static final int MONEY_PRECISION = 2;

    /**
     * 发票类型代码
     */
    public String fpLxDm = "";

    /**
     * 发票开具类型，0-蓝票，1-红冲， 默认值0
     */
    public int kpLx = 0;
    /**
     * 发票代码
     */
    public String fpDm = "";
    /**
     * 发票号码
     */
    public String fpHm = "";

    /**
     * 开票日期
     */
    public Date makeDate = new Date();

    /**
     * 购方纳税人识别号
     */
    public String gfNsrSbh = "";
    /**
     * 购方纳税人名称
     */
    public String gfNsrMc = "";
    /**
     * 备注
     */
    public String remark = "";
    /**
     * 收款人
     */
    public String payee = "";
    /**
     * 开票人
     */
    public String drawer = "";
    /**
     * 复核人
     */
    public String checker = "";

    /**
     * 原发票代码
     */
    public String yfpDm = "";
    /**
     * 原发票号码
     */
    public String yfpHm = "";

    /**
     * 商品列表
     */
    public List<TaxGoods> goodsList = new ArrayList<>();

    /**
     * 不含税金额
     */
    public BigDecimal amount = BigDecimal.ZERO;
    /**
     * 税额
     */
    public BigDecimal taxAmount = BigDecimal.ZERO;

    /**
     * 总价包含税额=amount+taxamount
     */
    public BigDecimal totalAmount = BigDecimal.ZERO;


    /**
     * 税控设备编号
     */
    public String jqBh = "";
    /**
     * 销方纳税人名称
     */
    public String xfNsrMc = "";
    /**
     * 销方纳税人识别号
     */
    public String xfNsrSbh = "";

    /**
     * 销方地址电话
     */
    public String xfDzDh = "";
    /**
     * 销方开户行及账号
     */
    public String xfKhhZh = "";
    /**
     * 销方手机
     */
    public String xfSjh = "";

    /**
     * This is only stored and copied; neither renew nor clear resets it.
     */
    public int pageSize = 0;
    /**
     * 购方开户行及账号
     */
    public String gfKhhZh = "";
    /**
     * copy carries this over, but renew and clear leave it as is and toString omits it.
     */
    public String taxTag = "";

    /**
     * 购方地址电话
     */
    public String gfDzDh = "";
    /**
     * 购方手机
     */
    public String gfSjh = "";

    public String fpGgDm = "";

    /**
     * 电子发票单张开票限额
     */
    public BigDecimal dzKpXe = BigDecimal.ZERO;
    /**
     * 含税税率标识
     */
    public int hsSlBs = 0;
    /**
     * 应开负数金额
     */
    public BigDecimal ykFsJe = BigDecimal.ZERO;
    /**
     * 开票机号
     */
    public String kpJh = "";
    /**
     * 商品编码版本号
     */
    public String spbmBbh = "";
    /**
     * 信息表编号
     */
    public String xxbbh="";

    /**
     * 对发票进行合法性校验
     *
     * @return 发票合不合法，以及不合法的原因
     */
    @Override
    public ErrorInfo isValid() {
        // The checks run in order and the first failure is returned, always with code 21. kpLx
        // must be exactly 0 or 1.
        if (kpLx != 0 && kpLx != 1)
            return new ErrorInfo(21, "\u5f00\u7968\u7c7b\u578b\u4e0d\u5408\u6cd5");
        // Blank means null or empty here, so a name made only of spaces passes.
        if (isBlankText(gfNsrMc))
            return new ErrorInfo(21, "\u8d2d\u65b9\u540d\u79f0\u4e3a\u7a7a");
        if (isBlankText(drawer))
            return new ErrorInfo(21, "\u5f00\u7968\u4eba\u4e3a\u7a7a");
        // A null list and an empty list both fail, so updateAmount never has to total a form that
        // passed.
        if (goodsList == null || goodsList.isEmpty())
            return new ErrorInfo(21, "\u5546\u54c1\u5217\u8868\u4e3a\u7a7a");
        return ErrorInfo.OK;
    }

    /**
     * Only null or zero length counts as blank; whitespace is not trimmed.
     */
    private boolean isBlankText(String text) {
        return (text == null || text.isEmpty());
    }

    /**
     * 开票类型为0-蓝票时返回true，否则返回false
     *
     * @return 是否0-蓝票
     */
    @Override
    public boolean isZhengShuPiao() {
        // Any value other than 0 gives false, including values that isValid rejects.
        return (kpLx == 0);
    }

    /**
     * 设置开票日期
     *
     * @param date 开票日期
     */
    @Override
    public void setMakeDate(Date date) {
        makeDate = date;
    }

    /**
     * 获得开票日期
     *
     * @return 开票日期
     */
    @Override
    public Date getMakeDate() {
        return makeDate;
    }

    @Override
    public void updateAmount() {
        // The totals are reset first, so a null or empty goods list leaves all three at zero
        // instead of stale values.
        amount = BigDecimal.ZERO;
        taxAmount = BigDecimal.ZERO;
        totalAmount = BigDecimal.ZERO;
        if (goodsList == null || goodsList.isEmpty()) {
            return;
        }
        // Each item recomputes its own amounts before its final amount is read, so the sums
        // reflect the items' current data.
        for (TaxGoods taxGoods : goodsList) {
            taxGoods.updateAmount();
            TaxAmount finalAmount = taxGoods.getFinalAmount();
            amount = amount.add(finalAmount.amount);
            taxAmount = taxAmount.add(finalAmount.taxAmount);
        }

        // Rounding happens once, on the sums rather than on each item. For example, two items of
        // 0.333 are added to 0.666 and only that sum is rounded to two places.
        roundAmounts();
        // The total is taken after rounding, so it always equals the sum of the two rounded
        // figures exactly.
        totalAmount = amount.add(taxAmount);
    }

    /**
     * totalAmount is not touched here; updateAmount sets it afterwards from the rounded values.
     */
    private void roundAmounts() {
        this.amount = TaxArith.roundMoney(amount, MONEY_PRECISION);
        this.taxAmount = TaxArith.roundMoney(taxAmount, MONEY_PRECISION);
    }

    /**
     * 用另一张发票的购方名称和购方识别号替换当前的
     */
    public void replace(InvoiceForm form) {
        // Only the buyer's name and taxpayer ID are taken; the buyer's address, bank account and
        // phone stay as they were.
        this.gfNsrMc = form.gfNsrMc;
        this.gfNsrSbh = form.gfNsrSbh;
    }

    @Override
    public String toString() {
        // Only some fields are printed; buyer address, bank and phone, seller address, bank and
        // phone, and the limit fields are omitted.
        return "InvoiceForm{" +
                "fpLxDm=" + fpLxDm +
                ", kpLx=" + kpLx +
                ", fpDm='" + fpDm + '\'' +
                ", fpHm='" + fpHm + '\'' +
                ", gfNsrSbh='" + gfNsrSbh + '\'' +
                ", gfNsrMc='" + gfNsrMc + '\'' +
                ", remark='" + remark + '\'' +
                ", payee='" + payee + '\'' +
                ", drawer='" + drawer + '\'' +
                ", yfpDm='" + yfpDm + '\'' +
                ", yfpHm='" + yfpHm + '\'' +
                ", goodsList=" + goodsList +
                ", amount=" + amount +
                ", taxAmount=" + taxAmount +
                ", totalAmount=" + totalAmount +
                ", jqbh='" + jqBh + '\'' +
                ", xfNsrMc='" + xfNsrMc + '\'' +
                ", xfNsrSbh='" + xfNsrSbh + '\'' +
                '}';
    }

    // ////////////////////////////////////////////////////////////
    // Getter / Setter List
    // ////////////////////////////////////////////////////////////
    @Override
    public void setKpLx(int kplx) {
        kpLx = kplx;
    }

    @Override
    public int getKpLx() {
        return kpLx;
    }

    @Override
    public void filloutNumber(String fpdm, String fphm) {
        // These set the invoice code and number together, in that order of arguments.
        fpDm = fpdm;
        fpHm = fphm;
    }

    @Override
    public String getInvoiceCode() {
        return fpDm;
    }

    @Override
    public String getInvoiceNumber() {
        return fpHm;
    }

    @Override
    public void filloutTitle(String gfNsrMc, String gfNsrSbh) {
        this.gfNsrMc = gfNsrMc;
        this.gfNsrSbh = gfNsrSbh;
    }

    @Override
    public String getGfNsrSbh() {
        return gfNsrSbh;
    }

    @Override
    public String getGfNsrMc() {
        return gfNsrMc;
    }

    @Override
    public void setGfNsrMc(String gfNsrMc) {
        this.gfNsrMc = gfNsrMc;
    }

    @Override
    public void setGfNsrSbh(String gfNsrSbh) {
        this.gfNsrSbh = gfNsrSbh;
    }

    @Override
    public void setSkSbBh(String skSbBh) {
        // The tax device number is stored in jqBh, which toString prints as jqbh.
        this.jqBh = skSbBh;
    }

    @Override
    public String getSkSbBh() {
        return jqBh;
    }

    @Override
    public void setNsrMc(String nsrMc) {
        // This name refers to the seller, so it writes xfNsrMc rather than the buyer's name.
        this.xfNsrMc = nsrMc;
    }

    @Override
    public String getNsrMc() {
        return xfNsrMc;
    }

    @Override
    public void setNsrSbh(String sbsh) {
        this.xfNsrSbh = sbsh;
    }

    @Override
    public String getNsrSbh() {
        return xfNsrSbh;
    }

    @Override
    public void setPayee(String payee) {
        this.payee = payee;
    }

    @Override
    public String getPayee() {
        return payee;
    }

    @Override
    public void setSpbmBbh(String spbmBbh) {
        this.spbmBbh = spbmBbh;
    }

    @Override
    public String getSpbmBbh() {
        return spbmBbh;
    }

    @Override
    public void setRechecker(String rechecker) {
        // The rechecker is stored in the checker field.
        this.checker = rechecker;
    }

    @Override
    public String getRechecker() {
        return checker;
    }

    @Override
    public void setFpLxDm(String fpLxDm) {
        this.fpLxDm = fpLxDm;
    }

    @Override
    public String getFpLxDm() {
        return fpLxDm;
    }

    @Override
    public void setGfDzDh(String gfDzDh) {
        this.gfDzDh = gfDzDh;
    }

    @Override
    public String getGfDzDh() {
        return gfDzDh;
    }

    @Override
    public void setGfKhhZh(String gfKhhZh) {
        this.gfKhhZh = gfKhhZh;
    }

    @Override
    public String getGfKhhZh() {
        return gfKhhZh;
    }

    @Override
    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String getRemark() {
        return remark;
    }

    @Override
    public void setDrawer(String drawer) {
        this.drawer = drawer;
    }

    @Override
    public String getDrawer() {
        return drawer;
    }

    @Override
    public void setKpJh(String kpJh) {
        this.kpJh = kpJh;
    }

    @Override
    public String getKpJh() {
        return kpJh;
    }

    @Override
    public void fillOutTaxGoods(List<TaxGoods> productList) {
        // Copying before clearing matters when productList is goodsList itself; otherwise the
        // clear would empty the source before addAll.
        List<TaxGoods> newGoods = new ArrayList<>(productList);
        goodsList.clear();
        // The list is cleared and then refilled, so it holds the same TaxGoods objects as
        // productList without being that list. A null productList throws before the old goods are
        // touched.
        goodsList.addAll(newGoods);
        // The totals are recalculated at once, so getAmount and the other totals match the new
        // goods.
        updateAmount();
    }

    @Override
    public List<TaxGoods> getTaxGoods() {
        // This returns the live list; a caller who edits it must call updateAmount for the totals
        // to follow.
        return goodsList;
    }

    @Override
    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    @Override
    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public String getFpGgDm() {
        return fpGgDm;
    }

    @Override
    public void setFpGgDm(String fpggdm) {
        this.fpGgDm = fpggdm;
    }

    @Override
    public void setDzKpXe(BigDecimal dzKpXe) {
        // The limit is stored already rounded to two places through Decimals.round.
        this.dzKpXe = Decimals.round(dzKpXe, MONEY_PRECISION);
    }

    @Override
    public BigDecimal getDzKpXe() {
        return dzKpXe;
    }

    @Override
    public void setGfSjh(String gfSjh) {
        this.gfSjh = gfSjh;
    }

    @Override
    public String getGfSjh() {
        return gfSjh;
    }

    @Override
    public void setXfDzDh(String xfDzDh) {
        this.xfDzDh = xfDzDh;
    }

    @Override
    public String getXfKhhZh() {
        return xfKhhZh;
    }

    @Override
    public void setXfSjh(String xfSjh) {
        this.xfSjh = xfSjh;
    }

    @Override
    public String getXfSjh() {
        return xfSjh;
    }

    @Override
    public void setXfKhhZh(String xfKhhZh) {
        this.xfKhhZh = xfKhhZh;
    }

    @Override
    public String getXfDzDh() {
        return xfDzDh;
    }

    @Override
    public void setYfpDm(String yfpdm) {
        this.yfpDm = yfpdm;
    }

    @Override
    public String getYfpDm() {
        return yfpDm;
    }

    @Override
    public void setYfpHm(String yfphm) {
        this.yfpHm = yfphm;
    }

    @Override
    public String getYfpHm() {
        return yfpHm;
    }

    @Override
    public void setXxbbh(String xxbbh) {
        this.xxbbh = xxbbh;
    }

    @Override
    public String getXxbbh() {
        return xxbbh;
    }

    @Override
    public void setHsSlBs(int hsslbs) {
        this.hsSlBs = hsslbs;
    }

    @Override
    public int getHsSlBs() {
        return hsSlBs;
    }

    @Override
    public void setYkFsJe(BigDecimal ykFsJe) {
        // As with dzKpXe, the amount is rounded to two places on entry.
        this.ykFsJe = Decimals.round(ykFsJe, MONEY_PRECISION);
    }

    @Override
    public BigDecimal getYkFsJe() {
        return ykFsJe;
    }

    @Override
    public InvoiceView copy() {
        // Fields not assigned below, namely makeDate, kpJh and spbmBbh, keep a new form's
        // defaults, so the copy's makeDate is the time it was created.
        InvoiceForm copy = new InvoiceForm();
        copy.fpLxDm = fpLxDm;
        copy.kpLx = kpLx;
        copy.fpDm = fpDm;
        copy.fpHm = fpHm;
        copy.gfNsrSbh = gfNsrSbh;
        copy.gfNsrMc = gfNsrMc;
        copy.remark = remark;
        copy.payee = payee;
        copy.drawer = drawer;
        copy.yfpDm = yfpDm;
        copy.yfpHm = yfpHm;
        // Each goods item is copied into the copy's own list, so editing the copy's goods does not
        // change this form's goods or totals.
        for (TaxGoods product : goodsList) {
            copy.goodsList.add(product.copy());
        }
        // The totals are carried over as they are, not recomputed, so they match this form's last
        // updateAmount.
        copy.amount = amount;
        copy.taxAmount = taxAmount;
        copy.totalAmount = totalAmount;
        copy.jqBh = jqBh;
        copy.xfNsrMc = xfNsrMc;
        copy.xfNsrSbh = xfNsrSbh;
        copy.xfDzDh = xfDzDh;
        copy.xfKhhZh = xfKhhZh;
        copy.xfSjh = xfSjh;
        copy.pageSize = pageSize;
        copy.gfKhhZh = gfKhhZh;
        copy.taxTag = taxTag;
        copy.checker = checker;
        copy.gfDzDh = gfDzDh;
        copy.gfSjh = gfSjh;
        copy.fpGgDm = fpGgDm;
        copy.dzKpXe = dzKpXe;
        copy.hsSlBs = hsSlBs;
        copy.ykFsJe = ykFsJe;
        copy.xxbbh = xxbbh;
        return copy;
    }

    @Override
    public void renew() {
        // Only per-invoice data is reset: the kind, numbers, buyer, goods, original-invoice
        // references and remark. Seller, staff, device, type code and limit fields are kept for
        // the next invoice.
        kpLx = 0;
        fpDm = "";
        fpHm = "";
        gfNsrMc = "";
        gfNsrSbh = "";
        gfSjh = "";
        gfDzDh = "";
        gfKhhZh = "";
        goodsList.clear();
        yfpDm = "";
        yfpHm = "";
        remark = "";
        ykFsJe = BigDecimal.ZERO;
        remark = "";
        // With the goods list now empty, this sets amount, taxAmount and totalAmount to zero.
        updateAmount();
    }

    @Override
    public void clear() {
        // renew runs first for the per-invoice data; the lines after it then also wipe the staff
        // names and seller details. Fields such as fpLxDm, jqBh, kpJh, dzKpXe and pageSize still
        // survive.
        renew();
        payee = "";
        drawer = "";
        checker = "";
        xfNsrMc = "";
        xfNsrSbh = "";
        xfDzDh = "";
        xfKhhZh = "";
        xfSjh = "";
    }
}
