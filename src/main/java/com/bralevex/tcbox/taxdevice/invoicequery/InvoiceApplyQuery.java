/*
 * Builds the TCFPSLZTCX request that asks for the status of invoice applications, and parses the
 * reply into a list of InvoiceApplyInfo records. buildRequest takes the taxpayer number from the
 * provider's TaxDiskInfo and adds the caller's InvoiceApplyParam. parseResponse hands the reply to
 * XmlParser with this service as the callback. When an slxx start tag is reached, onStartTag walks
 * that subtree by hand: parseApplyList collects the nested slxx entries, parseApplyInfo fills each
 * record, and parseMxList and parseMx read the sljgmx groups inside a record.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 发票申领状态查询
 */
public final class InvoiceApplyQuery extends RequestService<InvoiceApplyQuery.InvoiceApplyParam> {
    public static class InvoiceApplyParam implements RequestParams {

        final String invoiceType;
        final Date startTime;
        final Date endTime;

        public InvoiceApplyParam(String invoiceType, Date startTime, Date endTime) {
            this.invoiceType = invoiceType;
            this.startTime = startTime;
            this.endTime = endTime;
        }

    }

    @Override
    public Response<String> buildRequest(InvoiceApplyParam params,
                                                 DeviceInfoProvider provider) {
        // 用户信息
        TaxDiskInfo taxDiskInfo = provider.getTaxDiskInfo();

        //产生发票查询请求数据
        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("nsrsbh", taxDiskInfo.nsrSbh);
        builder.appendTag("fplxdm", params.invoiceType);
        // The range is sent only when both dates are set. With just startTime, neither slqssj nor
        // sljzsj is written and the query carries only nsrsbh and fplxdm. Both dates use the
        // yyyyMMdd pattern.
        if (params.startTime != null && params.endTime != null) {
            builder.appendTagDate("slqssj", params.startTime, "yyyyMMdd");
            builder.appendTagDate("sljzsj", params.endTime, "yyyyMMdd");
        }
        // Called after all the child tags; complete then adds the id attribute that names the
        // request.
        builder.appendParentTag("input", null);

        builder.complete("id=\"TCFPSLZTCX\"");

        return new Response<>(builder.toString());
    }


    @Override
    public Response<InvoiceApplyInfo> parseResponse(String response, InvoiceApplyParam params,
            XmlParser xmlParser) {
        XmlParser.ParseResult pr = xmlParser.parse(response, this);
        // pr.data is set only by onStartTag, so a reply without an slxx element leaves it as
        // ParseResult started.
        return new Response((List<InvoiceApplyInfo>)pr.data, new ErrorInfo(pr.processCode, pr.errorMessage));
    }

    @Override
    public boolean onStartTag(XmlReader xmlReader, String namespace, String tagName,
            XmlParser.ParseResult result) throws IOException, XmlPullParserException {
        // Returns true only for slxx, once parseApplyList has consumed the whole element; every
        // other tag gets false.
        if (tagName.equals("slxx")) {
            result.data = parseApplyList(xmlReader, namespace);
            return true;
        }

        return false;
    }


    /**
     * Loops until the first END_TAG, which must be slxx's own closing tag. Each child is read by
     * parseApplyInfo or passed to xmlReader.skip, and must leave the parser on that child's end
     * tag, or the loop would stop early. An slxx with no nested entries yields an empty list, not
     * null.
     */
    private List<InvoiceApplyInfo> parseApplyList(XmlReader xmlReader, String nameSpace) throws IOException, XmlPullParserException {
        List<InvoiceApplyInfo> applyInfoList = new ArrayList<>();

        XmlPullParser parser = xmlReader.getParser();
        // require throws XmlPullParserException unless the parser sits on an slxx start tag, which
        // onStartTag ensures.
        parser.require(XmlPullParser.START_TAG, nameSpace, "slxx");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            // Entries share the wrapper's tag name, so only nesting depth tells a record from the
            // list.
            if (tagName.equals("slxx")) {
                InvoiceApplyInfo applyInfo = parseApplyInfo(xmlReader, nameSpace);
                applyInfoList.add(applyInfo);
            } else {
                xmlReader.skip(nameSpace);
            }
        }

        return applyInfoList;
    }


    /**
     * A tag missing from the reply leaves its field at InvoiceApplyInfo's default. slsj and clsj
     * use yyyyMMddHHmmss, and slsl and clzt are read as ints.
     */
    private InvoiceApplyInfo parseApplyInfo(XmlReader xmlReader, String nameSpace) throws IOException, XmlPullParserException {
        InvoiceApplyInfo applyInfo = new InvoiceApplyInfo();

        XmlPullParser parser = xmlReader.getParser();
        parser.require(XmlPullParser.START_TAG, nameSpace, "slxx");

        while(parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("fplxdm")) {
                applyInfo.fpLxDm = xmlReader.readText();
            } else if (tagName.equals("fpzldm")) {
                applyInfo.fpZlDm = xmlReader.readText();
            } else if (tagName.equals("slxh")) {
                applyInfo.slXh = xmlReader.readText();
            } else if (tagName.equals("slsl")) {
                applyInfo.slSl = xmlReader.readInt();
            } else if (tagName.equals("slsj")) {
                applyInfo.slSj = xmlReader.readDate("yyyyMMddHHmmss");
            } else if (tagName.equals("clzt")) {
                applyInfo.clZt = xmlReader.readInt();
            } else if (tagName.equals("clxx")) {
                applyInfo.clXx = xmlReader.readText();
            } else if (tagName.equals("clsj")) {
                applyInfo.clSj = xmlReader.readDate("yyyyMMddHHmmss");
            } else if (tagName.equals("ysqbh")) {
                applyInfo.ysqBh = xmlReader.readText();
            } else if (tagName.equals("jgqrbz")) {
                // jgqrbz is read as text and mapped by parseBoolFlag, so both 1 and Y count as
                // true.
                applyInfo.jgQrBz = parseBoolFlag(xmlReader.readText());
            } else if (tagName.equals("sljgmx")) {
                // sljgmx holds its own group children, so it is parsed recursively rather than
                // read as text.
                applyInfo.slJgMx = parseMxList(xmlReader, nameSpace);
            } else {
                xmlReader.skip(nameSpace);
            }
        }

        return applyInfo;
    }


    /**
     * True for 1 and for Y in either case; anything else, null included, gives false. Example: y
     * gives true, while 0 and N give false.
     */
    private boolean parseBoolFlag(String str) {
        if ("1".equals(str)) {
            return true;
        } else if ("Y".equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }


    /**
     * Same loop shape as parseApplyList: only group children become SlJgMx entries, and an empty
     * sljgmx gives an empty list.
     */
    private List<InvoiceApplyInfo.SlJgMx> parseMxList(XmlReader xmlReader, String nameSpace) throws IOException, XmlPullParserException {
        List<InvoiceApplyInfo.SlJgMx> mxList = new ArrayList<>();
        XmlPullParser parser = xmlReader.getParser();

        parser.require(XmlPullParser.START_TAG, nameSpace, "sljgmx");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("group")) {
                InvoiceApplyInfo.SlJgMx mx = parseMx(xmlReader, nameSpace);
                mxList.add(mx);
            } else {
                xmlReader.skip(nameSpace);
            }
        }

        return mxList;
    }

    private InvoiceApplyInfo.SlJgMx parseMx(XmlReader xmlReader, String nameSpace) throws IOException, XmlPullParserException {
        InvoiceApplyInfo.SlJgMx mx = new InvoiceApplyInfo.SlJgMx();

        XmlPullParser parser = xmlReader.getParser();
        parser.require(XmlPullParser.START_TAG, nameSpace, "group");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("fpdm")) {
                mx.fpDm = xmlReader.readText();
            } else if (tagName.equals("qshm")) {
                mx.qsHm = xmlReader.readText();
            } else if (tagName.equals("zzhm")) {
                mx.zzHm = xmlReader.readText();
            } else if (tagName.equals("fs")) {
                mx.fs = xmlReader.readInt();
            } else if (tagName.equals("sfqr")) {
                // sfqr is stored in sfJr through readIntAsBool, unlike jgqrbz, which goes through
                // parseBoolFlag.
                mx.sfJr = xmlReader.readIntAsBool();
            } else {
                xmlReader.skip(nameSpace);
            }
        }

        return mx;
    }


}
