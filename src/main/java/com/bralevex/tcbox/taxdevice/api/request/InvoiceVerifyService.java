/*
 * Builds the TCFPBD request from a type code, invoice code and number plus the device password,
 * wrapped in an input parent. Parsing of the reply is left to BaseResponseService, as no parse
 * method is defined here.
 */
package com.bralevex.tcbox.taxdevice.api.request;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.protocol.api.BaseResponseService;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;

public final class InvoiceVerifyService extends BaseResponseService {
    public static class VerifyParam implements RequestService.RequestParams {
        public final String fplxdm;
        public final String fpdm;
        public final String fphm;

        public VerifyParam(String fplxdm, String fpdm, String fphm) {
            this.fplxdm = fplxdm;
            this.fpdm = fpdm;
            this.fphm = fphm;
        }
    }

    @Override
    public Response<String> buildRequest(RequestParams param, DeviceInfoProvider deviceInfoProvider) {
        // The cast needs a VerifyParam; any other parameter type throws ClassCastException.
        VerifyParam verifyParam = (VerifyParam) param;
        TaxDiskParams taxDiskParams = deviceInfoProvider.getTaxDeviceInfo();

        XmlBuilder builder = new XmlBuilder();
        // The machine number is a fixed twelve zeros; only the device password comes from device
        // info.
        builder.appendTag("jqbh", "000000000000");
        builder.appendTag("sksbkl", taxDiskParams.sksbkl);
        builder.appendTag("fplxdm", verifyParam.fplxdm);
        builder.appendTag("fpdm", verifyParam.fpdm);
        builder.appendTag("fphm", verifyParam.fphm);
        builder.appendParentTag("input", null);
        builder.complete("id=\"TCFPBD\"");

        return new Response<>(builder.toString());
    }
}
