/*
 * Builds the query that asks the tax device for red invoice information tables and turns the XML
 * reply into RedInvoiceInfo objects. buildRequest validates the device info and writes the filter
 * and paging tags into an input element with id TCHZXXBXZ. parseResponse runs the reply through
 * RedInfoListReader, which gathers the records that RedInfoItemReader reads from each hzxxbxl
 * element. RedInfoItemReader is public because RedInfoSubmit reuses it to read a single returned
 * record.
 */
package com.bralevex.tcbox.taxdevice.api.request;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.invoice.model.RedInvoiceInfo;
import com.bralevex.tcbox.taxation.arith.TaxPlaces;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.protocol.api.XmlResponseHandler;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 查询红字发票信息表(查"待填开红字发票信息")
 *
 */
public class RedInfoQuery extends RequestService<RedInfoQuery.QueryParams> {

    @Override
    public Response<String> buildRequest(QueryParams params, DeviceInfoProvider deviceInfoProvider) {
        // Both device records are fetched before validation, but their fields are read only after
        // validateDeviceInfo reports no error. On error the Response carries just the ErrorInfo
        // and no XML.
        TaxDiskParams taxDisk = deviceInfoProvider.getTaxDeviceInfo();
        TaxDiskInfo diskInfo = deviceInfoProvider.getTaxDiskInfo();
        ErrorInfo resultInfo = validateDeviceInfo(deviceInfoProvider);
        if (resultInfo.hasError()) {
            return new Response<>(resultInfo);
        }

        // build xml
        XmlBuilder output = new XmlBuilder();

        // The machine number is a fixed all-zero string, not a value taken from the provider.
        output.appendTag("jqbh", "000000000000");
        output.appendTag("sksbkl", taxDisk.sksbkl);
        output.appendTag("fplxdm", params.fpLxDm);
        output.appendTag("nsrsbh", deviceInfoProvider.getTaxDiskInfo().nsrSbh);
        output.appendTag("sksbbh", taxDisk.sksbbh);
        output.appendTag("kpjh", diskInfo.kpJh);
        // The boolean is written with the "Y:N" pattern and both dates with "yyyy-MM-dd". The only
        // constructor leaves yqZt false.
        output.appendTag("yqzt", params.yqZt, "Y:N");
        output.appendTag("tkrq_q", params.tkQsRq, "yyyy-MM-dd");
        output.appendTag("tkrq_z", params.tkZzRq, "yyyy-MM-dd");
        // With the only constructor these three are empty strings, xxbFw is 0 and pageNo is 1.
        output.appendTag("ghdwdm", params.ghDwDm);
        output.appendTag("xhdwdm", params.xhDwDm);
        output.appendTag("xxbbh", params.xxbBh);
        output.appendTag("xxbfw", params.xxbFw);
        output.appendTag("pageno", params.pageNo);

        // A pageSize below 1, such as the constructor's -1, is sent as an empty pagesize tag. A
        // size of 20 would be sent as 20.
        if (params.pageSize < 1) {
            output.appendTag("pagesize", "");
        } else {
            output.appendTag("pagesize", params.pageSize);
        }

        output.appendParentTag("input", null);
        output.complete("id=\"TCHZXXBXZ\"");
        return new Response<>(output.toString());
    }

    /**
     * The TaxPlaces used for numbers and dates comes from the type code, so the same QueryParams
     * used to build the request must be passed here.
     */
    @Override
    public Response<RedInvoiceInfo> parseResponse(String responseXml, QueryParams params, XmlParser xmlParser) {
        // formart numbric or datetime type
        TaxPlaces taxPlaces = TaxPlaces.createWithFpLxDm(params.fpLxDm);

        // parse response
        XmlResponseHandler xmlExtractor = new XmlResponseHandler<>(new RedInfoListReader());
        // The handler wraps RedInfoListReader, so the parsed value is its list, and the raw cast
        // relies on that. A null result skips the loop and is returned together with any error the
        // handler recorded.
        List<RedInvoiceInfo> redInfoList = (List) xmlParser.parse(responseXml, xmlExtractor, taxPlaces);
        if (redInfoList != null) {
            // add fp lx dm
            for (RedInvoiceInfo redInfo : redInfoList) {
                // The item reader reads no type-code tag, so each record takes its type code from
                // the request parameters.
                redInfo.fplxdm = params.fpLxDm;
            }
        }
        return new Response(redInfoList, xmlExtractor.getError());
    }


    /**
     * Reads one record element into a new RedInvoiceInfo by matching child tag names. The
     * constructor gives the nested goods reader the same namespace with tag "group", so the goods
     * under fyxm are read as group elements.
     */
    public static final class RedInfoItemReader extends XmlReader.AbstractObjectReader<RedInvoiceInfo, TaxPlaces> {
        private InvoiceQuery.GoodsReader itemReader = new InvoiceQuery.GoodsReader();

        public RedInfoItemReader(String nameSpace, String tag) {
            super();
            setTag(nameSpace, tag);
            itemReader.setTag(nameSpace, "group");
        }

        @Override
        public RedInvoiceInfo onReadStart(XmlReader xml, TaxPlaces format) {
            return new RedInvoiceInfo();
        }

        /**
         * Returns true for each tag it consumed and false for any other name, which signals that
         * the tag was not handled here.
         */
        @Override
        public boolean onReadTag(XmlReader xml, String tagName, RedInvoiceInfo model, TaxPlaces format)
                throws IOException, XmlPullParserException {
            if (tagName.equals("sqdbh")) {
                model.sqdbh = xml.readText();
            } else if (tagName.equals("xxbbh")) {
                model.xxbbh = xml.readText();
            } else if (tagName.equals("xxbztdm")) {
                model.xxbztdm = xml.readText();
            } else if (tagName.equals("xxbztms")) {
                model.xxbztms = xml.readText();
            } else if (tagName.equals("xxblx")) {
                model.xxblx = xml.readInt();
            } else if (tagName.equals("yfpdm")) {
                model.yfpdm = xml.readText();
            } else if (tagName.equals("yfphm")) {
                model.yfphm = xml.readText();
            } else if (tagName.equals("szlb")) {
                model.szlb = xml.readInt();
            } else if (tagName.equals("dslbs")) {
                model.dslbs = xml.readInt();
            } else if (tagName.equals("tkrq")) {
                model.tkrq = xml.readDate("yyyy-MM-dd");
            } else if (tagName.equals("yhzcbs")) {
                // yhzcbs and lslbs are read and then discarded. This still moves the parser past
                // their text but stores nothing.
                xml.readText();
            } else if (tagName.equals("lslbs")) {
                xml.readText();
            } else if (tagName.equals("xhdwmc")) {
                model.xhdwmc = xml.readText();
            } else if (tagName.equals("xhdwdm")) {
                model.xhdwdm = xml.readText();
            } else if (tagName.equals("ghdwmc")) {
                model.ghdwmc = xml.readText();
            } else if (tagName.equals("ghdwdm")) {
                model.ghdwdm = xml.readText();
            } else if (tagName.equals("hjje")) {
                model.hjje = xml.readDecimal();
            } else if (tagName.equals("zhsl")) {
                // zhsl is read with "-1" passed in, the same value RedInfoSubmit uses to mark a
                // mixed tax rate.
                model.zhsl = xml.readDecimal("-1");
            } else if (tagName.equals("hjse")) {
                model.hjse = xml.readDecimal();
            } else if (tagName.equals("sqsm")) {
                model.sqsm = xml.readText();
            } else if (tagName.equals("hsslbs")) {
                model.hsslbs = xml.readInt();
            } else if (tagName.equals("bmbbbh")) {
                model.bmbbbh = xml.readText();
            } else if (tagName.equals("fyxm")) {
                // A later fyxm element replaces the goods list rather than adding to it.
                model.goodsList = xml.readObjectList(tagName, itemReader, format);
            } else {
                return false;
            }
            return true;
        }
    }


    private static final class RedInfoListReader extends XmlReader.AbstractObjectReader<List<RedInvoiceInfo>, TaxPlaces> {
        private int allCount = 0;

        @Override
        public List<RedInvoiceInfo> onReadStart(XmlReader xml, TaxPlaces format) {
            // allCount is reset at the start of each read so that a value from an earlier reply
            // does not carry over.
            allCount = 0;
            return new ArrayList<>();
        }

        @Override
        public boolean onReadTag(XmlReader xml, String tagName, List<RedInvoiceInfo> model, TaxPlaces format)
                throws IOException, XmlPullParserException {
            final String nameSpace = getNameSpace();
            if (tagName.equals("allcount")) {
                allCount = xml.readInt();
            } else if (tagName.equals("hzxxbxl")) {
                // A new item reader is made for each hzxxbxl element with the current namespace. A
                // null list is skipped, so model never gains null, and several hzxxbxl elements
                // add up into one list.
                List<RedInvoiceInfo> list = xml.readObjectList(tagName, new RedInfoItemReader(nameSpace, "group"), format);
                if (list != null) {
                    model.addAll(list);
                }
            } else {
                return false;
            }
            return true;
        }
    }


    public static final class QueryParams implements RequestService.RequestParams {
        public final String fpLxDm;
        public final boolean yqZt;
        public final Date tkQsRq;
        public final Date tkZzRq;
        public final String ghDwDm;
        public final String xhDwDm;
        public final String xxbBh;
        public final int xxbFw;
        public final int pageNo;
        public final int pageSize;

        /**
         * 可变参数，维护一个参数变更就可以
         *
         * @param fpLxDm 发票种类代码
         * @param tkQsSj 填开起始时间
         * @param tkZzSj 填开终止时间
         */
        public QueryParams(String fpLxDm, Date tkQsSj, Date tkZzSj) {
            // Only the type code and the two dates come from the caller. The other fields are
            // fixed defaults, all final.
            this.fpLxDm = fpLxDm;
            this.yqZt = false;
            this.tkQsRq = tkQsSj;
            this.tkZzRq = tkZzSj;
            this.ghDwDm = "";
            this.xhDwDm = "";
            this.xxbBh = "";
            this.xxbFw = 0;
            this.pageNo = 1;
            this.pageSize = -1;
        }
    }
}
