/*
 * Writes tax disk and tax server parameters to the device, taking every value from the args and
 * none from the provider. The tag names match those that TaxParamsQuery reads, except jqbh, which
 * is sent as a fixed value, and sksbbh, which is not sent. A DeviceConfig from that query can
 * therefore supply both args. Reply handling is inherited from BaseResponseService.
 */
package com.bralevex.tcbox.taxdevice.request.impl;

import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService.RequestParams;
import com.bralevex.tcbox.taxdevice.protocol.api.BaseResponseService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;

/**
 * tax device params setting
 *
 */
public final class TaxParamsSetting extends BaseResponseService {

    /**
     * Evaluates to 30000 (30 * 1000); because it is public static final, callers can use it as a
     * compile-time constant.
     */
    public static final int CSSZ_SO_TIMEOUT = 30 * 1000;

    @Override
    public Response<String> buildRequest(RequestParams requestParams, DeviceInfoProvider provider) {

        // A wrong args type throws ClassCastException here; a null taxDeviceInfo or params throws
        // NullPointerException at its first field read below.
        TaxParamsSettingArgs taxParamsSettingArgs = (TaxParamsSettingArgs) requestParams;
        TaxDiskParams taxDeviceInfo     = taxParamsSettingArgs.taxDeviceInfo;
        TaxServerParams taxServerParams = taxParamsSettingArgs.params;

        XmlBuilder xmlBuilder = new XmlBuilder();
        xmlBuilder.appendTag("jqbh", "000000000000");
        xmlBuilder.appendTag("sksbkl", taxDeviceInfo.sksbkl);
        xmlBuilder.appendTag("zskl", taxDeviceInfo.zskl);
        xmlBuilder.appendTag("sjcbdz", taxServerParams.sjcbdz);
        xmlBuilder.appendTag("sjcbdk", taxServerParams.sjcbdk);
        xmlBuilder.appendTag("sjcbhz", taxServerParams.sjcbhz);
        xmlBuilder.appendTag("fpgg", taxServerParams.fpggdm);
        xmlBuilder.appendTag("zdcbfx", taxServerParams.zdcbfx);
        xmlBuilder.appendParentTag("input", null);
        xmlBuilder.complete("id=\"TCCSSZ\"");
        return new Response<>(xmlBuilder.toString());
    }

    public static class TaxParamsSettingArgs implements RequestParams {

        public final TaxDiskParams taxDeviceInfo;
        public final TaxServerParams params;

        public TaxParamsSettingArgs(TaxDiskParams taxDeviceInfo, TaxServerParams taxServerParams) {
            this.taxDeviceInfo = taxDeviceInfo;
            this.params        = taxServerParams;
        }
    }
}
