/*
 * Builds the TCZZPJSQR command that sends application items, each carrying fpdm, qshm, zzhm and fs
 * values, under a taxpayer number, acceptance sequence number and invoice type code. The reply
 * body is not walked here: onStartTag claims no tag, so parseResponse returns whatever the shared
 * XmlParser left as data, cast to Integer.
 */
package com.bralevex.tcbox.taxdevice.invoicequery;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.model.InvoiceApplyInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 申请表申请请求
 */
public final class InvoiceApplyRequest extends RequestService<InvoiceApplyRequest.InvoiceApplyParams> {
    public static class InvoiceApplyParams implements RequestService.RequestParams {
        final String invoiceTypeCode;
        final String acceptSeq;
        /**
         * Items are copied in at construction, so later changes to the caller's list do not reach
         * the request; a null list makes addAll throw NullPointerException.
         */
        final List<InvoiceApplyInfo.SlJgMx> invoiceItems = new ArrayList<>();

        /**
         * 构造函数
         * @param invoiceTypeCode 发票类型代码
         * @param acceptSeq 单据受理序号
         * @param items 申请表申请信息
         */
        public InvoiceApplyParams(String invoiceTypeCode, String acceptSeq, List<InvoiceApplyInfo.SlJgMx> items) {
            this.invoiceTypeCode = invoiceTypeCode;
            this.acceptSeq = acceptSeq;
            this.invoiceItems.addAll(items);
        }
    }

    @Override
    public Response<String> buildRequest(InvoiceApplyParams params, DeviceInfoProvider deviceInfoProvider) {
        TaxDiskInfo szInfo = deviceInfoProvider.getTaxDiskInfo();
        XmlBuilder xb = new XmlBuilder();
        xb.appendTag("nsrsbh", szInfo.nsrSbh);
        xb.appendTag("slxh", params.acceptSeq);
        xb.appendTag("fplxdm", params.invoiceTypeCode);

        XmlBuilder groupXb = new XmlBuilder();
        XmlBuilder qrXb = new XmlBuilder();
        List<InvoiceApplyInfo.SlJgMx> items = params.invoiceItems;
        for (int i = 0; i < items.size(); i++) {
            InvoiceApplyInfo.SlJgMx item = items.get(i);
            // One builder is reused for every item; clearing it first keeps each group to that
            // item's four tags, while groupXb keeps accumulating.
            qrXb.clear();
            qrXb.appendTag("fpdm", item.fpDm);
            qrXb.appendTag("qshm", item.qsHm);
            qrXb.appendTag("zzhm", item.zzHm);
            qrXb.appendTag("fs", item.fs);
            String qr = qrXb.toString();
            // Sequence numbers start at 1: with two items the groups carry xh="1" and xh="2", and
            // the qrxx tag below carries count="2".
            int itemNo = i + 1;
            groupXb.appendTag("group", qr, String.format(Locale.getDefault(), "xh=\"%d\"", itemNo));
        }

        // An empty item list still produces a qrxx tag, with count="0".
        xb.appendTag("qrxx", groupXb.toString(), String.format(Locale.getDefault(),
                                                               "count=\"%d\"", params.invoiceItems.size()));
        xb.appendParentTag("input", null);
        xb.complete("id=\"TCZZPJSQR\"");
        return new Response<>(xb.toString());
    }

    @Override
    public Response<Integer> parseResponse(String cmdResponseXml, InvoiceApplyParams params, XmlParser xmlParser) {
        XmlParser.ParseResult parseResult = xmlParser.parse(cmdResponseXml, this);
        return new Response<>((Integer)parseResult.data,
                              new ErrorInfo(parseResult.processCode, parseResult.errorMessage));
    }

    /**
     * Returns false for every tag, so no element is consumed by this class.
     */
    @Override
    public boolean onStartTag(XmlReader xr, String currNs, String tagName, XmlParser.ParseResult result) {
        // do nothing
        return false;
    }
}
