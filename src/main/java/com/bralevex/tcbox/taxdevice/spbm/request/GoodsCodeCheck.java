/*
 * Builds the TCSPBMMRZ check request for a code pair and maps the device reply to a plain status.
 * The body has the same layout as the bind request: the taxpayer number from the tax disk, then bm
 * from zxbm and pid from pid, wrapped in input and completed with the command id. parseResponse
 * ignores every tag in the reply and keeps only processCode and errorMessage.
 */
package com.bralevex.tcbox.taxdevice.spbm.request;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

/**
 * 检查编码 (TCSPBMMRZ)
 */
public final class GoodsCodeCheck extends RequestService<GoodsCodeCheck.CheckParams> {

    public static class CheckParams implements RequestParams {

        public final String pid;        // 编码
        public final String zxbm;       // 增值编码

        public CheckParams(String utf8_pid, String utf8_zxbm) {
            pid = utf8_pid;
            zxbm = utf8_zxbm;
        }
    }


    @Override
    public Response<String> buildRequest(CheckParams params, DeviceInfoProvider deviceProvider) {

        // An invalid device short-circuits here; the returned Response carries only the error and
        // no XML text.
        ErrorInfo errorInfo = validateDeviceInfo(deviceProvider);
        if (errorInfo.hasError()) {
            return new Response<>(errorInfo);
        }

        TaxDiskInfo taxDiskInfo = deviceProvider.getTaxDiskInfo();

        XmlBuilder xmlBuilder = new XmlBuilder();

        // TAX DISK INFO
        xmlBuilder.appendTag("nsrsbh", taxDiskInfo.nsrSbh);

        xmlBuilder.appendTag("bm", params.zxbm);
        xmlBuilder.appendTag("pid", params.pid);

        // Parent TAG
        xmlBuilder.appendParentTag("input",null);

        // complete xml
        xmlBuilder.complete("id=\"TCSPBMMRZ\"");

        return new Response<>(xmlBuilder.toString());
    }

    @Override
    public Response parseResponse(String response, CheckParams params, XmlParser xmlParser) {

        XmlParser.ParseResult result = xmlParser.parse(response, new XmlReader.NoOpTagHandler());
        // Response data stays unset; callers learn the outcome only from the ErrorInfo, where the
        // process code from the reply is passed through as is.
        return new Response(new ErrorInfo(result.processCode, result.errorMessage));
    }
}
