/*
 * Shared constants for device discovery and service ports, invoice paper and invoice type codes,
 * special-identity codes and tax-exemption types. Several lists come as name/code array pairs
 * matched by index, so an entry added to one must go in at the same position in its partner.
 * SUPPORT_INVOICE_TYPES is filled in a static block from the invoice type codes declared before
 * it.
 */
package com.bralevex.tcbox.data;

import java.util.ArrayList;
import java.util.List;

public final class TcboxConstants {

    // TCBOX监听分别从不同的udp和多播接收数据
    public static final int DISCOVERY_BROADCAST_PORT = 42574;   // UDP服务端口, 从该端口接收数据
    public static final int DISCOVERY_BROADCAST_RESPONSE_PORT = 42575;  // UDP的服务通讯端口, 回复client端的监听端口，client端从该端口接收回复
    public static final String DISCOVERY_BROADCAST_IP = "255.255.255.255";  //子网广播地址
    public static final int DISCOVERY_MULTICAST_PORT = 42674;   // 多播的服务端口, 从该端口接收数据
    public static final int DISCOVERY_MULTICAST_RESPONSE_PORT = 42675; // 多播服务通讯端口, 回复client端的监听端口，client端从该端口接收回复
    public static final String DISCOVERY_MULTICAST_IP = "239.255.255.250";  // 组播组地址

    // 默认开票人名称
    public static final String DEFAULT_DRAWER_NAME = "管理员";

    /**
     * 24 × 3600 = 86400 seconds.
     */
    public static final int SECONDS_OF_DAY = 24 * 3600; // 一天的秒数

    public static final int BRALEVEX_TCBOX_PORT = 12363;   // TCBOX的服务端监听端口
    public static final int TCBOX_PROXY_PORT = 23476;   // TCBOX代理的监听端口
    public static final int PRINTER_MONITOR_PORT = 34590; // 打印机状态监控端口
    public static final int PRINTER_SRV_PORT = 34587; // 打印服务端口

    public static final int MONEY_PRECISION = 2;

    // 票面信息
    public static String PAPER_PUPIAO = "0005";
    public static String JPGG_CN_76x177 = "0001";   // 通用（76mm*177.8mm）
    public static String JPGG_CN_57x177 = "0002";   // 通用（57mm*177.8mm）
    public static String JPGG_AH_76x127 = "1601";   // 安徽（76mm*127mm）
    public static String JPGG_AH_57x127 = "1602";   // 安徽（57mm*127mm）
    public static String JPGG_JX_76x127 = "2101";   // 江西（76mm*127mm）
    public static String[] INVOICE_PAPER_SPECS_177MM = { "76mm*177mm", "57mm*177mm"};

    public static String FP_ZHUAN_PIAO = "004";         // 增值税专用发票
    public static String FP_PU_PIAO = "007";            // 增值税普通发票
    public static String FP_JUAN_PIAO = "025";          // 增值税卷式发票
    public static String FP_DIAN_ZI_PIAO = "026";       // 增值税电子发票

    /**
     * SPECIAL_IDENTIFY and SPECIAL_IDENTIFY_CODE pair by index, so the label at index 1 goes with
     * code "01".
     */
    public static String[] SPECIAL_IDENTIFY = { "不是", "农产品销售", "农产品收购" }; // 特殊标识
    public static String[] SPECIAL_IDENTIFY_CODE = { "00", "01", "02"};

    /**
     * Display names for paper rolls; index i names the roll whose code is INVOICE_ROLL_CODES[i],
     * e.g. index 2 pairs the Anhui 76mm*127mm name with "1601".
     */
    public static String[] INVOICE_ROLL_NAMES = {
            "通用版（76mm*177.8mm）",
            "通用版（57mm*177.8mm）",
            "安徽版（76mm*127mm）",
            "安徽版（57mm*127mm）",
            "江西版（76mm*127mm）",
    };

    /**
     * Built from the JPGG_ fields declared above; static initializers run in textual order, so
     * those fields already hold their values when this array is created.
     */
    public static String[] INVOICE_ROLL_CODES = {
            JPGG_CN_76x177,
            JPGG_CN_57x177,
            JPGG_AH_76x127,
            JPGG_AH_57x127,
            JPGG_JX_76x127
    };

    /**
     * Parallel to INVOICE_TYPE_CODES by index: the name at index 0 goes with FP_ZHUAN_PIAO, "004".
     */
    public static String[] INVOICE_TYPE_NAMES = { "增值税专用发票", "增值税普通发票", "增值税卷式发票", "增值税电子发票"};
    public static String[] INVOICE_TYPE_CODES = { FP_ZHUAN_PIAO, FP_PU_PIAO, FP_JUAN_PIAO, FP_DIAN_ZI_PIAO};

    // 支持的发票种类
    public static final List<String> SUPPORT_INVOICE_TYPES = new ArrayList<>();
    static {
        // This block follows the FP_ fields in the source, so they are assigned before it runs.
        // The resulting order is FP_PU_PIAO, FP_JUAN_PIAO, FP_DIAN_ZI_PIAO, FP_ZHUAN_PIAO, which
        // differs from INVOICE_TYPE_CODES, so an index into one does not select the same type in
        // the other.
        SUPPORT_INVOICE_TYPES.add(TcboxConstants.FP_PU_PIAO);
        SUPPORT_INVOICE_TYPES.add(TcboxConstants.FP_JUAN_PIAO);
        SUPPORT_INVOICE_TYPES.add(TcboxConstants.FP_DIAN_ZI_PIAO);
        SUPPORT_INVOICE_TYPES.add(TcboxConstants.FP_ZHUAN_PIAO);
    }

    public static Float[] TAXRATE_BASE_LIST = { 0.00f, 0.03f };

    // 免税政策类型
    public static final int TAX_FREE_ZHENGCHANG = 0;  //正常税率
    public static final int TAX_FREE_CHUKONG = 1;     //出口免税和其他免税优惠政策
    public static final int TAX_FREE_BUZHENGSUI = 2;  //不征收增值税
    public static final int TAX_FREE_PUTONG_LINGSUILU = 3;  //普通零税率

    /**
     * Indexed by the TAX_FREE_ constants above: TAX_FREE_BUZHENGSUI (2) selects the third name.
     */
    public static String[] TAX_FREE_TYPE_NAMES = {
            "正常税率",
            "出口免税和其他免税优惠政策",
            "不征增值税",
            "普通零税率",
    };

    public static final int JSBM_LENGTH = 15;       // 纳税人的“金税编码”长度

}
