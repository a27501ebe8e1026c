package com.bralevex.tcbox.client.model;

/**
 * 支付门店，供应商
 */
public final class StoreInfo {
    /**
     * Codes, coordinates and times are all stored as strings, empty by default. tel separates
     * several values with semicolons, while the image fields use commas.
     */
    public String storeId = "";     // 商户门店标识号
    public String province = "";    // 商户门店省份代码
    public String city = "";        // 商户门店地市代码
    public String district = "";    // 商户门店区县代码
    public String address = "";     // 门店地址
    public String gpsJd = "";       // gps经度
    public String gpsWd = "";       // gps纬度
    public String storeName = "";   // 门店名称
    public String branchName = "";  // 分店名称
    public String lxr = "";         // 门店联系人
    public String lxDh = "";        // 门店联系人电话
    public String sjh = "";         // 门店手机号

    public String yjLm = "";        // 一级类目
    public String ejLm = "";        // 二级类目
    public String sjLm = "";        // 三级类目
    public String storeStatus = ""; // 营业状态

    public String yyKsSj = "";      // 营业开始时间
    public String yyJsSj = "";      // 营业结束时间
    public String createTime = "";  // 创建时间
    public String tel = "";         // 门店电话，多个电话分号分隔
    public String jj = "";          // 门店简介。
    public String tj = "";          // 门店特价。
    public String tsFw = "";        // 门店特殊服务。
    public String rjXf = "";        // 门店人均消费。
    public String tpDz1 = "";       // 门店图片地址。多个图片地址以英文逗号分隔
    public String tpDz2 = "";       // 门店图片地址。多个图片地址以英文逗号分隔
    public String tpDz3 = "";       // 门店图片地址。多个图片地址以英文逗号分隔
}
