/*
 * Builds the BSPFPCX query request for the tax device and turns its XML reply into a list of
 * InvoiceStock records. The builder checks the disk parameters, then appends the child tags in a
 * fixed order, wraps them in an input parent and completes the document with the BSPFPCX id.
 * Parsing runs the shared static reader with QueryResultHandler, which passes the fpdxx element to
 * readInvoiceList. That loop calls readInvoice for each group child. Finally the reply's process
 * code and error message are copied onto the first record.
 */
package com.bralevex.tcbox.taxdevice.xml;

import com.bralevex.tcbox.invoice.model.InvoiceStock;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 发票查询 */
@Deprecated
public class InvoiceQueryXml {
    /**
     *  BSP_FPCX_XML
     */
    public static String buildBSPFPCXXml(TaxDiskParams diskParams, String taxpayerNo,
                                         String bspbh, String bspkl,
                                         String invoiceVolumnType)
    {
        // Returns null instead of XML when the disk parameters are missing or invalid, so callers
        // must handle a null request.
        if(diskParams == null || !diskParams.isValid()) return null;

        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("jqbh", "000000000000");
        builder.appendTag("nsrsbh", taxpayerNo);
        builder.appendTag("bspbh", bspbh);
        builder.appendTag("bspkl", bspkl);
        builder.appendTag("fplxdm", invoiceVolumnType);

        builder.appendParentTag("input", null);
        // The id attribute BSPFPCX names the operation whose reply parseBSPFPCXResult reads.
        builder.complete("id=\"BSPFPCX\"");
        return builder.toString();
    }

    public static List<InvoiceStock> parseBSPFPCXResult(String xml) {
        //读取结果
        XmlParser.ParseResult result = reader.parse(xml, new QueryResultHandler());

        // The result is never empty, because a blank InvoiceStock is added when no group was read.
        // It gives the status fields below a record to sit on.
        List<InvoiceStock> list = (List<InvoiceStock>) result.data;
        if(list == null) list = new ArrayList<>();
        //两种情况，一是错误，二是查询为空
        if(list.isEmpty()) list.add(new InvoiceStock());

        // Only index 0 carries errorNo and errorMessage. For example, a reply with three groups
        // yields three records, and the status is set on the first.
        InvoiceStock invoiceStock = list.get(0);
        invoiceStock.errorNo = result.processCode;
        invoiceStock.errorMessage = result.errorMessage;
        return list;
    }

    /** 结果读取器 */
    private static class QueryResultHandler implements XmlParser.StartTagListener {
        @Override
        public boolean onStartTag(XmlReader xmlReader, String namespace, String tagName, XmlParser.ParseResult result) throws IOException, XmlPullParserException {
            // Seeding data with an empty list on any start tag means a reply without fpdxx still
            // yields a non-null list.
            if(result.data == null)
                result.data = new ArrayList<>();

            if(tagName.equals("fpdxx")) {
                List<InvoiceStock> list = readInvoiceList(xmlReader, namespace);
                // An fpdxx without group children leaves the earlier empty list in place.
                if(list.size() > 0)
                    result.data = list;
                // Returns true only after reading fpdxx through to its end tag. For every other
                // tag it returns false without moving the parser.
                return true;
            }

            return false;
        }

        /** 读取发票信息 */
        protected static List<InvoiceStock> readInvoiceList(XmlReader xmlReader, String namespace)
                throws IOException, XmlPullParserException {
            List<InvoiceStock> list = new ArrayList<>();
            XmlPullParser parser = xmlReader.getParser();
            // Throws XmlPullParserException unless the parser sits on the fpdxx start tag.
            parser.require(XmlPullParser.START_TAG, namespace, "fpdxx");
            // Ends at fpdxx's own end tag, provided each child is consumed through its end tag by
            // readInvoice or skip. Text and other events between children are passed over.
            while (parser.next() != XmlPullParser.END_TAG) {
                if(parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                if(parser.getName().equals("group")) {
                    list.add(readInvoice(xmlReader, namespace));
                } else {
                    xmlReader.skip(namespace);
                }
            }
            return list;
        }
    }

    /**
     * Fills one InvoiceStock from a group element. It reads fpdm, qshm, zzhm, lgrq and lgry as
     * text and fpfs and syfs as ints. Fields missing from the group keep their defaults, and
     * unknown children are skipped.
     */
    protected static InvoiceStock readInvoice(XmlReader xmlReader, String namespace)
            throws IOException, XmlPullParserException {
        InvoiceStock invoice = new InvoiceStock();
        XmlPullParser parser = xmlReader.getParser();
        parser.require(XmlPullParser.START_TAG, namespace, "group");
        while (parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String tag = parser.getName();
            if(tag.equals("fpdm")) {
                invoice.fpdm = xmlReader.readTextOfTag(namespace, tag);
            } else if(tag.equals("qshm")) {
                invoice.qshm = xmlReader.readTextOfTag(namespace, tag);
            } else if(tag.equals("zzhm")) {
                invoice.zzhm = xmlReader.readTextOfTag(namespace, tag);
            } else if(tag.equals("fpfs")) {
                invoice.fpfs = xmlReader.readIntOfTag(namespace, tag);
            } else if(tag.equals("syfs")) {
                invoice.syfs = xmlReader.readIntOfTag(namespace, tag);
            } else if(tag.equals("lgrq")) {
                invoice.lgrq = xmlReader.readTextOfTag(namespace, tag);
            } else if(tag.equals("lgry")) {
                invoice.lgry = xmlReader.readTextOfTag(namespace, tag);
            } else {
                xmlReader.skip(namespace);
            }
        }
        return invoice;
    }

    /**
     * One static reader serves every call to parseBSPFPCXResult.
     */
    private static final XmlReader reader = new XmlReader();
}
