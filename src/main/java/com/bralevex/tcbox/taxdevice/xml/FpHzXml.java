/*
 * Builds the TCFPHZXX request XML for an invoice summary query and parses the reply into an
 * InvoiceStatistics. buildTCFPHZXXXml writes the request fields, then the input parent tag, then
 * completes the document with the TCFPHZXX id. parseTCFPHZXXResult hands the reply to the shared
 * static reader with a new FpHzHandler. The handler fills scalar fields directly and passes the
 * five list elements to readFpHzXxList, which calls readFpHz once for each group child. The
 * parse's process code and error message become the ErrorInfo of the returned Response.
 */
package com.bralevex.tcbox.taxdevice.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxation.model.InvoiceStatistics;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;

/**
 * 客户端与税控设备'税控服务'交互时，开票历史汇总表查询的XML文档的构建与解析
 */
@Deprecated
public class FpHzXml {

    /**
     * One reader is shared by every parse call of this class, and each call supplies its own
     * handler instance.
     */
    private static final XmlReader reader = new XmlReader();

    /**
     * 构建开票历史汇总表查询XML文档
     *
     * @param year 统计年度
     * @param month 所属月份
     * @return 构建的XML字符串
     */
    public static String buildTCFPHZXXXml(TaxDiskParams params, String bspm, String fplxdm, int year, int month) {
        // nsrsbh takes bspm, jqbh takes a fixed constant, and year and month are written as
        // integers under tjnd and ssyf.
        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("jqbh", "000000000000");
        builder.appendTag("nsrsbh", bspm);
        builder.appendTag("sksbbh", params.sksbbh);
        builder.appendTag("sksbkl", params.sksbkl);
        builder.appendTag("fplxdm", fplxdm);
        builder.appendTag("tjnd", year);
        builder.appendTag("ssyf", month);
        builder.appendParentTag("input", null);

        builder.complete("id=\"TCFPHZXX\"");
        return builder.toString();
    }

    public static Response<InvoiceStatistics> parseTCFPHZXXResult(String xml) {
        // A new FpHzHandler is used for each call, so no statistics carry over between parses. The
        // cast below holds because FpHzHandler stores an InvoiceStatistics in result.data.
        XmlParser.ParseResult result = reader.parse(xml, new FpHzHandler());
        return new Response<InvoiceStatistics>((InvoiceStatistics) result.data,
                new ErrorInfo(result.processCode, result.errorMessage));
    }

    /**
     * Start-tag listener that maps each recognized reply element to one InvoiceStatistics field.
     * The xxzf, xxzs, xxff, xxfs and sjxs elements are handed to readFpHzXxList, each with its own
     * tag name as nodeTag.
     */
    public static class FpHzHandler implements XmlParser.StartTagListener {
        public FpHzHandler() {
        }

        @Override
        public boolean onStartTag(XmlReader reader, String namespaceUri, String tagName, XmlParser.ParseResult parseInfo) throws IOException, XmlPullParserException {
            // The model is created on the first start tag passed in, so every later call during
            // the same parse fills the same instance.
            if (parseInfo.data == null)
                parseInfo.data = new InvoiceStatistics();

            InvoiceStatistics model = (InvoiceStatistics)parseInfo.data;
            // Each read consumes the whole element. Tags from qckcfs through kffpfs are read as
            // ints, and the lj and sjxs tags are read as doubles.
            if (tagName.equals("zbrq"))
                model.zbrq = reader.readTextOfTag(namespaceUri, tagName);

            else if (tagName.equals("ssyf"))
                model.ssyf = reader.readTextOfTag(namespaceUri, tagName);

            else if (tagName.equals("xhdwsbh"))
                model.xhdwsbh = reader.readTextOfTag(namespaceUri, tagName);

            else if (tagName.equals("xhdwmc"))
                model.xhdwmc = reader.readTextOfTag(namespaceUri, tagName);

            else if (tagName.equals("xhdwdzdh"))
                model.xhdwdzdh = reader.readTextOfTag(namespaceUri, tagName);

            else if (tagName.equals("fplxdm"))
                model.fplxdm = reader.readTextOfTag(namespaceUri, tagName);

            else if (tagName.equals("qckcfs"))
                model.qckcfs = reader.readIntOfTag(namespaceUri, tagName);

            else if (tagName.equals("lgfpfs"))
                model.lgfpfs = reader.readIntOfTag(namespaceUri, tagName);

            else if (tagName.equals("thfpfs"))
                model.thfpfs = reader.readIntOfTag(namespaceUri, tagName);

            else if (tagName.equals("zsfpfs"))
                model.zsfpfs = reader.readIntOfTag(namespaceUri, tagName);

            else if (tagName.equals("zffpfs"))
                model.zffpfs = reader.readIntOfTag(namespaceUri, tagName);

            else if (tagName.equals("fsfpfs"))
                model.fsfpfs = reader.readIntOfTag(namespaceUri, tagName);

            else if (tagName.equals("fffpfs"))
                model.fffpfs = reader.readIntOfTag(namespaceUri, tagName);

            else if (tagName.equals("qmkcfs"))
                model.qmkcfs = reader.readIntOfTag(namespaceUri, tagName);

            else if (tagName.equals("kffpfs"))
                model.kffpfs = reader.readIntOfTag(namespaceUri, tagName);

            else if (tagName.equals("zsfpljje"))
                model.zsfpljje = reader.readDoubleOfTag(namespaceUri, tagName);

            else if (tagName.equals("zsfpljse"))
                model.zsfpljse = reader.readDoubleOfTag(namespaceUri, tagName);

            else if (tagName.equals("zffpljje"))
                model.zffpljje = reader.readDoubleOfTag(namespaceUri, tagName);

            else if (tagName.equals("zffpljse"))
                model.zffpljse = reader.readDoubleOfTag(namespaceUri, tagName);

            else if (tagName.equals("fsfpljje"))
                model.fsfpljje = reader.readDoubleOfTag(namespaceUri, tagName);

            else if (tagName.equals("fsfpljse"))
                model.fsfpljse = reader.readDoubleOfTag(namespaceUri, tagName);

            else if (tagName.equals("fffpljje"))
                model.fffpljje = reader.readDoubleOfTag(namespaceUri, tagName);

            else if (tagName.equals("fffpljse"))
                model.fffpljse = reader.readDoubleOfTag(namespaceUri, tagName);

            else if (tagName.equals("sjxsje"))
                model.sjxsje = reader.readDoubleOfTag(namespaceUri, tagName);

            else if (tagName.equals("sjxsse"))
                model.sjxsse = reader.readDoubleOfTag(namespaceUri, tagName);

            else if (tagName.equals("xxzf"))
                model.xxzf = readFpHzXxList(reader, namespaceUri, "xxzf");

            else if (tagName.equals("xxzs"))
                model.xxzs = readFpHzXxList(reader, namespaceUri, "xxzs");

            else if (tagName.equals("xxff"))
                model.xxff = readFpHzXxList(reader, namespaceUri, "xxff");

            else if (tagName.equals("xxfs"))
                model.xxfs = readFpHzXxList(reader, namespaceUri, "xxfs");

            else if (tagName.equals("sjxs"))
                model.sjxs = readFpHzXxList(reader, namespaceUri, "sjxs");

            else
                return false;
            // Returns true only after a recognized tag has been read; any other tag returns false
            // above without being consumed.
            return true;
        }
    }

    /**
     * 明细列表
     *
     * @param namespaceUri  当前节点的命名空间
     * @return 发票汇总信息列表
     */
    public static List<InvoiceStatistics.TaxRateSummary> readFpHzXxList(XmlReader reader,
                                                                        String namespaceUri,  String nodeTag)
            throws IOException, XmlPullParserException {

        List<InvoiceStatistics.TaxRateSummary> fpHzList = new ArrayList<InvoiceStatistics.TaxRateSummary>();
        XmlPullParser parser = reader.getParser();

        // Requires the parser to be on the opening nodeTag, otherwise require throws
        // XmlPullParserException. The loop then stops at the first END_TAG at this depth, which is
        // nodeTag's close, because readFpHz and skip each consume a child through its own end tag.
        parser.require(XmlPullParser.START_TAG, namespaceUri, nodeTag);
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and whitespace events between children are ignored.
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            if (parser.getName().equals("group")) {
                fpHzList.add(readFpHz(reader, namespaceUri));
            } else {
                // Any child other than group is skipped whole, so its inner end tag cannot stop
                // the loop early.
                reader.skip(namespaceUri);
            }
        }

        // Returns an empty list, never null, when the element has no group children.
        return fpHzList;
    }

    /**
     * 读取group组中的发票信息
     *
     * @param namespaceUri  当前节点的命名空间
     * @return 发票信息类
     */
    public static InvoiceStatistics.TaxRateSummary readFpHz(XmlReader reader, String namespaceUri)
            throws IOException, XmlPullParserException {

        // Fields with no matching child element keep their default values.
        InvoiceStatistics.TaxRateSummary info = new InvoiceStatistics.TaxRateSummary();
        XmlPullParser parser = reader.getParser();

        parser.require(XmlPullParser.START_TAG, namespaceUri, "group");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            // Works the same way as readFpHzXxList. sl, hjje and hjse are read as doubles,
            // anything else is skipped, and the loop ends at the group's closing tag.
            if (name.equals("sl"))
                info.sl = reader.readDoubleOfTag(namespaceUri, name);
            else if (name.equals("hjje"))
                info.hjje = reader.readDoubleOfTag(namespaceUri, name);
            else if (name.equals("hjse"))
                info.hjse = reader.readDoubleOfTag(namespaceUri, name);
            else
                reader.skip(namespaceUri);
        }
        return info;
    }
}
