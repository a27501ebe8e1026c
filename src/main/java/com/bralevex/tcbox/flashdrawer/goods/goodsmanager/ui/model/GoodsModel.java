/*
 * Holds one goods entry as public mutable fields. Each field starts as an empty string, zero or a
 * fixed boolean, so readers never meet null unless a caller assigns it. copy() builds a separate
 * object field by field, getFullName() combines spbmJc and name through InvoiceTaxSettings, and
 * toString() prints the fields.
 */
package com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.model;

import com.bralevex.tcbox.taxation.model.InvoiceTaxSettings;

/**
 * 商品信息
 */
public class GoodsModel {

    public int gid = 0;
    public String name = "";
    public double price = 0.0;
    public float taxRate = 0;
    public String taxSku = "";
    public String spbmJc = "";
    public String zxbm = "";
    public double discount = 0.0;
    public String unit = "";
    public double amount = 0;
    public String firstLetter = ""; //首字母
    public String jm = "";

    public String zzstsgl = "";// 增值税特殊管理


    public String yhlx = "";
    public int yhzcbs = 0;
    /**
     * Unlike the fields around it, lslbs has no initializer, so it starts at the int default of 0.
     */
    public int lslbs;
    public String ggxh = "";
    public String kysl = "";
    public boolean yxbz = true;
    public String mslx = "";
    public String zzssl = "";
    public String yhsl = "";

    public boolean hsbz = true;
    public boolean hzx = false;

    public GoodsModel() {

    }

    /**
     * Sets only these six fields, and all the others keep their declared defaults. The float price
     * is widened into the double field, so 19.9f is stored as 19.899999618530273 rather than 19.9.
     */
    public GoodsModel(String name, float price, float taxRate, String taxSku,
                      String zxbm, String unit) {
        this.name = name;
        this.price = price;
        this.taxRate = taxRate;
        this.taxSku = taxSku;
        this.zxbm = zxbm;
        this.unit = unit;
    }

    /**
     * Marks the entry for the delete list. The field is public, so callers can set it directly as
     * well as through the setter.
     */
    public boolean addToDelList = false;
    public boolean isAddToDelList() {
        return addToDelList;
    }
    public void setAddToDelList(boolean addToDelList) {
        this.addToDelList = addToDelList;
    }

    /**
     * Copies every data field except addToDelList, so a copy always starts with addToDelList
     * false. String fields are shared, and since strings are immutable a later change to one
     * object never shows in the other.
     */
    public GoodsModel copy() {
        final GoodsModel newObj = new GoodsModel();
        newObj.gid = gid;
        newObj.name = name;
        newObj.price = price;
        newObj.taxRate = taxRate;
        newObj.taxSku = taxSku;
        newObj.zxbm = zxbm;
        newObj.spbmJc = spbmJc;
        newObj.discount = discount;
        newObj.unit = unit;
        newObj.amount = amount;
        newObj.firstLetter = firstLetter;
        newObj.jm = jm;
        newObj.zzstsgl = zzstsgl;
        newObj.zzssl = zzssl;
        newObj.yhlx = yhlx;
        newObj.yhzcbs = yhzcbs;
        newObj.lslbs = lslbs;
        newObj.ggxh = ggxh;
        newObj.kysl = kysl;
        newObj.yxbz = yxbz;
        newObj.mslx = mslx;
        newObj.yhsl = yhsl;
        newObj.hsbz = hsbz;
        newObj.hzx = hzx;
        return newObj;
    }

    /**
     * Passes spbmJc first and name second. With the declared defaults, both arguments are empty
     * strings rather than null.
     */
    public String getFullName() {
        return InvoiceTaxSettings.getGoodsFullName(spbmJc, name);
    }

    /**
     * Lists every data field except spbmJc and addToDelList.
     */
    @Override
    public String toString() {
        return "GoodsModel{" +
                "gid=" + gid +
                ", name='" + name + '\'' +
                ", price=" + price +
                ", taxRate=" + taxRate +
                ", taxSku='" + taxSku + '\'' +
                ", zxbm='" + zxbm + '\'' +
                ", discount=" + discount +
                ", unit='" + unit + '\'' +
                ", amount=" + amount +
                ", firstLetter='" + firstLetter + '\'' +
                ", jm='" + jm + '\'' +
                ", zzstsgl='" + zzstsgl + '\'' +
                ", yhlx='" + yhlx + '\'' +
                ", yhzcbs=" + yhzcbs +
                ", lslbs=" + lslbs +
                ", ggxh='" + ggxh + '\'' +
                ", kysl='" + kysl + '\'' +
                ", yxbz=" + yxbz +
                ", mslx='" + mslx + '\'' +
                ", zzssl='" + zzssl + '\'' +
                ", yhsl='" + yhsl + '\'' +
                ", hsbz=" + hsbz +
                ", hzx=" + hzx +
                '}';
    }
}
