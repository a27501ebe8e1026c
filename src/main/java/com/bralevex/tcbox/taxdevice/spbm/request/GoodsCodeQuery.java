/*
 * Builds the SPBM goods-code request for one version number and maps the reply to a status. After
 * the device check, the body carries bbh from the params, the taxpayer number and skph from the
 * tax disk, plus spbm and spmc sent as empty tags; the root gets id, comment and version
 * attributes. Parsing ignores all reply tags and keeps only the code and message.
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
 * 商品编码请求 (SPBM)
 */
public final class GoodsCodeQuery extends RequestService<GoodsCodeQuery.QueryParams> {

    public static class QueryParams implements RequestParams {

        public final String bbh;    // 版本号

        public QueryParams(String utf8_bbh) {
            bbh = utf8_bbh;
        }
    }


    @Override
    public Response<String> buildRequest(QueryParams params, DeviceInfoProvider deviceProvider) {

        ErrorInfo errorInfo = validateDeviceInfo(deviceProvider);
        if (errorInfo.hasError()) {
            return new Response<>(errorInfo);
        }

        TaxDiskInfo taxDiskInfo = deviceProvider.getTaxDiskInfo();

        XmlBuilder xmlBuilder = new XmlBuilder();

        // Unlike the other requests here, bbh comes first, and skph is filled from skSbBh of the
        // tax disk info.
        xmlBuilder.appendTag("bbh", params.bbh);
        xmlBuilder.appendTag("nsrsbh", taxDiskInfo.nsrSbh);
        xmlBuilder.appendTag("skph", taxDiskInfo.skSbBh);
        // spbm and spmc always go out with empty text; nothing in QueryParams can fill them.
        xmlBuilder.appendTag("spbm", "");
        xmlBuilder.appendTag("spmc", "");

        // Parent TAG
        xmlBuilder.appendParentTag("input",null);

        // complete xml
        xmlBuilder.complete("id=\"SPBM\" comment=\"商品编码请求\" version=\"1.0\"");

        return new Response<>(xmlBuilder.toString());
    }

    @Override
    public Response parseResponse(String response, QueryParams params, XmlParser xmlParser) {

        XmlParser.ParseResult result = xmlParser.parse(response, new XmlReader.NoOpTagHandler());
        return new Response(new ErrorInfo(result.processCode, result.errorMessage));
    }
}
