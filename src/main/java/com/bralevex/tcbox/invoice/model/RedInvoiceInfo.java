package com.bralevex.tcbox.invoice.model;

import com.bralevex.tcbox.goods.model.TaxGoods;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class RedInvoiceInfo {

    /**
     * 销方申请
     */
    public static final int SQSM_XF = 0;
    /**
     * 购方未抵扣申请
     */
    public static final int SQSM_GF_WDK = 1;
    /**
     * 购方已抵扣申请
     */
    public static final int SQSM_GF_YDK = 2;

    /**
     * 正常
     */
    public static final int BLX_NORMAL = 0;
    /**
     * 逾期
     */
    public static final int BLX_OVERDUE = 1;

    /**
     * szlb defaults to SZLB_ZZS (1), not to the zero value.
     */
    public static final int SZLB_YYS = 0;
    public static final int SZLB_ZZS = 1;

    /**
     * DSL_YPDSL is 1 and DSL_YPYSL is 0, the reverse of the order they are declared in.
     */
    public static final int DSL_YPDSL = 1;
    public static final int DSL_YPYSL = 0;

    /// <remarks>
    /// 发票类型代码
    /// </remarks>
    public String fplxdm = "";
    /// <remarks>
    /// 申请单编号
    /// </remarks>
    public String sqdbh = "";
    /// <remarks>
    /// 信息表编号
    /// </remarks>
    public String xxbbh = "";

    /// <remarks>
    /// 信息表状态代码
    /// </remarks>
    public String xxbztdm = "";
    /// <remarks>
    /// 信息表状态描述
    /// </remarks>
    public String xxbztms = "";
    /// <remarks>
    /// 信息表类型
    /// </remarks>
    public int xxblx = 0;
    /// <remarks>
    /// 被冲红的原发票代码
    /// </remarks>
    public String yfpdm = "";
    /// <remarks>
    /// 被冲红的原发票号码
    /// </remarks>
    public String yfphm = "";
    /// <remarks>
    /// 税种类别
    /// </remarks>
    public int szlb = SZLB_ZZS;
    public int dslbs = DSL_YPYSL;
    /**
     * This defaults to the epoch, not to the current time as InvoiceForm.makeDate does.
     */
    public Date tkrq = new Date(0L);

    /// <remarks>
    /// 购货单位名称（纳税人名称）
    /// </remarks>
    public String ghdwmc = "";
    /// <remarks>
    /// 购货单位税号
    /// </remarks>
    public String ghdwdm = "";
    /// <remarks>
    /// 销货单位名称（纳税人名称）
    /// </remarks>
    public String xhdwmc = "";
    /// <remarks>
    /// 销货单位税号
    /// </remarks>
    public String xhdwdm = "";

    /// <remarks>
    /// 合计金额（不含税）
    /// </remarks>
    public BigDecimal hjje = BigDecimal.ZERO;
    /// <remarks>
    /// 综合税率
    /// </remarks>
    public BigDecimal zhsl = BigDecimal.ONE.negate();
    /// <remarks>
    /// 合计税额
    /// </remarks>
    public BigDecimal hjse = BigDecimal.ZERO;


    /// <remarks>
    /// 申请说明
    /// </remarks>
    public String sqsm = "";
    /// <remarks>
    /// 申请理由
    /// </remarks>
    public String sqly = "";
    /// <remarks>
    /// 联系电话
    /// </remarks>
    public String lxdh = "";
    /// <remarks>
    /// 含税税率标识
    /// </remarks>
    public int hsslbs = 0;
    /// <remarks>
    /// 编码表版本号
    /// </remarks>
    public String bmbbbh = "";

    /// <remarks>
    /// 负数商品列表
    /// </remarks>
    public List<TaxGoods> goodsList = new ArrayList<>();


    /**
     * This stores the code string, not the index. An out-of-range index silently stores "".
     */
    public void setSqsm(int sqsmBs) {
        sqsm = getSqsm(sqsmBs);
    }

    /**
     * The index must be SQSM_XF, SQSM_GF_WDK or SQSM_GF_YDK (0 to 2), and array order matches
     * those constants. Any other value gives "".
     */
    public static String getSqsm(int sqsmBs) {
        String[] array = {"0000000100",     // 销方申请
                "1010000000",     // 购方未抵扣申请
                "1100000000",     // 购方已抵扣申请
        };
        if (sqsmBs < 0 || sqsmBs >= array.length) {
            return "";
        }
        return array[sqsmBs];
    }
}
