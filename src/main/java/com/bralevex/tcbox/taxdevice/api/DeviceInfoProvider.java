/*
 * Read-only access to a device's host description, its tax disk information and its tax disk
 * parameters.
 */
package com.bralevex.tcbox.taxdevice.api;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;

public interface DeviceInfoProvider {

    DeviceInfo getDeviceInfo();

    TaxDiskInfo getTaxDiskInfo();

    TaxDiskParams getTaxDeviceInfo();

}
