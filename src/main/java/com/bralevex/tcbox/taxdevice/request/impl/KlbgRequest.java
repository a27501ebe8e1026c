/*
 * Builds the KLBG request from KlbgParams. jqbh and nsrsbh are always sent empty and the device
 * provider is not read. BaseResponseService parses the reply into status only.
 */
package com.bralevex.tcbox.taxdevice.request.impl;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.BaseResponseService;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;

/**
 * Raw BaseResponseService, so buildRequest takes RequestParams and casts it to KlbgParams.
 */
public final class KlbgRequest extends BaseResponseService {

    public static class KlbgParams implements RequestService.RequestParams {
        public final String ykl;
        public final String xkl;
        public final String sksbbh;

        public KlbgParams(String ykl, String xkl, String sksbbh) {
            this.ykl = ykl;
            this.xkl = xkl;
            this.sksbbh = sksbbh;
        }
    }

    @Override
    public Response<String> buildRequest(RequestService.RequestParams requestParams, DeviceInfoProvider deviceInfoProvider) {
        KlbgParams params = (KlbgParams) requestParams;
        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("jqbh", "");
        builder.appendTag("nsrsbh", "");

        // The params field sksbbh goes out under the tag name sbbh, while ykl and xkl keep their
        // names.
        builder.appendTag("sbbh", params.sksbbh);
        builder.appendTag("ykl", params.ykl);
        builder.appendTag("xkl", params.xkl);

        builder.appendParentTag("input", null);

        builder.complete("id=\"KLBG\"");
        return new Response<>(builder.toString());
    }
}
