/*
 * Builds an XML request from BgzsklParams with jqbh, yzskl and xzskl tags and the id BGZSKL.
 * BaseResponseService parses the reply into status only.
 */
package com.bralevex.tcbox.taxdevice.request.impl;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.BaseResponseService;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;

/**
 * Extends the raw BaseResponseService, so buildRequest receives a plain RequestParams and casts
 * it; another parameter type throws ClassCastException.
 */
public final class BgzsklRequest extends BaseResponseService {

    public static class BgzsklParams implements RequestService.RequestParams {
        public final String ykl;
        public final String xkl;
        public final String jqbh;

        public BgzsklParams(String ykl, String xkl) {
            this.ykl = ykl;
            this.xkl = xkl;
            // The two-argument form leaves jqbh empty, and buildRequest then substitutes the
            // default.
            this.jqbh = "";
        }

        public BgzsklParams(String ykl, String xkl, String jqbh) {
            this.ykl = ykl;
            this.xkl = xkl;
            this.jqbh = jqbh;
        }
    }

    @Override
    public Response<String> buildRequest(RequestService.RequestParams requestParams, DeviceInfoProvider deviceInfoProvider) {
        BgzsklParams params = (BgzsklParams) requestParams;
        XmlBuilder builder = new XmlBuilder();
        // Only an empty jqbh selects the default, and a null one throws here. Example: new
        // BgzsklParams("a", "b") has jqbh "", so the default value is sent.
        if (!params.jqbh.isEmpty()) {
            builder.appendTag("jqbh", params.jqbh);
        } else {
            // 未指定机器编号时使用默认值
            builder.appendTag("jqbh", "000000000000");
        }
        builder.appendTag("yzskl", params.ykl);
        builder.appendTag("xzskl", params.xkl);
        builder.appendParentTag("input", null);

        builder.complete("id=\"BGZSKL\"");
        return new Response<>(builder.toString());
    }
}
