/*
 * Builds the TCCSJDZT request from two sources. zskl and the sjcbdz, sjcbdk and sjcbhz values come
 * from TccsjdztParams, while nsrsbh and kpjh come from the provider's TaxDiskInfo.
 * BaseResponseService parses the reply into status only.
 */
package com.bralevex.tcbox.taxdevice.request.impl;

import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.protocol.api.BaseResponseService;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;

public class TccsjdztRequest extends BaseResponseService {

    public static class TccsjdztParams implements RequestService.RequestParams {
        public final TaxDiskParams taxDeviceInfo;
        public final TaxServerParams params;

        public TccsjdztParams(TaxDiskParams taxDeviceInfo, TaxServerParams params) {
            this.taxDeviceInfo = taxDeviceInfo;
            this.params = params;
        }
    }

    @Override
    public Response<String> buildRequest(RequestService.RequestParams requestParams, DeviceInfoProvider deviceInfoProvider) {
        // Raw base type, so the parameter is cast; another parameter class throws
        // ClassCastException.
        TccsjdztParams request = (TccsjdztParams) requestParams;
        final TaxDiskParams taxDeviceInfo = request.taxDeviceInfo;
        final TaxServerParams params = request.params;

        XmlBuilder builder = new XmlBuilder();
        // Both parameter objects must be non-null. getTaxDiskInfo is called twice, once here and
        // once for kpjh.
        builder.appendTag("nsrsbh", deviceInfoProvider.getTaxDiskInfo().nsrSbh);
        builder.appendTag("zskl", taxDeviceInfo.zskl);
        builder.appendTag("sjcbdz", params.sjcbdz);
        builder.appendTag("sjcbdk", params.sjcbdk);
        builder.appendTag("sjcbhz", params.sjcbhz);
        builder.appendTag("kpjh", deviceInfoProvider.getTaxDiskInfo().kpJh);

        builder.appendParentTag("input", null);
        builder.complete("id=\"TCCSJDZT\"");
        return new Response<>(builder.toString());
    }
}
