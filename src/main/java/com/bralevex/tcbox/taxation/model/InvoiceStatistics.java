package com.bralevex.tcbox.taxation.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票统计表数据，基础信息和明细数据
 */
public final class InvoiceStatistics {

    /**
     * 分税率合计金额、税额
     */
    public static class TaxRateSummary {
        /**
         * Rate, amount and tax are doubles, so totals carry binary rounding.
         */
        public double sl;     // 税率
        public double hjje;   // 合计金额
        public double hjse;   // 合计税额
    }

    /**
     * 基本信息
     */

    public String zbrq = "";        // 制表日期
    public String ssyf  = "";       // 所属月份
    public String xhdwsbh = "";     // 销货单位纳税人识别号
    public String xhdwmc  = "";     // 销货单位名称
    public String xhdwdzdh = "";    // 销货单位地址电话
    public String fplxdm = "";      // 发票类型代码

    /**
     * 详细统计信息
     */
    public int lgfpfs = 0;   // 领购发票份数
    public int qckcfs = 0;   // 期初库存份数
    public int qmkcfs = 0;   // 期末库存份数
    public int thfpfs = 0;   // 退回发票份数
    public int zffpfs = 0;   // 正数废票份数
    public int kffpfs = 0;   // 空白废票份数
    public double zsfpljje = 0;   // 正数发票累计金额
    public double zsfpljse = 0;   // 正数发票累计税额
    public int zsfpfs = 0;   // 正数发票份数
    public double zffpljje = 0;  // 正数废票累计金额
    public double zffpljse = 0;  // 正数废票累计税额
    public double fsfpljje = 0;  // 负数发票累计金额
    public double fsfpljse = 0;  // 负数发票累计税额
    public int fsfpfs = 0;   // 负数发票份数
    public double fffpljje = 0;  // 负数废票累计金额
    public double fffpljse = 0;  // 负数废票累计税额
    public int fffpfs = 0;   // 负数废票份数
    public double sjxsje = 0;  // 实际销售累计金额
    public double sjxsse = 0;  // 实际销售累计税额

    /**
     * 税率类别
     */
    public List<TaxRateSummary> xxzf = new ArrayList<>();   // 正数废票税率明细
    public List<TaxRateSummary> xxzs = new ArrayList<>();   // 正数发票税率明细
    public List<TaxRateSummary> xxff = new ArrayList<>();   // 负数废票税率明细
    public List<TaxRateSummary> xxfs = new ArrayList<>();   // 负数发票税率明细
    public List<TaxRateSummary> sjxs = new ArrayList<>();   // 实际销售税率明细

    /**
     * Per-rate totals kept as "0.00"-style strings.
     */
    public List<InvoiceAmountSummary> xxqkModels = new ArrayList<>();   // 分税率累计
}
