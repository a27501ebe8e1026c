/*
 * Builds the SSBMQQ tax-code request, sending the caller's version string as the bbh tag inside a
 * body element and finishing with completeNoBody.
 */
package com.bralevex.tcbox.client.service;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;

/**
 * 税收编码请求
 */
public final class TaxCodeRequest extends RequestService<TaxCodeRequest.TaxCodeArgs> {

    @Override
    public Response<String> buildRequest(TaxCodeArgs args, DeviceInfoProvider info) {
        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("bbh", args.bbh);
        builder.appendParentTag("body", null);
        builder.completeNoBody("id=\"SSBMQQ\" comment=\"税收编码请求\"");

        final String input = builder.toString();

        return new Response<>(input);
    }

    @Override
    public Response parseResponse(String response, TaxCodeArgs args, XmlParser parser) {
        return new Response<>(ErrorInfo.FAILED);
    }

    public static class TaxCodeArgs implements RequestParams {
        /**
         * The version given to the constructor is kept as bbh and written unchanged into the
         * request.
         */
        public final String bbh;

        public TaxCodeArgs(String version) {
            bbh = version;
        }
    }
}
