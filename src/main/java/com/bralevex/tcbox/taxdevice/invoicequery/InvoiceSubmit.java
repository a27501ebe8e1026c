/*
 * Builds the TCFPWSSL request that files an invoice application, and reads back the submission
 * time and the slxh serial. buildRequest merges TaxDiskInfo, TaxDiskParams and the caller's
 * SubmitParam into one input element, with a separately built receiver fragment under psxx.
 * parseResponse runs XmlParser with this service as callback, and onStartTag fills a SubmitResult
 * kept in the shared ParseResult.
 */
package com.bralevex.tcbox.taxdevice.invoicequery;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.model.ReceiverInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 发票申报
 */
public final class InvoiceSubmit extends RequestService<InvoiceSubmit.SubmitParam> {
    /**
     * Carries every field of one application; quantity and submitWay are sent as numbers and
     * submitTime as yyyyMMddHHmmss.
     */
    public static class SubmitParam implements RequestParams {
        final String invoiceType;
        final String invoiceCategory; 
        final int quantity;
        final Date submitTime;
        final String idType;
        final String idNumber;
        final String handlerName;
        final int submitWay;
        final String remark;
        final ReceiverInfo contact; 		// ps

        public SubmitParam(String invoiceType, String invoiceCategory, int quantity,
                           Date submitTime, String idType, String idNumber, String handlerName,
                           int submitWay, String remark, ReceiverInfo contact) {
            this.invoiceType = invoiceType;
            this.invoiceCategory = invoiceCategory;
            this.quantity = quantity;
            this.submitTime = submitTime;
            this.idType = idType;
            this.idNumber = idNumber;
            this.handlerName = handlerName;
            this.submitWay = submitWay;
            this.remark = remark;
            this.contact = contact;
        }

    }


    @Override
    public Response<String> buildRequest(SubmitParam params,
            DeviceInfoProvider provider) {
        // 用户信息
        TaxDiskInfo taxDiskInfo = provider.getTaxDiskInfo();
        // 税控信息
        TaxDiskParams taxDeviceInfo = provider.getTaxDeviceInfo();

        //产生发票查询请求数据
        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("nsrsbh", taxDiskInfo.nsrSbh);
        builder.appendTag("sksbbh", taxDeviceInfo.sksbbh);
        builder.appendTag("fplxdm", params.invoiceType);
        builder.appendTag("fpzldm", params.invoiceCategory);
        builder.appendTag("slsl", params.quantity);
        // submitTime is written unconditionally, unlike the optional date range in
        // InvoiceApplyQuery.
        builder.appendTagDate("slsj", params.submitTime, "yyyyMMddHHmmss");
        builder.appendTag("zjlx", params.idType);
        builder.appendTag("zjhm", params.idNumber);
        builder.appendTag("jbrxm", params.handlerName);
        builder.appendTag("slfs", params.submitWay);
        // The remark uses the three-argument appendTag with 400, just as buildReceiverXml does
        // with 100 for the receiver remark.
        builder.appendTag("slsm", params.remark, 400);
        // When contact is null or fails isValid, psxx is still appended, with the empty string
        // from buildReceiverXml.
        builder.appendTag("psxx", buildReceiverXml(params.contact));
        builder.appendParentTag("input", null);

        builder.complete("id=\"TCFPWSSL\"");

        return new Response<>(builder.toString());
    }

    /**
     * Fills its own XmlBuilder and returns the text without calling complete, so the result is a
     * fragment meant to sit inside psxx.
     */
    private String buildReceiverXml(ReceiverInfo contact) {
        if (contact != null && contact.isValid()) {
            XmlBuilder builder = new XmlBuilder();

            builder.appendTag("sjrxm", contact.name);
            builder.appendTag("sjdz", contact.address);
            builder.appendTag("yddh", contact.mobile);
            builder.appendTag("gddh", contact.telephone);
            builder.appendTag("yb", contact.postCode);
            builder.appendTag("bz", contact.remark, 100);

            return builder.toString();
        }

        return "";
    }

    @Override
    public Response<SubmitResult> parseResponse(String response, SubmitParam params,
            XmlParser xmlParser) {
        XmlParser.ParseResult pr = xmlParser.parse(response, this);
        return new Response<SubmitResult>((SubmitResult) pr.data, new ErrorInfo(pr.processCode, pr.errorMessage));
    }

    @Override
    public boolean onStartTag(XmlReader xmlReader, String namespace,
                              String tagName, XmlParser.ParseResult result) throws IOException, XmlPullParserException {
        // SubmitResult is created on the first callback, whatever the tag, so any reply that
        // reaches onStartTag yields a non-null result even without time or slxh.
        if (result.data == null) {
            result.data = new SubmitResult();
        }

        SubmitResult submitResult = (SubmitResult)result.data;
        if (tagName.equals("time")) {
            // Uses the same yyyyMMddHHmmss pattern that the request uses for slsj.
            submitResult.date = xmlReader.readDate("yyyyMMddHHmmss");
            return true;
        } else if (tagName.equals("slxh")) {
            submitResult.slXh = xmlReader.readText();
            return true;
        }

        return false;
    }

    /**
     * slXh holds the serial that InvoiceCountQuery later sends as slxh.
     */
    public static class SubmitResult {
        public Date date;
        public String slXh;
    }
}
