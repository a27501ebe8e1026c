/*
 * Builds the SQSLCX tax-rate query request and parses the reply into a list of floats.
 * buildSQSLCXXml rejects null or invalid disk parameters with code -21 before writing any XML.
 * parseSQSLCXResult runs SqslHandler on the shared reader. The handler starts data as an empty
 * list and replaces it with the result of readSqslxx when an sqslxx element appears; readSqslxx
 * reads each group through readGroupSl and drops rates equal to 0.13f.
 */
package com.bralevex.tcbox.taxdevice.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;

/**
 * 客户端与税控设备'税控服务' 交互时，有关税率查询(SQSLCX)的XML文档的构建与解析
 */
@Deprecated
public class SqslXml {

    /**
     * A shared static reader; each parse passes in a new SqslHandler.
     */
    private static final XmlReader reader = new XmlReader();

    /**
     * 构建XML文档
     *
     * @param params 税控盘参数
     * @param bspm   税号
     * @param fplxdm 票种
     * @return XML文档字符串
     */
    public static Response<String> buildSQSLCXXml(TaxDiskParams params,
                                                  String bspm,
                                                  String fplxdm) {
        // params.isValid decides what counts as valid, and the error Response carries no XML.
        if (params == null || !params.isValid())
            return new Response<String>(new ErrorInfo(-21, "无效的税控盘参数"));

        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("jqbh", "000000000000");
        builder.appendTag("nsrsbh", bspm);
        builder.appendTag("sksbbh", params.sksbbh);
        builder.appendTag("sksbkl", params.sksbkl);
        builder.appendTag("fplxdm", fplxdm);
        builder.appendParentTag("input", null);

        builder.complete("id=\"SQSLCX\"");
        return new Response<String>(builder.toString());
    }

    /**
     * 解析税率查询的返回结果
     *
     * @param xml XML 文档字符串
     * @return Response，数据为税率列表
     */
    public static Response<Float> parseSQSLCXResult(String xml) {
        // info.data holds the list set by SqslHandler. It is an empty list when the handler ran
        // but found no sqslxx element.
        XmlParser.ParseResult info = reader.parse(xml, new SqslHandler());
        return new Response(
                (List<Float>) info.data,
                new ErrorInfo(info.processCode, info.errorMessage));
    }

    /*   xml结构：
    *      <sqslxx>
    *          <group>
    *              <sl>...</sl>
    *          </group>
    *          ...
    *      </sqslxx>
    */
    private static class SqslHandler implements XmlParser.StartTagListener {
        @Override
        public boolean onStartTag(XmlReader reader, String namespaceUri, String tagName, XmlParser.ParseResult parseInfo)
                throws IOException, XmlPullParserException {
            // Starting with an empty list means data is non-null once the handler has seen any
            // start tag.
            if (parseInfo.data == null)
                parseInfo.data = new ArrayList<Float>();

            // The whole sqslxx subtree is consumed here, and its list replaces the initial empty
            // one.
            if (tagName.equals("sqslxx"))
                parseInfo.data = readSqslxx(reader, namespaceUri);
            else
                return false;
            return true;
        }
    }

    /**
     * 解析税率查询的返回结果
     *
     * @param namespaceUri  当前节点的命名空间
     * @return 税率列表
     */
    private static List<Float> readSqslxx(XmlReader reader, String namespaceUri)
            throws IOException, XmlPullParserException {
        XmlPullParser parser = reader.getParser();

        parser.require(XmlPullParser.START_TAG, namespaceUri, "sqslxx");

        List<Float> taxRates = new ArrayList<Float>();
        // Stops at sqslxx's closing tag, because each group and any other child is consumed
        // through its own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            if (parser.getName().equals("group")) {
                float taxRate = readGroupSl(reader, namespaceUri);
                // 过滤掉0.13的税率
                if(taxRate == 0.13f){
                    continue;
                }
                taxRates.add(taxRate);
            } else {
                reader.skip(namespaceUri);
            }
        }
        return taxRates;
    }
    /**
     * 读取group组中的税率
     *
     * @param namespaceUri  当前节点的命名空间
     * @return 税率值
     */
    protected static float readGroupSl(XmlReader reader, String namespaceUri)
            throws IOException, XmlPullParserException {
        XmlPullParser parser = reader.getParser();

        parser.require(XmlPullParser.START_TAG, namespaceUri, "group");
        // Stays 0 when the group has no sl child, and a later sl overwrites an earlier one. For
        // example, sl 0.06 gives 0.06f.
        float taxRate = 0;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            // The double is narrowed to float, so readSqslxx compares float against float when it
            // checks for 0.13f.
            if (name.equals("sl"))
                taxRate = (float)reader.readDoubleOfTag(namespaceUri, name);
            else
                reader.skip(namespaceUri);
        }

        return taxRate;
    }
}
