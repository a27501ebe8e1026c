/*
 * Keeps one mutable BspInfo behind the BspInfoProvider interface. It starts from a fresh BspInfo,
 * so callers get a non-null object until something passes null to setBspInfo.
 */
package com.bralevex.tcbox.flashdrawer.taxation.invoice.query;

import com.bralevex.tcbox.taxdevice.model.BspInfo;

/**
 * BspInfo供应商
 */

public final class BspInfoHolder implements BspInfoProvider {

    private BspInfo bspInfo = new BspInfo();

    /**
     * 获取报税盘信息
     *
     * @return
     */
    public BspInfo getBspInfo() {
        return bspInfo;
    }

    /**
     * 设置报税信息
     *
     * @param bspInfo
     */
    public void setBspInfo(BspInfo bspInfo) {
        this.bspInfo = bspInfo;
    }
}
