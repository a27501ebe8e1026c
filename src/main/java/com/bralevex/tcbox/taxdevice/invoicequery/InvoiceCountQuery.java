/*
 * Builds the TCFPCXSL request that asks for the approved count of one invoice application,
 * identified by its slxh serial, and parses the single integer in the reply's cljg tag.
 */
package com.bralevex.tcbox.taxdevice.invoicequery;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 发票申领核准数量查询
 *
 */
public final class InvoiceCountQuery extends RequestService<InvoiceCountQuery.InvoiceCountParam> {
    /**
     * serialNo is sent as slxh, the same tag that InvoiceSubmit reads back into SubmitResult.slXh.
     */
    public static class InvoiceCountParam implements RequestParams {
        final String invoiceType;
        final String serialNo;

        public InvoiceCountParam(String invoiceType, String serialNo) {
            this.invoiceType = invoiceType;
            this.serialNo = serialNo;
        }
    }


    @Override
    public Response<String> buildRequest(InvoiceCountParam params, DeviceInfoProvider provider) {
        // 用户信息
        TaxDiskInfo taxDiskInfo = provider.getTaxDiskInfo();

        //产生发票数量查询请求数据
        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("nsrsbh", taxDiskInfo.nsrSbh);
        builder.appendTag("fplxdm", params.invoiceType);
        builder.appendTag("slxh", params.serialNo);
        builder.appendParentTag("input", null);
        builder.complete("id=\"TCFPCXSL\"");

        return new Response<>(builder.toString());
    }

    @Override
    public Response<Integer> parseResponse(String response, InvoiceCountParam params, XmlParser xmlParser) {
        XmlParser.ParseResult pr = xmlParser.parse(response, this);
        // pr.data is set only when a cljg tag is met; otherwise it stays as ParseResult started.
        return new Response<Integer>((Integer)pr.data, new ErrorInfo(pr.processCode, pr.errorMessage));
    }

    @Override
    public boolean onStartTag(XmlReader xmlReader, String namespace, String tagName, XmlParser.ParseResult result) throws IOException, XmlPullParserException {
        // Returns true only for cljg, whose text is read as an int and boxed; every other tag
        // returns false.
        if (tagName.equals("cljg")) {
            result.data = new Integer(xmlReader.readInt());
            return true;
        }

        return false;
    }
}
