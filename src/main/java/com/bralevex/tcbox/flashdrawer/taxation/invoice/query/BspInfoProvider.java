package com.bralevex.tcbox.flashdrawer.taxation.invoice.query;

import com.bralevex.tcbox.taxdevice.model.BspInfo;

/**
 * Bsp信息提供者
 */

public interface BspInfoProvider {

    /**
     * 获取报税盘信息
     *
     * @return
     */
    BspInfo getBspInfo();

    /**
     * 设置报税信息
     *
     * @param bspInfo
     */
    void setBspInfo(BspInfo bspInfo);

}
