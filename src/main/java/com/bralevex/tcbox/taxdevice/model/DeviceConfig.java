/*
 * Groups the device, tax disk, server, enterprise and drawer settings into one mutable
 * configuration, together with the current invoice type code and whether a registration code was
 * applied for. Callers either return it to defaults with reset or load another configuration into
 * it with replace.
 */
package com.bralevex.tcbox.taxdevice.model;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.data.TcboxConstants;
import com.bralevex.tcbox.invoice.model.InvoiceDrawer;

/**
 * 设备信息、逻辑中定义的用户信息
 */

public class DeviceConfig {
    public DeviceInfo deviceInfo = new DeviceInfo();        //设备信息
    public TaxDiskParams taxDiskParams = new TaxDiskParams();
    public TaxServerParams taxServerParams = new TaxServerParams();
    public EnterpriseInfo enterpriseInfo = new EnterpriseInfo();        // 企业信息
    public InvoiceDrawer drawer = new InvoiceDrawer();
    public String dqFpLxDm = TcboxConstants.FP_JUAN_PIAO;
    public boolean isZcmApplied = false;        // 是否已申请注册码

    public void reset() {
        // Each part gets a fresh instance rather than being cleared in place, so any references
        // held elsewhere keep their old values.
        deviceInfo = new DeviceInfo();
        taxDiskParams = new TaxDiskParams();
        taxServerParams = new TaxServerParams();
        enterpriseInfo = new EnterpriseInfo();
        drawer = new InvoiceDrawer();
        dqFpLxDm = TcboxConstants.FP_JUAN_PIAO;
        isZcmApplied = false;
    }

    public void replace(DeviceConfig fromData) {
        // Each part goes through its own copy(), so later edits to fromData do not reach this
        // object; the two plain fields are assigned directly.
        deviceInfo = fromData.deviceInfo.copy();
        taxDiskParams = fromData.taxDiskParams.copy();
        taxServerParams = fromData.taxServerParams.copy();
        enterpriseInfo = fromData.enterpriseInfo.copy();
        drawer = fromData.drawer.copy();
        dqFpLxDm = fromData.dqFpLxDm;
        isZcmApplied = fromData.isZcmApplied;
    }
}
