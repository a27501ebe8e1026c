/*
 * Base of every request service. A subclass turns typed parameters plus device data into an XML
 * request string, may add headers, and parses the XML reply into a Response. During parseResponse
 * the service is handed to XmlParser as a StartTagListener, so onStartTag is called back for each
 * start tag and reports whether the service consumed it. ServiceRegistry finds the parameter class
 * for Q by reflection and files the service under it.
 */
package com.bralevex.tcbox.taxdevice.protocol.api;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public abstract class RequestService<Q extends RequestService.RequestParams> implements XmlParser.StartTagListener {

    /**
     * 业务请求参数接口。根据不同的业务详情，创建不同的参数类型，该参数最终用于为{@link RequestService}提供请求参数。
     * 参数类被{@link ServiceRegistry}服务内部引用，用于与{@link RequestService}对应
     */
    public interface RequestParams {
    }

    /**
     * XmlResponseHandler starts with this code and resets to it on each read, so it stands
     * whenever no return code tag is read.
     */
    public final static int REQUEST_TIMEOUT = 537005;

    /**
     * 校验设备是否有效
     */
    protected ErrorInfo validateDeviceInfo(DeviceInfoProvider deviceInfoProvider) {
        // Device info is checked before disk info, so an invalid device yields -31 even when the
        // disk info is also invalid.
        if (!deviceInfoProvider.getTaxDeviceInfo().isValid())
            return new ErrorInfo(-31, "设备信息无效");
        if (!deviceInfoProvider.getTaxDiskInfo().isValid())
            return new ErrorInfo(-32, "税控盘信息无效");

        return ErrorInfo.OK;
    }

    // region 请求构建

    /**
     * 基于{@link DeviceInfoProvider}和请求参数构造xml格式的请求串。
     *
     * @param params 业务相关的参数
     * @param deviceInfoProvider 设备相关的参数
     */
    public abstract Response<String> buildRequest(final Q params, DeviceInfoProvider deviceInfoProvider);

    /**
     * 构造请求头
     */
    public Response<Map<String, String>> buildHeaders(final Q params, DeviceInfoProvider deviceInfoProvider) {
        // Returns null, not an empty Response, unless a subclass overrides it.
        return null;
    }

    // endregion

    // region 响应解析

    /**
     * 解析XML格式的响应串，返回结果对象。
     */
    public abstract Response parseResponse(String xmlString, final Q params, XmlParser parser);
    // endregion

    /**
     * xml结果需要处理的{@code startTag}标签，该方法用于标记此标签是否已经被处理
     *
     * @return :当前服务处理了的标签返回true，否则返回false。
     */
    @Override
    public boolean onStartTag(XmlReader reader, String nameSpace, String tag, XmlParser.ParseResult parseResult) throws IOException, XmlPullParserException {
        return false;
    }
}
