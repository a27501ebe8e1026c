/*
 * Holds app-wide constants and lookup tables for ports, service hosts, and invoice type, roll and
 * tax-free codes, and applies build-specific settings. Class initialization fills the tables in
 * static blocks. The last block calls staticInit, which sets the logger level. For any build type
 * other than release, it also swaps the default hosts and update URL for their RC counterparts.
 * Code and name tables are parallel arrays matched by index, and getInvoiceTypeName and
 * getInvoiceTypeFullName read them.
 */
package com.bralevex.tcbox.flashdrawer.base;

import android.support.v4.util.ArrayMap;

import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.client.model.RoleInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AppConfig {
    public static final int PRINTER_SRV_PORT = 34587;
    public static final int BRALEVEX_TCBOX_PORT = 12363;
    public static final int TCBOX_PROXY_PORT = 23476;
    public static final int DISCOVERY_BROADCAST_PORT = 42574;
    public static final int DISCOVERY_RESPONSE_PORT = 42575;

    public static final int REQ_QRCODE = 20818;

    public static final int AUTO_CHECK = 0;
    public static final int USER_CLICK = 1;

    public static boolean ENABLED_TAX_DEVICE_PROFILE = false;

    public static String DEVICE_REMOTE_HOST = "api.service.example";
    public static String DEVICE_REMOTE_HOST_RC = "apitest.service.example";
    public static String DEVICE_REMOTE_PATH = "dataTransmission";

    public static String ACCOUNT_HOST = "https://vip.service.example";
    public static String ACCOUNT_HOST_RC = "https://viptest.service.example";
    public static final String ACCOUNT_HOST_PATH = "transferinfo";

    public static String APK_UPDATE_INFO_URL = "https://update.files.example/ZS/update.json";
    public static String APK_UPDATE_INFO_URL_RC= "https://update.files.example/NC/update.json";

    public static final int SECONDS_OF_DAY = 24 * 60 * 60; // 秒为单位

    public static final String DEFAULT_DRAWER_NAME = "管理员";

    public static final String KEY_INVOICE_FORM = "invoiceForm";
    public static final String KEY_GOODSLIST = "goodsList";
    public static final String KEY_PURCHASER_TITILE = "purchaserTitle";
    public static final String KEY_RESULT = "result";

    /**
     * The flags come from BuildConfig.BUILD_TYPE. An rc build counts as both RC and debug, and for
     * any build type other than debug, rc or release all three flags are false.
     */
    public static boolean IS_RC_VERSION = "rc".equals(BuildConfig.BUILD_TYPE);
    public static boolean IS_RELEASE_VERSION = "release".equals(BuildConfig.BUILD_TYPE);
    public static boolean IS_DEBUG_VERSION = "debug".equals(BuildConfig.BUILD_TYPE)
            || IS_RC_VERSION;

    /**
     * Running it twice, as FlashDrawerApp's constructor does after class initialization, gives the
     * same values, because the non-release branch only copies unchanged RC fields over the
     * defaults.
     */
    public static void staticInit() {
        if (IS_RELEASE_VERSION) {
            Logger.LEVEL = Integer.MAX_VALUE;
        } else {
            Logger.LEVEL = -1;

            // YUNPIAO_WEB_HOST was built from YUNPIAO_HOST when it was initialized, so both must
            // be reassigned; changing YUNPIAO_HOST alone would not update the web URL.
            YUNPIAO_HOST = YUNPIAO_HOST_RC;
            DEVICE_REMOTE_HOST = DEVICE_REMOTE_HOST_RC;
            YUNPIAO_WEB_HOST = YUNPIAO_WEB_HOST_RC;
            APK_UPDATE_INFO_URL = APK_UPDATE_INFO_URL_RC;
            ACCOUNT_HOST = ACCOUNT_HOST_RC;
        }
    }

    public static String YUNPIAO_API_URL = "dataTransmission";

    public static String YUNPIAO_HOST = "api.service.example";
    public static String YUNPIAO_WEB_HOST = "https://" + YUNPIAO_HOST;

    public static String YUNPIAO_HOST_RC = "apitest.service.example";
    public static String YUNPIAO_WEB_HOST_RC = "https://" + YUNPIAO_HOST_RC;


    public static String JPGG_CN_76x177 = "0001";
    public static String JPGG_CN_57x177 = "0002";
    public static String JPGG_AH_76x127 = "1601";
    public static String JPGG_AH_57x127 = "1602";
    public static String JPGG_JX_76x127 = "2101";

    public static String PAPER_PUPIAO = "0005";

    public static String FP_PU_PIAO = "007";
    public static String FP_DIAN_ZI_PIAO = "026";
    public static String FP_ZHUAN_PIAO = "004";
    public static String FP_JUAN_PIAO = "025";

    public static String[] INVOICE_PAPER_SPECS_177MM = new String[] {
            "76mm*177mm", "57mm*177mm"
    };

    /**
     * SPECIAL_IDENTIFY and SPECIAL_IDENTIFY_CODE pair by index, so "农产品销售" maps to "01".
     */
    public static String[] SPECIAL_IDENTIFY = new String[] {
            "不是", "农产品销售", "农产品收购"
    };

    public static String[] SPECIAL_IDENTIFY_CODE = new String[] {
            "00", "01", "02"
    };

    // 4 roll names :
    public static String[] INVOICE_ROLL_NAMES = {
            "通用宽票（76mm*177.8mm）",
            "通用窄票（57mm*177.8mm）",
            "安徽宽票（76mm*127mm）",
            "安徽窄票（57mm*127mm）",
    };

    // 4 roll codes: {"0001", "0002", "1601", "1602"};
    public static String[] INVOICE_ROLL_CODES = {
            JPGG_CN_76x177, JPGG_CN_57x177, JPGG_AH_76x127, JPGG_AH_57x127
    };

    /**
     * The keys are literal copies of the JPGG_CN and JPGG_AH codes rather than references, so a
     * change to one of those constants must be repeated here; both general roll codes share one
     * short name.
     */
    public static Map<String, String> INVOICE_ROLL_SHORT_NAMES = new ArrayMap<>(5);

    static {
        INVOICE_ROLL_SHORT_NAMES.put("0001", "卷式发票");
        INVOICE_ROLL_SHORT_NAMES.put("0002", "卷式发票");
        INVOICE_ROLL_SHORT_NAMES.put("1601", "安徽卷式宽票");
        INVOICE_ROLL_SHORT_NAMES.put("1602", "安徽卷式窄票");
    }

    /**
     * INVOICE_TYPE_NAMES, INVOICE_TYPE_SHORT_NAMES and INVOICE_TYPE_CODES are parallel: entry i of
     * each describes the same type, so all three must keep the same order and length.
     */
    public static String[] INVOICE_TYPE_NAMES = {
            "增值税专用发票",
            "增值税普通发票",
            "增值税卷式发票",
            "增值税电子发票"
    };

    public static String[] INVOICE_TYPE_SHORT_NAMES = {
            "专用发票",
            "普通发票",
            "卷式发票",
            "电子发票"
    };

    public static String[] INVOICE_TYPE_CODES = {
            FP_ZHUAN_PIAO,
            FP_PU_PIAO,
            FP_JUAN_PIAO,
            FP_DIAN_ZI_PIAO
    };

    /**
     * Scans INVOICE_TYPE_CODES for an equal code and returns the short name at the same index,
     * e.g. "025" matches index 2 and yields "卷式发票"; an unknown code gives "未知票种", and a null
     * argument throws NullPointerException from equals.
     */
    public static String getInvoiceTypeName(String invoiceType) {
        int idx = INVOICE_TYPE_CODES.length;
        for (int i = 0; i < idx; i++) {
            if (invoiceType.equals(INVOICE_TYPE_CODES[i])) {
                return INVOICE_TYPE_SHORT_NAMES[i];
            }
        }

        return "未知票种";
    }

    /**
     * Same scan but reads the full names, so "004" at index 0 yields "增值税专用发票".
     */
    public static String getInvoiceTypeFullName(String invoiceType) {
        int idx = INVOICE_TYPE_CODES.length;
        for (int i = 0; i < idx; i++) {
            if (invoiceType.equals(INVOICE_TYPE_CODES[i])) {
                return INVOICE_TYPE_NAMES[i];
            }
        }

        return "未知票种";
    }

    /**
     * final fixes only the reference, so the list itself stays mutable. Its order (007, 025, 026,
     * 004) differs from INVOICE_TYPE_CODES, so it cannot be indexed alongside the name arrays.
     */
    public static final List<String> SUPPORT_INVOICE_TYPES;

    static {
        SUPPORT_INVOICE_TYPES = new ArrayList<>();
        SUPPORT_INVOICE_TYPES.add(FP_PU_PIAO);
        SUPPORT_INVOICE_TYPES.add(FP_JUAN_PIAO);
        SUPPORT_INVOICE_TYPES.add(FP_DIAN_ZI_PIAO);
        SUPPORT_INVOICE_TYPES.add(FP_ZHUAN_PIAO);
    }

    public static Float[] TAXRATE_BASE_LIST = new Float[]{
            0f, 0.03f
    };

    /**
     * These values are indexes into TAX_FREE_TYPE_NAMES, e.g. TAX_FREE_BUZHENGSUI = 2 selects
     * "不征增值税".
     */
    public static final int TAX_FREE_ZHENGCHANG = 0;
    public static final int TAX_FREE_CHUKOU = 1;
    public static final int TAX_FREE_BUZHENGSUI = 2;
    public static final int TAX_FREE_PUTONG_LINGSUILU = 3;

    public static String[] TAX_FREE_TYPE_NAMES = new String[] {
            "正常税率",
            "出口免税和其他免税优惠政策",
            "不征增值税",
            "普通零税率"
    };

    public static final int FPQD_ITEM_COUNT_MAX = 20; // 设置发票票面中发票清单上行数最多为20行

    public static final String PREF_TAXDISK_CACHE_DATA = "TaxDiskCacheData";
    public static final String PREF_BMYHZC_LIST = "PrefBmYhZcList";

    // 功能账户中的系统
    public static final List<String> accountAppList = new ArrayList<>();
    public static final List<RoleInfo> supportRoleList = new ArrayList<>();

    static {
        accountAppList.add(RoleRegistry.SYS_AUTH);
        accountAppList.add(RoleRegistry.SYS_APP);
        accountAppList.add(RoleRegistry.SYS_INVOICE);
        accountAppList.add(RoleRegistry.SYS_PAY);
        accountAppList.add(RoleRegistry.SYS_ORDER);

        supportRoleList.add(RoleRegistry.ROLE_STORE_MGR);
        supportRoleList.add(RoleRegistry.ROLE_DRAWER);

        // This call must remain the last static step. Field initializers run in textual order, so
        // calling it earlier would let a later initializer, such as YUNPIAO_HOST, overwrite the RC
        // value it sets.
        staticInit();
    }
}
