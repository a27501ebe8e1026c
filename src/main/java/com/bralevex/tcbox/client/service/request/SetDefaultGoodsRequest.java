/*
 * Defines the request service for setting a default goods code from pid and zxbm. buildRequest
 * first checks the device info and, whether or not that passes, returns an error without building
 * XML. The error is the device error if there is one, otherwise code -3 with a message saying
 * remote setting of default goods is unsupported. parseResponse reads only the code and message.
 */
package com.bralevex.tcbox.client.service.request;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlParser.ParseResult;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

public final class SetDefaultGoodsRequest extends RequestService<SetDefaultGoodsRequest.SetDefaultGoodsParams> {

    @Override
    public Response<String> buildRequest(SetDefaultGoodsParams requestParams,
            DeviceInfoProvider deviceInfoProvider) {

        ErrorInfo errorInfo = validateDeviceInfo(deviceInfoProvider);
        if(errorInfo.hasError()) {
            return new Response<String>(errorInfo);
        }

        // Reached only when device validation passed; the request still ends in this error
        // response, so the response never carries request XML.
        errorInfo = new ErrorInfo(-3, "远程不支持设置默认商品");
        return new Response<String>(errorInfo);
    }

    @Override
    public Response parseResponse(String responseXml, SetDefaultGoodsParams requestParams, XmlParser parser) {

        ParseResult result =  parser.parse(responseXml, new XmlReader.NoOpTagHandler());
        return new Response<Void>(new ErrorInfo(result.processCode, result.errorMessage));
    }

    public static class SetDefaultGoodsParams implements RequestParams {

        public final String pid;
        public final String zxbm;

        public SetDefaultGoodsParams(String pid, String zxbm) {
            this.pid = pid;
            this.zxbm = zxbm;
        }
    }

}
