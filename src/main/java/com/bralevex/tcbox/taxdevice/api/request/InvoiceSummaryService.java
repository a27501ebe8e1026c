/*
 * Builds the TCHZFPJY request from a type code and an original invoice code and number, and parses
 * the reply into an InvoiceSummaryRecord. Only fplxdm and hzje are read from the reply; the record
 * is created on the first start tag and filled across callbacks.
 */
package com.bralevex.tcbox.taxdevice.api.request;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxation.model.InvoiceSummaryRecord;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public final class InvoiceSummaryService extends RequestService<InvoiceSummaryService.SummaryParam> {
    /**
     * The three values are written as request tags in the order fplxdm, yfpdm, yfphm.
     */
    public static class SummaryParam implements RequestParams {
        public final String fplxdm;
        public final String yfpdm;
        public final String yfphm;

        public SummaryParam(String fplxdm, String yfpdm, String yfphm) {
            this.fplxdm = fplxdm;
            this.yfpdm = yfpdm;
            this.yfphm = yfphm;
        }
    }

    @Override
    public Response<String> buildRequest(SummaryParam param, DeviceInfoProvider deviceInfoProvider) {
        XmlBuilder builder = new XmlBuilder();

        builder.appendTag("fplxdm", param.fplxdm); // 0
        builder.appendTag("yfpdm", param.yfpdm); // 1
        builder.appendTag("yfphm", param.yfphm); // 2
        builder.appendParentTag("input", null);
        builder.complete("id=\"TCHZFPJY\"");

        return new Response<>(builder.toString());
    }

    @Override
    public Response parseResponse(String responseXml, SummaryParam param, XmlParser parser) {
        XmlParser.ParseResult parseResult = parser.parse(responseXml, this);

        return new Response<>((InvoiceSummaryRecord) parseResult.data,
        new ErrorInfo(parseResult.processCode, parseResult.errorMessage));
    }

    @Override
    public boolean onStartTag(XmlReader reader, String namespace, String qName, XmlParser.ParseResult parseResult) throws IOException, XmlPullParserException {
        // Created once, so every callback fills the same record.
        if (parseResult.data == null)
            parseResult.data = new InvoiceSummaryRecord();

        InvoiceSummaryRecord summaryRecord = (InvoiceSummaryRecord) parseResult.data;

        if (qName.equals("fplxdm")) {
            summaryRecord.fpLxDm = reader.readTextOfTag(namespace, qName);
        } else if (qName.equals("hzje")) {
            // Trimmed first so the sign check below works on padded text such as " -0.00".
            String summaryAmount = reader.readText().trim();

            // The flag is true only for a zero amount written with a leading minus: "-0.00" gives
            // true, while "0.00" and "-5" give false.
            summaryRecord.hzJe = reader.parseBigDecimal(summaryAmount, "0");
            // 金额为零但带负号时置位
            summaryRecord.fslHzJe = summaryRecord.hzJe.doubleValue() == 0
                    && summaryAmount.startsWith("-") ?
                    true : false;
        } else {
            // Unlisted tags return false; fplxdm and hzje return true.
            return false;
        }

        return true;
    }
}
