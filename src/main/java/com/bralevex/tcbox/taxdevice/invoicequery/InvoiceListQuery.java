/*
 * Builds the GPXXCX stock query and turns the reply into a list of InvoiceStock entries with a
 * fixed layout. The request carries the taxpayer number from TaxDiskInfo, sksbbh and sksbkl from
 * TaxDiskParams, and the invoice type. While XmlParser walks the reply it calls onStartTag, which
 * keeps the list in the shared ParseResult. Element 0 collects the top-level fields, and
 * parseInvoiceList and parseInvoiceGroup append one entry after it for each group inside fpdxx.
 */
package com.bralevex.tcbox.taxdevice.invoicequery;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.invoice.model.InvoiceStock;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 发票库存查询
 */
public final class InvoiceListQuery extends RequestService<InvoiceListQuery.InvoiceInfoParam> {
    public static class InvoiceInfoParam implements RequestParams {

        final String invoiceType;

        public InvoiceInfoParam(String invoiceType) {
            this.invoiceType = invoiceType;
        }
    }


    @Override
    public Response<String> buildRequest(InvoiceInfoParam params,
                                                 DeviceInfoProvider provider) {
        // 税控信息
        TaxDiskParams taxDeviceInfo = provider.getTaxDeviceInfo();
        // 用户信息
        TaxDiskInfo taxDiskInfo = provider.getTaxDiskInfo();

        //产生发票查询请求数据
        XmlBuilder builder = new XmlBuilder();
        // jqbh is always sent as this fixed string, not as a value from the provider.
        builder.appendTag("jqbh", "000000000000");
        builder.appendTag("nsrsbh", taxDiskInfo.nsrSbh);
        builder.appendTag("sksbbh", taxDeviceInfo.sksbbh);
        builder.appendTag("sksbkl", taxDeviceInfo.sksbkl);
        builder.appendTag("fplxdm", params.invoiceType);
        builder.appendParentTag("input", null);

        builder.complete("id=\"GPXXCX\"");

        return new Response<>(builder.toString());
    }


    @Override
    public Response parseResponse(String response, InvoiceInfoParam params,
                                  XmlParser xmlParser) {
        XmlParser.ParseResult pr = xmlParser.parse(response, this);
        // Whenever any start tag was seen, element 0 is the summary entry, so group entries start
        // at index 1.
        return new Response<InvoiceStock>((List<InvoiceStock>) pr.data, new ErrorInfo(pr.processCode,
                pr.errorMessage));
    }


    @Override
    public boolean onStartTag(XmlReader xmlReader, String namespace,
                              String tagName, XmlParser.ParseResult result) throws IOException, XmlPullParserException {
        // The list and its placeholder element 0 are created on the first callback, whatever that
        // tag is, so every later top-level tag writes into the same summary entry.
        if (result.data == null){
            result.data  = new ArrayList<InvoiceStock>();
            List<InvoiceStock> list = (List<InvoiceStock>)result.data;
            list.add(new InvoiceStock());
        }
        List<InvoiceStock> list = (List<InvoiceStock>)result.data;
        // Example: a reply with dqfpdm, zsyfs and an fpdxx holding two groups yields three
        // entries. Index 0 has dqfpdm and zsyfs set, and indexes 1 and 2 hold the group fields.
        InvoiceStock info = list.get(0);
        if (tagName.equals("dqfpdm")) {
            info.dqfpdm = xmlReader.readTextOfTag(namespace, tagName);
            return true;
        } else if (tagName.equals("dqfphm")) {
            info.dqfphm = xmlReader.readTextOfTag(namespace, tagName);
            return true;
        } else if (tagName.equals("zsyfs")) {
            info.zsyfs = xmlReader.readIntOfTag(namespace, tagName);
            return true;
        } else if (tagName.equals("fplxdm")) {
            info.fplxdm = xmlReader.readTextOfTag(namespace, tagName);
            return true;
        } else if (tagName.equals("fpdxx")) {
            // An fpdxx with no group children adds nothing, which leaves only the summary entry.
            List<InvoiceStock> invoiceStocks = parseInvoiceList(xmlReader, namespace);
            if (invoiceStocks.size() > 0){
                list.addAll(invoiceStocks);
            }
            return true;
        }
        return false;
    }

    /**
     * Reads until fpdxx's own END_TAG. Each group becomes one InvoiceStock and any other child
     * goes to xmlReader.skip. Each reader must leave the parser on its element's end tag for the
     * loop to stop at the right place.
     */
    private List<InvoiceStock> parseInvoiceList(XmlReader xmlReader, String namespace) throws IOException, XmlPullParserException{
        List<InvoiceStock> invoiceStocks = new ArrayList<>();

        XmlPullParser parser = xmlReader.getParser();
        parser.require(XmlPullParser.START_TAG, namespace, "fpdxx");

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("group")) {
                InvoiceStock stock = parseInvoiceGroup(xmlReader, namespace);
                invoiceStocks.add(stock);
            } else {
                xmlReader.skip(namespace);
            }
        }

        return invoiceStocks;
    }

    /**
     * Fields absent from the group keep InvoiceStock's defaults. fpfs and syfs are read as ints,
     * and lgrq is kept as text rather than parsed as a date.
     */
    private InvoiceStock parseInvoiceGroup(XmlReader xmlReader, String namespace) throws IOException, XmlPullParserException {
        InvoiceStock stock = new InvoiceStock();

        XmlPullParser parser = xmlReader.getParser();
        parser.require(XmlPullParser.START_TAG, namespace, "group");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("fpdm")) {
                stock.fpdm = xmlReader.readTextOfTag(namespace, tagName);
            } else if (tagName.equals("qshm")) {
                stock.qshm = xmlReader.readTextOfTag(namespace, tagName);
            } else if (tagName.equals("zzhm")) {
                stock.zzhm = xmlReader.readTextOfTag(namespace, tagName);
            } else if (tagName.equals("fpfs")) {
                stock.fpfs = xmlReader.readIntOfTag(namespace, tagName);
            } else if (tagName.equals("syfs")) {
                stock.syfs = xmlReader.readIntOfTag(namespace, tagName);
            } else if (tagName.equals("lgrq")) {
                stock.lgrq = xmlReader.readTextOfTag(namespace, tagName);
            } else if (tagName.equals("lgry")) {
                stock.lgry = xmlReader.readTextOfTag(namespace, tagName);
            } else {
                xmlReader.skip(namespace);
            }
        }

        return stock;
    }

}
