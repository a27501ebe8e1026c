/*
 * Declares the XML parsing contract used by the request classes. The deprecated parse overloads
 * drive a StartTagListener and fill a ParseResult. The generic overloads hand control to a
 * ReadCallback, whose start, tag, end and error hooks build a result of type T from a caller
 * parameter P. Input can be a stream or a string.
 */
package com.bralevex.tcbox.taxdevice.xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Xml 解析接口
 */

public interface XmlParser {
    /**
     * 由外部控制读取过程
     */
    @Deprecated
    public ParseResult parse(InputStream inputStream, StartTagListener startTagListener);
    @Deprecated
    public ParseResult parse(String text, StartTagListener startTagListener);
    /**
     * 自定义读取
     */
    public <T,P> T parse(InputStream inputStream, ReadCallback<T,P> callback, P param);
    /**
     * In the generic form, the callback's getNameSpace and getTagName pick the root element to
     * match, and its hooks produce the returned T.
     */
    public <T,P> T parse(String text, ReadCallback<T,P> callback, P param);

    /** 读取处理回调接口 */
    public interface ReadCallback<T,P> {
        /**命名空间*/
        public String getNameSpace();

        /**用于匹配的根节点*/
        public String getTagName();

        /**开始读取时调用*/
        public T onReadStart(XmlReader xmlReader, P param);

        /** 正常结束时调用 */
        public T onReadEnded(XmlReader xmlReader, T result, P param);

        /** 读取过程错误时调用 */
        public T onReadError(XmlReader xmlReader, T result, P param);

        /** 读取子标记 */
        public boolean onReadTag(XmlReader xmlReader, String nameSpace, T result, P param)
                throws IOException, XmlPullParserException;
    }

    /**
     * 由外部控制读取过程
     */
    @Deprecated
    public interface StartTagListener {
        /**
         * Implementations store what they read in result.data. InvoiceQueryXml's handler returns
         * true only after consuming fpdxx itself.
         */
        public boolean onStartTag(XmlReader xmlReader, String namespace, String tagName, ParseResult result)
                throws IOException, XmlPullParserException;
    }

    /**
     * The request classes copy processCode and errorMessage into their own results. data is an
     * untyped Object that callers must cast.
     */
    public static class ParseResult {
        public String business;  // 业务类型
        public int processCode;  // 处理码
        public String processText;  // 处理描述
        public String codeText;  // 处理码文本
        public String errorMessage;  // 错误信息
        public Object data;  // 解析结果
    }

    /**
     * Fixed error codes, one for parse failure and one for time-out.
     */
    public final static int ERROR_PARSE = 0x5072586C;
    public final static int ERROR_TIME_OUT = 0x000831AD;
}
