/*
 * Builds and parses three print exchanges: printer setup (TCDYSZ), printer query (TCDYSZCX) and
 * test page (TCDYCSY). Each builder writes its fields, adds the input parent tag and completes the
 * document with the matching id. Setup and test-page replies are parsed with a NoOpTagHandler, so
 * only the process code and error message are kept. The query reply goes through
 * DeviceInfoHandler, which fills a PrinterConfig.
 */
package com.bralevex.tcbox.taxdevice.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.model.PrinterConfig;

/**
 * 有关打印的XML文档的构建与解析
 *
 * 包括：
 *  1、修改打印机参数
 *  2、查询打印机参数
 *  3、打印测试页
 */
@Deprecated
public final class TcdyXml {

    /**
     * One reader is shared by all parse methods in this class.
     */
    private static final XmlReader reader = new XmlReader();

    /**
     * 打印机配置
     *
     * @param data 打印机配置参数
     * @return 构建的XML字符串
     */
    public static String buildTCDYSZXml(PrinterConfig data) {
        XmlBuilder builder = new XmlBuilder();
        // left and top take leftMargin and topMargin, and these are the same tags
        // DeviceInfoHandler reads back from a query reply.
        builder.appendTag("type", data.type);
        builder.appendTag("jzcs", data.jzcs);
        builder.appendTag("left", data.leftMargin);
        builder.appendTag("top", data.topMargin);
        builder.appendParentTag("input", null);

        builder.complete("id=\"TCDYSZ\"");
        return builder.toString();
    }

    /**
     * 解析打印机配置的返回结果XML文档
     *
     * @param xml XML 文档字符串
     * @return ErrorInfo 实例
     */
    public static ErrorInfo parseTCDYSZResult(String xml) {
        // No tag is read into data, so the returned ErrorInfo comes only from the parse's code and
        // message.
        XmlParser.ParseResult result = reader.parse(xml, new XmlReader.NoOpTagHandler());
        return new ErrorInfo(result.processCode, result.errorMessage);
    }

    /**
     * 打印机查询
     *
     * @param type 打印机类型
     * @return 构建的XML字符串
     */
    public static String buildTCDYSZCXXml(int type) {
        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("type", type);
        builder.appendParentTag("input", null);

        builder.complete("id=\"TCDYSZCX\"");
        return builder.toString();
    }

    /**
     * 解析打印机查询的返回结果XML文档
     *
     * @param xml XML 文档字符串
     * @return Response&lt;PrinterConfig&gt; 实例
     */
    public static Response<PrinterConfig> parseTCDYSZCXResult(String xml) {
        // DeviceInfoHandler stores a PrinterConfig in result.data, which is why the cast holds.
        XmlParser.ParseResult result = reader.parse(xml, new DeviceInfoHandler());
        return new Response<PrinterConfig>((PrinterConfig) result.data,
                new ErrorInfo(result.processCode, result.errorMessage));
    }

    /**
     * 打印测试页
     *
     * @param type 打印机配置，提供类型与边距
     * @param header 写入page节点的值
     * @param pattern 写入fpgg节点的值
     * @return 构建的XML字符串
     */
    public static String buildTCDYCSYXml(PrinterConfig type, int header, String pattern) {
        XmlBuilder builder = new XmlBuilder();
        // Here type is a PrinterConfig: its type and margins fill type, left and top, while header
        // goes into page and pattern into fpgg.
        builder.appendTag("type", type.type);
        builder.appendTag("page", header);
        builder.appendTag("fpgg", pattern);
        builder.appendTag("left", type.leftMargin);
        builder.appendTag("top", type.topMargin);
        builder.appendParentTag("input", null);

        builder.complete("id=\"TCDYCSY\"");
        return builder.toString();
    }

    /**
     * 解析打印测试页
     *
     * @param xml XML 文档字符串
     * @return ErrorInfo 实例
     */
    public static ErrorInfo parseTCDYCSYResult(String xml) {
        XmlParser.ParseResult result = reader.parse(xml, new XmlReader.NoOpTagHandler());
        return new ErrorInfo(result.processCode, result.errorMessage);
    }


    /**
     * 打印机查询XML文档的解析标签处理器
     *
     * 处理的节点：type、model、left、top、jzcs
     */
    public static class DeviceInfoHandler implements XmlParser.StartTagListener {
        public DeviceInfoHandler() {
        }

        @Override
        public boolean onStartTag(XmlReader reader,
                                  String namespaceUri, String name, XmlParser.ParseResult parseInfo)
                throws IOException, XmlPullParserException {
            // The config is created on the first start tag and then shared by later calls during
            // the same parse.
            if (parseInfo.data == null)
                parseInfo.data = new PrinterConfig();

            PrinterConfig data = (PrinterConfig) parseInfo.data;

            // type is read as an int and model as text. left, top and jzcs go through readDecimal,
            // using floatValue for the margins and intValue for jzcs.
            if (name.equals("type"))
                data.type = reader.readIntOfTag(namespaceUri, name);
            else if (name.equals("model"))
                data.model = reader.readTextOfTag(namespaceUri, name);
            else if (name.equals("left"))
                data.leftMargin = reader.readDecimal().floatValue();
            else if (name.equals("top"))
                data.topMargin = reader.readDecimal().floatValue();
            else if (name.equals("jzcs"))
                data.jzcs = reader.readDecimal().intValue();
            else
                return false;

            // Returns true only for the five handled tags; any other tag returns false above.
            return true;
        }
    }
}
