/*
 * Builds the TCCSQK request from device data alone, since TccsqkParams has no fields. sksbbh comes
 * from the provider's TaxDeviceInfo, and czlx and jqbh are fixed values.
 */
package com.bralevex.tcbox.taxdevice.request.impl;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;

public class TccsqkRequest extends RequestService<TccsqkRequest.TccsqkParams> {

    public static class TccsqkParams implements RequestService.RequestParams {
    }

    @Override
    public Response<String> buildRequest(TccsqkParams requestParams, DeviceInfoProvider deviceInfoProvider) {
        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("sksbbh", deviceInfoProvider.getTaxDeviceInfo().sksbbh);
        builder.appendTag("czlx", "0");
        builder.appendTag("jqbh", "000000000000");
        // Passes an empty string as the second argument where the other services pass null.
        builder.appendParentTag("input", "");

        builder.complete("id=\"TCCSQK\"");
        return new Response<>(builder.toString());
    }

    @Override
    public Response parseResponse(String xmlString, TccsqkParams requestParams, XmlParser parser) {
        // onStartTag is not overridden, so the service consumes no tag and the data is whatever
        // the parser itself put in the result.
        XmlParser.ParseResult result = parser.parse(xmlString, this);
        return new Response<>(result.data, new ErrorInfo(result.processCode, result.errorMessage));
    }
}
