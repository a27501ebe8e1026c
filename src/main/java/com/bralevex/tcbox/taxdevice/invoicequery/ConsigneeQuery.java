/*
 * Builds the TCSLZBXXCX command that asks the tax device for consignee details under one invoice
 * type code, and parses the XML reply. buildRequest takes the taxpayer number from the device's
 * tax disk info. parseResponse hands the reply to the shared XmlParser, which calls back
 * onStartTag. onStartTag routes sjrxx and pzhdxx sections to pull-parser walks that turn each
 * group element into a ReceiverInfo or InvoiceQuotaInfo, collected in one ResultData.
 */
package com.bralevex.tcbox.taxdevice.invoicequery;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.model.InvoiceQuotaInfo;
import com.bralevex.tcbox.taxdevice.model.ReceiverInfo;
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
 * 收票人信息查询
 */
public final class ConsigneeQuery extends RequestService<ConsigneeQuery.ConsigneeQueryParams> {

    /**
     * Holds only the invoice type code that becomes the fplxdm tag; the value is written as given,
     * with no check.
     */
    public static class ConsigneeQueryParams implements RequestService.RequestParams {
        final String invoiceTypeCode;

        /**
         * 构造函数
         * @param invoiceTypeCode 发票类型代码
         */
        public ConsigneeQueryParams(String invoiceTypeCode) {
            this.invoiceTypeCode = invoiceTypeCode;
        }
    }

    /**
     * Result accumulator; both lists start empty and are final, so a reply lacking one section
     * leaves that list empty rather than null.
     */
    public static class ResultData {
        public final List<ReceiverInfo> sjrInfoList = new ArrayList<>();
        public final List<InvoiceQuotaInfo> pzHdInfoList = new ArrayList<>();
    }

    @Override
    public Response<String> buildRequest(ConsigneeQueryParams params, DeviceInfoProvider deviceInfoProvider) {
        // The taxpayer number comes from the device, not from the params; a null TaxDiskInfo here
        // would throw when nsrSbh is read.
        TaxDiskInfo szInfo = deviceInfoProvider.getTaxDiskInfo();
        XmlBuilder xb = new XmlBuilder();
        xb.appendTag("nsrsbh", szInfo.nsrSbh);
        xb.appendTag("fplxdm", params.invoiceTypeCode);
        // Call order matters: the child tags are appended first, then the input parent tag, then
        // complete adds the command id attribute.
        xb.appendParentTag("input", null);
        xb.complete("id=\"TCSLZBXXCX\"");
        return new Response<>(xb.toString());
    }

    @Override
    public Response<ResultData> parseResponse(String cmdResponseXml, ConsigneeQueryParams params, XmlParser xmlParser) {
        // parse drives the pull parser and calls this object's onStartTag; the data returned is
        // whatever onStartTag left in parseResult, paired with the reply's process code and error
        // message.
        XmlParser.ParseResult parseResult = xmlParser.parse(cmdResponseXml, this);
        return new Response<>((ResultData)parseResult.data,
                              new ErrorInfo(parseResult.processCode, parseResult.errorMessage));
    }

    @Override
    public boolean onStartTag(XmlReader xr, String currNs, String tagName, XmlParser.ParseResult parseResult)
            throws IOException, XmlPullParserException {
        // Created lazily on the first start tag, so a reply with neither section still yields an
        // empty ResultData once any tag reaches this callback.
        if (parseResult.data == null) {
            parseResult.data = new ResultData();
        }

        ResultData rd = (ResultData) parseResult.data;

        // addAll rather than assignment, so two sjrxx sections in one reply merge into one list;
        // returning true reports that the helper consumed the whole element, and every other tag
        // returns false.
        if (tagName.equals("sjrxx")) {
            rd.sjrInfoList.addAll(parseConsignees(xr, currNs));
            return true;
        } else if (tagName.equals("pzhdxx")) {
            rd.pzHdInfoList.addAll(parseVouchers(xr, currNs));
            return true;
        }
        return false;
    }

    private List<ReceiverInfo> parseConsignees(XmlReader xr, String currNs) throws
            IOException, XmlPullParserException {
        List<ReceiverInfo> consignees = new ArrayList<>();

        XmlPullParser xp = xr.getParser();
        // require throws XmlPullParserException unless the parser sits on the sjrxx start tag, so
        // this is only called straight from onStartTag.
        xp.require(XmlPullParser.START_TAG, currNs, "sjrxx");
        // The loop stops at the first END_TAG it meets, which is sjrxx's own only because every
        // branch consumes its child through to that child's end tag; text and whitespace events
        // fall to the continue.
        while (xp.next() != XmlPullParser.END_TAG) {
            if (xp.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String nodeName = xp.getName();
            if (nodeName.equals("group")) {
                ReceiverInfo consignee = parseConsignee(xr, currNs);
                consignees.add(consignee);
            } else {
                // skip unknown tag
                xr.skip(currNs);
            }
        }

        return consignees;
    }

    private ReceiverInfo parseConsignee(XmlReader xr, String currNs) throws IOException, XmlPullParserException {
        ReceiverInfo consignee = new ReceiverInfo();

        XmlPullParser xp = xr.getParser();
        xp.require(XmlPullParser.START_TAG, currNs, "group");
        while (xp.next() != XmlPullParser.END_TAG) {
            if (xp.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String nodeName = xp.getName();
            // Each known child fills one field; a tag that is absent leaves that field at its
            // ReceiverInfo default, and a repeated tag overwrites the earlier value.
            if (nodeName.equals("sjrmc")) {
                consignee.name = xr.readText();
            } else if (nodeName.equals("sjdz")) {
                consignee.address = xr.readText();
            } else if (nodeName.equals("sjryddh")) {
                consignee.mobile = xr.readText();
            } else if (nodeName.equals("sjrgddh")) {
                consignee.telephone = xr.readText();
            } else if (nodeName.equals("yb")) {
                consignee.postCode = xr.readText();
            } else if (nodeName.equals("mrdz")) {
                consignee.defaultAddr = xr.readText();
            } else if (nodeName.equals("bzxx")) {
                consignee.remark = xr.readText();
            } else if (nodeName.equals("by1")) {
                consignee.reserve1 = xr.readText();
            } else if (nodeName.equals("by2")) {
                consignee.reserve2 = xr.readText();
            } else {
                // skip unknown tag
                xr.skip(currNs);
            }
        }

        return consignee;
    }

    private List<InvoiceQuotaInfo> parseVouchers(XmlReader xr, String currNs) throws
            IOException, XmlPullParserException {
        List<InvoiceQuotaInfo> vouchers = new ArrayList<>();

        XmlPullParser xp = xr.getParser();
        // Same walk as parseConsignees, over pzhdxx groups mapped to InvoiceQuotaInfo.
        xp.require(XmlPullParser.START_TAG, currNs, "pzhdxx");
        while (xp.next() != XmlPullParser.END_TAG) {
            if (xp.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String nodeName = xp.getName();
            if (nodeName.equals("group")) {
                InvoiceQuotaInfo voucher = parseVoucher(xr, currNs);
                vouchers.add(voucher);
            } else {
                // skip unknown tag
                xr.skip(currNs);
            }
        }

        return vouchers;
    }

    private InvoiceQuotaInfo parseVoucher(XmlReader xr, String currNs) throws IOException, XmlPullParserException {
        InvoiceQuotaInfo voucher = new InvoiceQuotaInfo();

        XmlPullParser xp = xr.getParser();
        xp.require(XmlPullParser.START_TAG, currNs, "group");
        while (xp.next() != XmlPullParser.END_TAG) {
            if (xp.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String nodeName = xp.getName();
            if (nodeName.equals("fpzldm")) {
                voucher.fpZlDm = xr.readText();
            } else if (nodeName.equals("fpzlmc")) {
                voucher.fpZlMc = xr.readText();
            } else if (nodeName.equals("fplxdm")) {
                voucher.fpLxDm = xr.readText();
            } else if (nodeName.equals("mcfpxe")) {
                // These three values are read with readInt rather than readText, so they land in
                // numeric fields.
                voucher.mcFpXe = xr.readInt();
            } else if (nodeName.equals("myfpxe")) {
                voucher.myFpXe = xr.readInt();
            } else if (nodeName.equals("zgcpl")) {
                voucher.zgCpl = xr.readInt();
            } else {
                // skip unknown tag
                xr.skip(currNs);
            }
        }

        return voucher;
    }
}
