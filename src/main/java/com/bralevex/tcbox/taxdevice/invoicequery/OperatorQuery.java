/*
 * Builds the TCJBRCX command that queries operator records for one invoice type code, and parses
 * the reply into HandlerInfo entries. The request carries the taxpayer number from the device's
 * tax disk info. parseResponse runs the shared XmlParser, whose onStartTag callback hands the
 * jbrxx section to a pull-parser walk over its group elements, one HandlerInfo each, and stores
 * the list as the parse result's data.
 */
package com.bralevex.tcbox.taxdevice.invoicequery;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.model.HandlerInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 经办人信息查询
 */
public final class OperatorQuery extends RequestService<OperatorQuery.OperatorQueryParams> {

    /**
     * Carries only the invoice type code written into the fplxdm tag.
     */
    public static class OperatorQueryParams implements RequestService.RequestParams {
        final String invoiceTypeCode;

        /**
         * 构造函数
         * @param invoiceTypeCode 发票类型代码
         */
        public OperatorQueryParams(String invoiceTypeCode) {
            this.invoiceTypeCode = invoiceTypeCode;
        }
    }

    @Override
    public Response<String> buildRequest(OperatorQueryParams params, DeviceInfoProvider deviceInfoProvider) {
        TaxDiskInfo szInfo = deviceInfoProvider.getTaxDiskInfo();
        XmlBuilder xb = new XmlBuilder();
        xb.appendTag("nsrsbh", szInfo.nsrSbh);
        xb.appendTag("fplxdm", params.invoiceTypeCode);
        // Same call order as the other queries: child tags, then the input parent, then complete
        // with the command id.
        xb.appendParentTag("input", null);
        xb.complete("id=\"TCJBRCX\"");
        return new Response<>(xb.toString());
    }

    @Override
    public Response<HandlerInfo> parseResponse(String cmdResponseXml, OperatorQueryParams params,
                                                     XmlParser xmlParser) {
        XmlParser.ParseResult parseResult = xmlParser.parse(cmdResponseXml, this);
        //noinspection unchecked
        return new Response<>((List<HandlerInfo>) parseResult.data,
                new ErrorInfo(parseResult.processCode, parseResult.errorMessage));
    }

    @Override
    public boolean onStartTag(XmlReader xr, String currNs, String tagName, XmlParser.ParseResult parseResult)
            throws IOException, XmlPullParserException {
        if (tagName.equals("jbrxx")) {
            // Assignment rather than addAll, so if a reply held two jbrxx sections only the last
            // one's list would remain; returning true marks the element as consumed.
            parseResult.data = parseOperators(xr, currNs);
            return true;
        }
        return false;
    }

    private List<HandlerInfo> parseOperators(XmlReader xr, String currNs) throws
            IOException, XmlPullParserException {
        List<HandlerInfo> operators = new ArrayList<>();

        XmlPullParser xp = xr.getParser();
        // The parser must be on the jbrxx start tag; the loop then ends on jbrxx's end tag because
        // each branch consumes its child element fully, while whitespace and other non-start
        // events are skipped.
        xp.require(XmlPullParser.START_TAG, currNs, "jbrxx");
        while (xp.next() != XmlPullParser.END_TAG) {
            if (xp.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String nodeName = xp.getName();
            if (nodeName.equals("group")) {
                HandlerInfo operator = parseOperator(xr, currNs);
                operators.add(operator);
            } else {
                // skip unknown tag
                xr.skip(currNs);
            }
        }

        return operators;
    }

    private HandlerInfo parseOperator(XmlReader xr, String currNs) throws IOException, XmlPullParserException {
        HandlerInfo operator = new HandlerInfo();

        XmlPullParser xp = xr.getParser();
        // Each group maps to one HandlerInfo; unknown children are skipped whole and absent ones
        // keep their defaults.
        xp.require(XmlPullParser.START_TAG, currNs, "group");
        while (xp.next() != XmlPullParser.END_TAG) {
            if (xp.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String nodeName = xp.getName();
            // Receiver fields are written through the nested sjr object, so HandlerInfo must
            // supply a non-null sjr or these lines throw NullPointerException; the postcode tag
            // here is sjyb and the name tag sjrxm, unlike yb and sjrmc in ConsigneeQuery.
            if (nodeName.equals("sjdz")) {
                operator.sjr.address = xr.readText();
            } else if (nodeName.equals("sjyb")) {
                operator.sjr.postCode = xr.readText();
            } else if (nodeName.equals("sjryddh")) {
                operator.sjr.mobile = xr.readText();
            } else if (nodeName.equals("sjrgddh")) {
                operator.sjr.telephone = xr.readText();
            } else if (nodeName.equals("sjrxm")) {
                operator.sjr.name = xr.readText();
            } else if (nodeName.equals("jbrxm")) {
                operator.jbrXm = xr.readText();
            } else if (nodeName.equals("zjlx")) {
                operator.zjLx = xr.readText();
            } else if (nodeName.equals("zjhm")) {
                operator.zjHm = xr.readText();
            } else if (nodeName.equals("bz")) {
                operator.bz = xr.readText();
            } else {
                // skip unknown tag
                xr.skip(currNs);
            }
        }

        return operator;
    }
}
