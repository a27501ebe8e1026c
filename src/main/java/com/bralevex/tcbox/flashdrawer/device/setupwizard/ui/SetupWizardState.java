/*
 * Holds in memory the values the setup wizard pages share through the TaxDeviceStore interface.
 * The activity fills it from the saved settings and passes the one instance to every presenter, so
 * a value set on one page is read by the others. Each field starts as an empty object, an empty
 * string or false, so getters never return null before a setter runs. Setters store the given
 * reference without copying, so the object passed in is the one every later reader sees. skSbBh
 * and jqbh are not filled by the activity; they stay empty until their setters are called.
 */
package com.bralevex.tcbox.flashdrawer.device.setupwizard.ui;

import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.TaxDeviceStore;
import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;

final class SetupWizardState implements TaxDeviceStore {
    private TaxDiskParams   taxDeviceParams   = new TaxDiskParams();
    private TaxServerParams taxServerParams   = new TaxServerParams();
    private EnterpriseInfo  enterpriseInfo    = new EnterpriseInfo();
    private boolean         configured        = false;
    private String          skSbBh            = "";
    private String          jqbh              = "";

    @Override
    public void setTaxDeviceParams(TaxDiskParams params) {
        this.taxDeviceParams = params;
    }

    @Override
    public TaxDiskParams getTaxDeviceParams() {
        return taxDeviceParams;
    }

    @Override
    public void setTaxServerParams(TaxServerParams params) {
        this.taxServerParams = params;
    }

    @Override
    public TaxServerParams getTaxServerParams() {
        return this.taxServerParams;
    }

    @Override
    public void setEnterpriseInfo(EnterpriseInfo enterpriseInfo) {
        this.enterpriseInfo = enterpriseInfo;
    }

    @Override
    public EnterpriseInfo getEnterpriseInfo() {
        return this.enterpriseInfo;
    }

    @Override
    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    @Override
    public boolean isConfigured() {
        return this.configured;
    }

    @Override
    public void setSkSbBh(String skSbBh) {
        this.skSbBh = skSbBh;
    }

    @Override
    public String getSkSbBh() {
        return skSbBh;
    }

    @Override
    public void setJqbh(String jqbh) {
        this.jqbh = jqbh;
    }

    @Override
    public String getJqbh() {
        return jqbh;
    }
}
