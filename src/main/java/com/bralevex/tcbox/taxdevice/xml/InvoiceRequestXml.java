/*
 * Builds the BSPFPFF and BSPFPSH request documents for the tax device and reads their replies.
 * Each builder returns null for missing or invalid disk parameters. Otherwise it appends the child
 * tags in a fixed order, mixing the caller's values with the disk's sksbbh and sksbkl, then wraps
 * them in input and completes the document with the operation id. parseBSPFPFFResult reduces a
 * reply to its process code and error message. parseBSPFPSHResult places the same two values on
 * the first TaxInvoice of a list. Both parsers use one static XmlReader.
 */
package com.bralevex.tcbox.taxdevice.xml;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.taxdevice.model.BspInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;

import java.util.ArrayList;
import java.util.List;

/** 发票请求 */
@Deprecated
public class InvoiceRequestXml {
    /**
     * BSP_FPFF_XML
     */
    public static String buildBSPFPFFXml(TaxDiskParams diskParams, String taxpayerNo,
                                      String code, String number, String fpfs,
                                      BspInfo bspInfo)
    {
        if(diskParams == null || !diskParams.isValid()) return null;

        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("jqbh", "000000000000");
        builder.appendTag("nsrsbh", taxpayerNo);
        builder.appendTag("jzlx", "1");

        // bspInfo must be non-null, since it supplies bspbh, bspkl and fplxdm.
        builder.appendTag("bspbh", bspInfo.bspbh);
        builder.appendTag("bspkl", bspInfo.bspkl);

        // The device number and password come from diskParams rather than from the arguments.
        builder.appendTag("sksbbh", diskParams.sksbbh);
        builder.appendTag("sksbkl", diskParams.sksbkl);
        builder.appendTag("fplxdm", bspInfo.fplxdm);
        builder.appendTag("fpdm", code);
        builder.appendTag("qshm", number);
        builder.appendTag("fpfs", fpfs);

        builder.appendParentTag("input", null);
        builder.complete("id=\"BSPFPFF\"");
        return builder.toString();
    }

    public static ErrorInfo parseBSPFPFFResult(String xml) {
        // NoOpTagHandler collects no tag content, so only the status fields that the reader fills
        // in are used.
        XmlParser.ParseResult result = reader.parse(xml,new XmlReader.NoOpTagHandler());

        return new ErrorInfo(result.processCode, result.errorMessage);
    }

    /**
     * BSP_FPSH_XML
     */
    public static String buildBSPFPSHXml(TaxDiskParams diskParams, String taxpayerNo,
                                         String fpType, String fpCode, String fpNum, int fpfs,
                                         String bspbh, String bspkl) {
        if(diskParams == null || !diskParams.isValid()) return null;

        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("jqbh", "000000000000");
        builder.appendTag("nsrsbh", taxpayerNo);  //纳税人识别号
        builder.appendTag("jzlx", "1");

        builder.appendTag("bspbh", bspbh);
        builder.appendTag("bspkl", bspkl);

        builder.appendTag("sksbbh", diskParams.sksbbh);
        builder.appendTag("sksbkl", diskParams.sksbkl);
        builder.appendTag("fplxdm", fpType);
        builder.appendTag("fpdm", fpCode);
        builder.appendTag("qshm", fpNum);
        // Here fpfs is an int, unlike the String fpfs in buildBSPFPFFXml.
        builder.appendTag("fpfs", fpfs);

        builder.appendParentTag("input", null);
        builder.complete("id=\"BSPFPSH\"");
        return builder.toString();
    }

    public static List<TaxInvoice> parseBSPFPSHResult(String xml) {
        //读取结果
        XmlParser.ParseResult result = reader.parse(xml, new SubmitResultHandler());

        // data holds whatever the handler stored; with SubmitResultHandler that is an empty list.
        // As a result, the returned list holds one blank TaxInvoice carrying the status.
        List<TaxInvoice> list = (List<TaxInvoice>) result.data;
        if(list == null) list = new ArrayList<>();
        //两种情况，一是错误，二是查询为空
        if(list.isEmpty()) list.add(new TaxInvoice());

        TaxInvoice invoice = list.get(0);
        invoice.errorNo = result.processCode;
        invoice.errorMessage = result.errorMessage;
        return list;
    }


    /** 结果读取器 */
    private static class SubmitResultHandler implements XmlParser.StartTagListener {
        @Override
        public boolean onStartTag(XmlReader xmlReader, String namespace, String tagName, XmlParser.ParseResult result) {
            if(result.data == null)
                result.data = new ArrayList<>();

            // Always returns false and never adds entries, so no tag content ends up in the list.
            return false;
        }
    }


    private static final XmlReader reader = new XmlReader();
}
