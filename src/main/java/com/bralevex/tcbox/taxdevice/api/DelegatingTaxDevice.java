/*
 * Implements TaxDevice by passing every call, unchanged, to one replaceable delegate and returning
 * that delegate's result. Callers can hold this single object while setHost swaps the device
 * behind it. The class keeps no state of its own beyond the delegate reference and does no checks
 * or error mapping. Connection state, disk info, verifier and profiler all live in whichever
 * device is current when each call is made.
 */
package com.bralevex.tcbox.taxdevice.api;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService.RequestParams;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxDeviceIds;
import com.bralevex.tcbox.taxdevice.xml.XmlVerifier;

/**
 * 主机代理，所有调用转发给所设置的主机
 */

public final class DelegatingTaxDevice implements TaxDevice {

    /**
     * Target of all forwarded calls. It starts as the interface's EMPTY device, so calls made
     * before setHost still reach an object instead of failing on a null field.
     */
    private TaxDevice delegate = EMPTY;

    public DelegatingTaxDevice() {
    }

    /**
     * Same as the no-arg constructor followed by setHost, so a null argument also leaves EMPTY in
     * place.
     */
    public DelegatingTaxDevice(TaxDevice taxDevice) {
        setHost(taxDevice);
    }

    /**
     * Replaces the target for all later calls, and null falls back to EMPTY. State held by the
     * previous device, such as an open connection or stored disk info, is neither closed nor
     * carried over here.
     */
    public void setHost(TaxDevice taxDevice) {
        this.delegate = taxDevice == null ? TaxDevice.EMPTY : taxDevice;
    }

    @Override
    public <Q extends RequestParams, R> Response<R> request(@NonNull Q requestArgs) {
        return delegate.request(requestArgs);
    }

    @Override
    public <Q extends RequestParams, R> Response<R> request(@NonNull Q requestArgs, int timeout) {
        return delegate.request(requestArgs, timeout);
    }

    @Override
    public int cancelRequest() {
        return delegate.cancelRequest();
    }

    @Override
    public Response<TaxDeviceIds> querySkSbBh(@NonNull DeviceInfo devInfo) {
        return delegate.querySkSbBh(devInfo);
    }

    /**
     * setDeviceHost configures only the current delegate. It is separate from setHost, which
     * chooses the delegate itself.
     */
    @Override
    public void setDeviceHost(@NonNull DeviceInfo host) {
        delegate.setDeviceHost(host);
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return delegate.getDeviceInfo();
    }

    @Override
    public Response<TaxDeviceIds> connect() {
        return delegate.connect();
    }

    @Override
    public void disconnect() {
        delegate.disconnect();
    }

    @Override
    public boolean isConnected() {
        return delegate.isConnected();
    }

    @Override
    public boolean isConnecting() {
        return delegate.isConnecting();
    }

    @Override
    public ErrorInfo loadSettings(TaxDeviceSettings.LoadListener listener) {
        return delegate.loadSettings(listener);
    }

    @Override
    public ErrorInfo updateFpLxInfo(String fpLxDm, TaxDeviceSettings.LoadListener listener) {
        return delegate.updateFpLxInfo(fpLxDm, listener);
    }

    @Override
    public TaxDiskInfo getTaxDiskInfo() {
        return delegate.getTaxDiskInfo();
    }

    @Override
    public void setTaxDiskInfo(TaxDiskInfo diskInfo) {
        delegate.setTaxDiskInfo(diskInfo);
    }

    @Override
    public void setTaxDiskParams(@NonNull TaxDiskParams params) {
        delegate.setTaxDiskParams(params);
    }

    @Override
    public TaxDiskParams getTaxDeviceInfo() {
        return delegate.getTaxDeviceInfo();
    }

    @Override
    public String requestByXml(@NonNull String sndXml) {
        return delegate.requestByXml(sndXml);
    }

    @Override
    public String requestByXml(@NonNull String sndXml, int timeout) {
        return delegate.requestByXml(sndXml, timeout);
    }

    @Override
    public Response<Integer> requestByXmlToFile(@NonNull String xsljs, @NonNull String filePath) {
        return delegate.requestByXmlToFile(xsljs, filePath);
    }

    @Override
    public void setMessageVerifier(XmlVerifier verifier) {
        delegate.setMessageVerifier(verifier);
    }

    @Override
    public void setProfiler(Profiler profiler) {
        delegate.setProfiler(profiler);
    }
}
