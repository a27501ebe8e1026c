/*
 * Holds one goods or service record with editable defaults, and turns the tax-free type in mslx
 * between a name in TcboxConstants.TAX_FREE_TYPE_NAMES and its index in that array. The
 * no-argument constructor gives every field a non-null start value, so string fields can be read
 * without null checks. copy() assigns each field to a new instance, so the kysl list and the pid
 * object end up shared by both records. syncZXBTBData reads from pid and must be called only after
 * pid is set.
 */
package com.bralevex.tcbox.goods.model;

import android.text.TextUtils;

import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.data.TcboxConstants;
import com.bralevex.tcbox.spbm.model.SpbmItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 货物或者劳务，服务自然基本属性
 */
public class GoodsInfo{
    public int gid;
    public String name;        // 货物名称

    public double price;       // 默认单价
    public float taxRate;       // 税率
    public String taxSku;       // 税收分类编码
    public String spbmJc;       // 税收分类编码简称
    public String sku;          // 商品编码
    public double discount;    //扣除额
    public double amount;	//发票行金额
    public String squ;

    public int yhzcbs;
    public int lslbs;
    public String zzssl;
    public String zzstsgl;
    public SpbmItem pid;
    public int sypc;

    public boolean syyh;
    public String yhlx;
    public String mslx;
    public List<Float> kysl;
    public String sysj;

    public String cbmz;
    public boolean yxbz;
    public String prov;
    public String jm;
    public String ggxh;	//规格型号
    public String unit;	//单位
    public boolean hsbz; //含税标志
    public String czydm; //操作员代码
    public String nsrsbh; //纳税人识别号

    public boolean isDefault = false;

    public GoodsInfo() {
        gid = 0;
        name = "";
        price = 0;
        taxRate = 0.0f;
        taxSku = "";
        sku = "";
        spbmJc = "";
        discount = 0;
        amount =0;
        squ = "";


        yhzcbs = 0;
        lslbs = 0;
        zzssl = "";
        zzstsgl = "";
        pid = null;

        sypc = 0;
        syyh = false;
        yhlx = "";
        mslx = "";
        kysl = new ArrayList<>();
        sysj = "";

        cbmz = "";
        yxbz = true;
        prov = "";
        jm = "";
        ggxh = "";
        this.unit="";
        hsbz = true;
        czydm = "";
        nsrsbh = "";

    }

    /**
     * The float price is widened to the double field, so a value such as 0.1f keeps the float's
     * binary rounding.
     */
    public GoodsInfo(String name, float price, float taxRate, String taxSku, String sku, String unit) {
        this();
        this.name = name;
        this.price = price;
        this.taxRate = taxRate;
        this.taxSku = taxSku;
        this.sku = sku;
        this.unit = unit;
    }


    public GoodsInfo copy(){
        GoodsInfo goodsInfo = new GoodsInfo();
        goodsInfo.gid = gid;
        goodsInfo.name  =  name   ;
        goodsInfo.price  =  price  ;
        goodsInfo.taxRate  =  taxRate  ;
        goodsInfo.taxSku  =  taxSku  ;
        goodsInfo.sku  =  sku  ;
        goodsInfo.spbmJc = spbmJc;
        goodsInfo.discount = discount;
        goodsInfo.unit = unit;
        goodsInfo.amount = amount;

        goodsInfo.yhzcbs  =  yhzcbs  ;
        goodsInfo.lslbs  =  lslbs  ;
        goodsInfo.zzssl  =  zzssl  ;
        goodsInfo.zzstsgl  =  zzstsgl  ;
        goodsInfo.pid  =  pid  ;
        goodsInfo.sypc  =  sypc  ;
        goodsInfo.syyh  =  syyh  ;
        goodsInfo.yhlx  =  yhlx  ;
        goodsInfo.mslx  =  mslx  ;
        goodsInfo.kysl  =  kysl  ;
        goodsInfo.sysj  =  sysj  ;
        goodsInfo.cbmz  =  cbmz  ;
        goodsInfo.yxbz  =  yxbz  ;
        goodsInfo.prov  =  prov  ;
        goodsInfo.jm  =  jm  ;
        goodsInfo.ggxh  =  ggxh  ;
        goodsInfo.hsbz  =  hsbz  ;
        goodsInfo.czydm  =  czydm  ;
        goodsInfo.nsrsbh  =  nsrsbh  ;
        goodsInfo.isDefault  =  isDefault  ;

        return goodsInfo;
    }


    /**
     * syncZXBTBData
     *
     * 从税收分类编码项同步专项、免税类型、优惠等数据
     */
    public void syncZXBTBData(){
        // pid is dereferenced without a check, so calling this while pid is still null (the
        // constructor's value) throws NullPointerException.
        zzstsgl = pid.ZZSTSGL;
        spbmJc = pid.SPBMJC;
        yhzcbs = syyh ? 1 : 0;

        // A value of zero or one character is taken as an index and replaced by the name at that
        // index. For example, if "2" parses to 2, mslx becomes TAX_FREE_TYPE_NAMES[2].
        if (mslx.length() <= 1) {
            mslx = getMslxType(TaxNumberFormat.parseInt(mslx));
        }

        // lslbs ends as the array index of the resolved name, or 0 when the name is not in the
        // array.
        lslbs = getMslxByName(mslx);
    }


    /**
     * Returns the first index whose entry equals name. An empty or null name, or a name that
     * matches no entry, also gives 0, so it cannot be told apart from a match at index 0.
     */
    static public int getMslxByName(String name) {
        if(TextUtils.isEmpty(name)){
            return 0;
        }

        int index = 0;
        for (String itemName: TcboxConstants.TAX_FREE_TYPE_NAMES){
            if( name.equals(itemName) ){
                return index;
            }
            index ++;
        }
        return 0;
    }

    /**
     * An out-of-range index, negative or too large, falls back to the name at index 0 instead of
     * throwing.
     */
    static public String getMslxType(int type) {
        if (type >= 0 && type < TcboxConstants.TAX_FREE_TYPE_NAMES.length) {
            return TcboxConstants.TAX_FREE_TYPE_NAMES[type];
        }
        return TcboxConstants.TAX_FREE_TYPE_NAMES[0];
    }

    /**
     * Gives the index as a decimal string, or "" when the lookup returns 0. A name at index 0 and
     * an unknown name both yield "".
     */
    static public String getMslxType(String name) {

        int lslbs = getMslxByName(name);
        if(lslbs == 0){
            return "";
        }
        return String.valueOf(lslbs);
    }


}
