package com.bralevex.tcbox.taxation.model;

import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.taxation.arith.TaxArith;
import com.bralevex.tcbox.taxation.arith.TaxPlaces;
import com.bralevex.tcbox.taxdevice.model.PageSpecs;
import com.bralevex.tcbox.taxdevice.model.PageSpecsFactory;

/**
 * InvoiceTaxSettings 发票金额、税额
 */
public final class InvoiceTaxSettings {

    /**
     * Changed only in place through replace, so taxArith is always handed this same instance.
     */
    private final TaxPlaces taxPlaces;
    private final TaxArith taxArith;

    public InvoiceTaxSettings() {
        taxPlaces = new TaxPlaces();
        taxArith = new TaxArith();
    }

    /**
     * Returns a new TaxPlaces, so reassigning its fields leaves these settings unchanged.
     */
    public TaxPlaces getTaxPlaces() { return taxPlaces.copy(); }
    public TaxArith getTaxArith() { return taxArith; }

    /**
     * 设置发票类型，并据此设置Tax相关的数字精度
     * @param fpLxDm - 发票类型代码
     */
    public void setFpLxDm(String fpLxDm) {
        this.fpLxDm = fpLxDm;
        // Whichever of setFpLxDm or setJpGgDm runs last decides the precision. A roll-ticket type
        // applies the 76x177 spec until setJpGgDm overrides it.
        applyFpLxDm(this.fpLxDm);
    }

    /**
     * 获取发票类型
     * @return - 发票类型代码
     */
    public String getFpLxDm() { return fpLxDm; }

    /**
     * 设置卷票规格，并据此设置Tax相关的数字精度
     * @param jpGg - 卷票规格
     */
    public void setJpGgDm(String jpGg) {
        this.jpGgDm = jpGg;
        applyJpGgDm(this.jpGgDm);
    }

    /**
     * 获取卷票规格
     * @return - 卷票规格
     */
    public String getJpGgDm() { return jpGgDm; }

    private void applyFpLxDm(String fpLxDm) {
        Logger.d("TEST", "fpLxDm: " + fpLxDm);
        taxPlaces.replace(TaxPlaces.createWithFpLxDm(fpLxDm));
        taxArith.setTaxPlaces(taxPlaces);
    }

    private void applyJpGgDm(String jpGgDm) {
        Logger.d("TEST", "jpGgDm: " + jpGgDm);
        taxPlaces.replace(TaxPlaces.createWithJpGg(jpGgDm));
        taxArith.setTaxPlaces(taxPlaces);
    }

    public PageSpecs getPageSpecs() {
        PageSpecs r = PageSpecsFactory.createPageSpecs(fpLxDm, jpGgDm);
        // receiverLength is always replaced by receiverLengthMax, 100 unless set.
        r.receiverLength = receiverLengthMax;
        return r;
    }

    public void setReceiverLengthMax(int len) {
        this.receiverLengthMax = len;
    }

    public static String getGoodsFullName(String taxCategory, String goodsName) {
        // Each call uses its own builder, so concurrent calls do not share output.
        // Builds "*category*name", e.g. "食品" and "苹果" give "*食品*苹果". A null or empty category
        // gives just the name.
        StringBuilder name = new StringBuilder();
        if (taxCategory != null && !taxCategory.isEmpty()) {
            name.append("*");
            name.append(taxCategory);
            name.append("*");
        }
        name.append(goodsName);
        return name.toString();
    }

    private String fpLxDm = ""; //发票类型代码
    private String jpGgDm= ""; //卷票规格代码
    private int receiverLengthMax = 100;
}
