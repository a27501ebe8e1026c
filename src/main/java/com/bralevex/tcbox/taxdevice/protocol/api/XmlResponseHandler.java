/*
 * Wraps another ReadCallback and passes each event on to it, while recording the common status
 * fields of a reply: the return code, the return message and the business id. The delegate gets
 * first refusal on every tag, and only the tags it declines are matched against the status tag
 * names. getError then turns the recorded code and message into an ErrorInfo.
 */
package com.bralevex.tcbox.taxdevice.protocol.api;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlResponseHandler<T, P> implements XmlParser.ReadCallback<T, P> {

    // 默认的命名空间为空字符串
    protected String nameSpace = "";
    protected String tagName = "";

    /**
     * Starts as the timeout code and is reset to it by onReadStart, so it stays there unless a
     * return code tag is read.
     */
    public int errorCode = RequestService.REQUEST_TIMEOUT;
    public String errorMessage = "";
    public String business = "";

    // 委托该类进行实际的读操作。
    private final XmlParser.ReadCallback<T, P> delegate;

    public XmlResponseHandler(XmlParser.ReadCallback<T, P> delegate) {
        this.delegate = delegate;
    }

    public ErrorInfo getError() {
        return new ErrorInfo(errorCode, errorMessage);
    }

    public void setTag(String nameSpace, String tagName) {
        this.nameSpace = nameSpace;
        this.tagName = tagName;
    }

    @Override
    public String getNameSpace() {
        return nameSpace;
    }

    @Override
    public String getTagName() {
        return tagName;
    }

    @Override
    public T onReadStart(XmlReader reader, P param) {
        // Reset before delegating, so a reply with no return code tag reports a timeout with this
        // message.
        errorCode = RequestService.REQUEST_TIMEOUT;
        errorMessage = "通信超时，请检查网络";
        return delegate.onReadStart(reader, param);
    }

    @Override
    public T onReadEnded(XmlReader reader, T result, P param) {
        return delegate.onReadEnded(reader, result, param);
    }

    @Override
    public T onReadError(XmlReader reader, T target, P param) {
        // A read failure overwrites any code already read with this fixed code.
        errorCode = 1349671020;
        errorMessage = "解析出错";
        return delegate.onReadError(reader, target, param);
    }

    @Override
    public boolean onReadTag(XmlReader reader, String tagName, T dest, P param) throws IOException, XmlPullParserException {
        final String nameSpace = this.nameSpace;

        // Tags the delegate consumed do not update the status fields.
        if (delegate.onReadTag(reader, tagName, dest, param))
            return true;

        boolean result = true;
        if (isBusinessTag(tagName)) {
            XmlPullParser parser = reader.getParser();
            // The id attribute is read only when the tag has attributes; otherwise business keeps
            // its last value.
            if (parser.getAttributeCount() > 0)
                business = parser.getAttributeValue(nameSpace, "id");
        } else if (isReturnCodeTag(tagName)) {
            errorCode = reader.readInt();
        } else if (isReturnMessageTag(tagName)) {
            errorMessage = reader.readText();
        } else {
            // body、output标签视为已处理
            result = isBodyTag(tagName);
        }

        // True for the three status tags and for body or output; false for any other tag, which
        // marks it unhandled.
        return result;
    }

    private boolean isBodyTag(String tagName) {
        return tagName.equals("body") || tagName.equals("output");
    }

    private boolean isBusinessTag(String tagName) {
        return tagName.equals("business");
    }

    private boolean isReturnCodeTag(String tagName) {
        // Names are matched case-sensitively, so both spellings are listed.
        return tagName.equals("returncode") || tagName.equals("returnCode");
    }

    private boolean isReturnMessageTag(String tagName) {
        return tagName.equals("returnmsg") || tagName.equals("returnMessage");
    }
}
