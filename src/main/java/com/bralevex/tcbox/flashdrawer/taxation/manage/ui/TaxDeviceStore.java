/*
 * Holds the tax device configuration state: disk params, server params, enterprise info, the two
 * identifier strings and a configured flag, each exposed as a setter and getter pair.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;

public interface TaxDeviceStore {
    void setTaxDeviceParams(TaxDiskParams taxDeviceParams);

    TaxDiskParams getTaxDeviceParams();

    void setTaxServerParams(TaxServerParams taxServerParams);

    TaxServerParams getTaxServerParams();

    void setEnterpriseInfo(EnterpriseInfo enterpriseInfo);

    EnterpriseInfo getEnterpriseInfo();

    void setSkSbBh(String skSbBh);

    String getSkSbBh();

    void setJqbh(String jqbh);

    String getJqbh();

    boolean isConfigured();

    void setConfigured(boolean isConfigured);
}
