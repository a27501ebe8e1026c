/*
 * Builds the TCZXBMSC request XML that ties a code to a value-added code for the tax disk's
 * taxpayer, and reads the device's reply as a status only. buildRequest checks the device first,
 * then appends nsrsbh, bm and pid, wraps them in input and completes the document; parseResponse
 * turns the process code and message into an ErrorInfo with no data.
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
 * 关联新编码 (TCZXBMSC)
 */
public final class GoodsCodeBind extends RequestService<GoodsCodeBind.BindParams> {

    /**
     * Carries two strings that buildRequest writes unchanged; zxbm goes into the bm tag and pid
     * into the pid tag.
     */
    public static class BindParams implements RequestParams {

        public final String pid;        // 编码
        public final String zxbm;       // 增值编码

        public BindParams(String utf8_pid, String utf8_zxbm) {
            pid = utf8_pid;
            zxbm = utf8_zxbm;
        }
    }


    @Override
    public Response<String> buildRequest(BindParams params, DeviceInfoProvider deviceProvider) {

        // The device check runs before getTaxDiskInfo is read, so a failing device returns its
        // error without building any XML.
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
        xmlBuilder.appendParentTag("input", null);

        // complete xml
        xmlBuilder.complete("id=\"TCZXBMSC\"");

        return new Response<>(xmlBuilder.toString());
    }

    @Override
    public Response parseResponse(String response, BindParams params, XmlParser xmlParser) {

        XmlParser.ParseResult result = xmlParser.parse(response, new XmlReader.NoOpTagHandler());
        return new Response<>(new ErrorInfo(result.processCode, result.errorMessage));
    }
}
