/*
 * Holds two sets of int codes and a mutable status record; state, descr, device and sksbbh are
 * public fields that callers set directly.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.home;

import com.bralevex.tcbox.base.device.model.DeviceInfo;

public final class StatusCodes {

    /**
     * The LACK_ codes run from 1 to 6 and overlap in value with the second group, so 1 is both
     * LACK_DEVICE_PARAMS and NON_CONFIG; compare state only against the group it was set from.
     */
    public static final int LACK_DEVICE_PARAMS = 1;//没有配置设备信息
    public static final int LACK_DEVICE_REGISTER = 2;//没有注册
    public static final int LACK_ENTERPRISE_INFO = 3;//没有企业参数
    public static final int LACK_DISK_CHANGED = 4;//税盘变更
    public static final int LACK_INVOICE_NUMBER = 5;//没有发票份数
    public static final int LACK_TAX_DISK = 6;//没有税控盘

    public int state = LACK_DEVICE_PARAMS; //当前状态
    public String descr = ""; //状态信息
    public DeviceInfo device = new DeviceInfo();
    public String sksbbh = "";

    /**
     * These codes run from 1 to 9 and then 11; no constant has the value 10.
     */
    public static final int NON_CONFIG = 1;
    public static final int OFFLINE = 2;
    public static final int CONNECTING = 3;
    public static final int ONLINE = 4;
    public static final int DATA_LOADING = 5;
    public static final int DATA_LOAD_ERROR = 6;

    /**
     * 税盘变更
     */
    public static final int DATA_DISK_CHANGED = 7;

    /**
     * 缺少税盘
     */
    public static final int DATA_DISK_LACK = 8;

    /**
     * 正在查找设备
     */
    public static final int DEVICE_FINDING = 9;

    /**
     * 已发现设备
     */
    public static final int DEVICE_FOUND = 11;
}
