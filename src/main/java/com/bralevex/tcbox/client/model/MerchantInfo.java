package com.bralevex.tcbox.client.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户信息
 */
public final class MerchantInfo {
    /**
     * All text fields start empty rather than null, so callers can test isEmpty without a null
     * check. fsh packs several secondary merchants into one comma-separated string.
     */
    public String nsrSbh = "";      // 纳税人识别号
    public String merchantId = "";  // 商户号
    public String email = "";       // 邮箱
    public String shBm = "";        // 商户别名
    public String zfbLm = "";       // 支付宝二级商户类目
    public String wxLm = "";        // 微信二级商户类目
    public String address = "";     // 地址
    public String fr = "";          // 法人
    public String frZjh = "";       // 法人证件号
    public String fzr = "";         // 负责人
    public String fzrSjh = "";      // 负责人手机号
    public String khhBh = "";       // 开户银行联行号
    public String khhProv = "";     // 开户银行省份代码
    public String khhCity = "";     // 开户银行城市代码
    public boolean isPrivate = false; // 是否对私账号
    public String khrXm = "";       // 开户人姓名
    public String khrSfz = "";      // 开户人身份证号
    public String yhkh = "";        // 银行卡号
    public String frSfzZpZm = "";   // 法人身份证照片 正面
    public String frSfzZpFm = "";   // 法人身份证照片 反面
    public String yyZzMc = "";      // 营业执照名称
    public String yyZzHm = "";      // 营业执照号码
    public String yyZzZp = "";      // 营业执照照片
    public String yyCsZp1 = "";     // 营业场所照片1
    public String yyCsZp2 = "";     // 营业场所照片2
    public String yyCsZp3 = "";     // 营业场所照片3
    public String fsh = "";         // 辅商户,逗号隔开

    public String ktZt = "";        // 开通状态

    /**
     * Starts empty and is filled separately from the scalar fields.
     */
    public List<StoreInfo> storeList = new ArrayList<>();

}
