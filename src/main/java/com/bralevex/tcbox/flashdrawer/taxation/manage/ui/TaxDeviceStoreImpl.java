/*
 * Keeps the tax device state in memory as plain fields with no persistence or locking. Setters
 * store the given reference as is, so later changes to a stored object through any reference show
 * up in what the getters return. Every field starts as a fresh empty object or an empty string, so
 * the getters return non-null values until a setter is given null.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;

final class TaxDeviceStoreImpl implements TaxDeviceStore {

    /**
     * Defaults let callers read fields before any setter runs without handling null.
     */
    private TaxDiskParams taxDeviceParams = new TaxDiskParams();
    private TaxServerParams taxServerParams = new TaxServerParams();
    private EnterpriseInfo enterpriseInfo = new EnterpriseInfo();

    /**
     * The presenter shows this value directly, so an empty string displays as a blank disk number.
     */
    private String skSbBh = "";
    private String jqbh = "";

    @Override
    public void setTaxDeviceParams(TaxDiskParams taxDeviceParams) {
        this.taxDeviceParams = taxDeviceParams;
    }

    @Override
    public TaxDiskParams getTaxDeviceParams() {
        return this.taxDeviceParams;
    }

    @Override
    public void setTaxServerParams(TaxServerParams taxServerParams) {
        this.taxServerParams = taxServerParams;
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

    @Override
    public boolean isConfigured() {
        return false;
    }

    @Override
    public void setConfigured(boolean isConfigured) {

    }
}
