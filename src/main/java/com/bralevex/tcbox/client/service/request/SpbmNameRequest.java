/*
 * Sends the SPBMSC request for one goods code on the current tax device. buildRequest checks the
 * device info, then writes its jsbh, the code zxbm under the tag bm and the key pid, and completes
 * the document with the service id. parseResponse keeps only the reply's code and message, with no
 * data.
 */
package com.bralevex.tcbox.client.service.request;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlParser.ParseResult;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

public final class SpbmNameRequest extends RequestService<SpbmNameRequest.SpbmNameParams> {

    @Override
    public Response<String> buildRequest(SpbmNameParams requestParams,
            DeviceInfoProvider deviceInfoProvider) {

        // A device error is returned before any tag is written, since jsbh comes from the device
        // info.
        ErrorInfo errorInfo = validateDeviceInfo(deviceInfoProvider);
        if(errorInfo.hasError()) {
            return new Response<String>(errorInfo);
        }

        // 拼接入参
        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("jsbh", deviceInfoProvider.getDeviceInfo().getJsBh());
        builder.appendTag("bm", requestParams.zxbm);
        builder.appendTag("pid", requestParams.pid);
        builder.appendParentTag("input", null);
        builder.complete("id=\"SPBMSC\"");

        return new Response<String>(builder.toString());
    }

    @Override
    public Response parseResponse(String responseXml, SpbmNameParams requestParams, XmlParser parser) {

        // The reply's elements are not collected; the Void response carries only the ErrorInfo.
        ParseResult result =  parser.parse(responseXml, new XmlReader.NoOpTagHandler());
        return new Response<Void>(new ErrorInfo(result.processCode, result.errorMessage));
    }

    public static class SpbmNameParams implements RequestParams {

        /**
         * 商品编码主键
         */
        public final String pid;

        /**
         * 商品编码
         */
        public final String zxbm;

        /**
         * Both values are stored as given and sent unchanged by buildRequest.
         */
        public SpbmNameParams(String pid, String zxbm) {
            this.pid = pid;
            this.zxbm = zxbm;
        }
    }
}
