/*
 * Implements TaxDeviceSettings by passing each getter and setter to a replaceable delegate, so the
 * settings store behind one reference can be changed with setHostSettings. It keeps no values
 * itself: every read returns what the current delegate holds, and every write lands only in that
 * delegate.
 */
package com.bralevex.tcbox.taxdevice.api;

import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;

public final class DelegatingTaxSettings implements TaxDeviceSettings {

    /**
     * Starts as the interface's EMPTY settings, so reads made before setHostSettings go there
     * instead of failing on a null field.
     */
    private TaxDeviceSettings delegate = EMPTY;

    public DelegatingTaxSettings() {
    }

    public DelegatingTaxSettings(TaxDeviceSettings settings) {
        setHostSettings(settings);
    }

    /**
     * null maps to EMPTY. Values written to the previous delegate stay there and are not copied
     * over.
     */
    public void setHostSettings(TaxDeviceSettings hostSettings) {
        this.delegate = hostSettings == null ? EMPTY : hostSettings;
    }

    @Override
    public TaxDiskInfo getTaxDiskInfo() {
        return delegate.getTaxDiskInfo();
    }

    @Override
    public TaxDiskParams getTaxDeviceParams() {
        return delegate.getTaxDeviceParams();
    }

    @Override
    public TaxServerParams getTaxServerParams() {
        return delegate.getTaxServerParams();
    }

    @Override
    public EnterpriseInfo getEnterpriseInfo() {
        return delegate.getEnterpriseInfo();
    }

    @Override
    public String getFpLxDm() {
        return delegate.getFpLxDm();
    }

    @Override
    public void setTaxDiskInfo(TaxDiskInfo taxDiskInfo) {
        delegate.setTaxDiskInfo(taxDiskInfo);
    }

    @Override
    public void setTaxDeviceParams(TaxDiskParams params) {
        delegate.setTaxDeviceParams(params);
    }

    @Override
    public void setTaxServerParams(TaxServerParams serverParams) {
        delegate.setTaxServerParams(serverParams);
    }

    @Override
    public void setEnterpriseInfo(EnterpriseInfo enterpriseInfo) {
        delegate.setEnterpriseInfo(enterpriseInfo);
    }

    @Override
    public void setFpLxDm(String fpLxDm) {
        delegate.setFpLxDm(fpLxDm);
    }
}
