/*
 * Sends request text to a numbered device port under business id DEVICEPIPELINE and returns the
 * text of the reply's response element. buildRequest puts port and request into an input element.
 * parseResponse runs the parser with this object as callback and pairs the collected string with
 * an ErrorInfo from the parse result.
 */
package com.bralevex.tcbox.client.service;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 请求报文发往端口
 */
public class PipelineRequest extends RequestService<PipelineRequest.Params> {

    @Override
    public Response<String> buildRequest(Params args, DeviceInfoProvider info) {
        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("port", args.port);
        builder.appendTag("request", args.request, true);

        builder.appendParentTag("input", "");
        builder.complete("business", "id=\"DEVICEPIPELINE\"", null);

        return new Response<>(builder.toString());
    }

    @Override
    public Response parseResponse(String response, Params args, XmlParser parser) {
        XmlParser.ParseResult result = parser.parse(response, this);
        return new Response<>(result.data, new ErrorInfo(result.processCode, result.errorMessage));
    }

    @Override
    public boolean onStartTag(XmlReader reader, String space, String name, XmlParser.ParseResult holder) throws IOException, XmlPullParserException {
        // The data starts as an empty string on the first start tag, so a reply with elements but
        // no response element yields "" rather than null; a later response element overwrites an
        // earlier one.
        if (holder.data == null) holder.data = "";
        if (name.equals("response")) {
            holder.data = reader.readText();
            return true;
        }
        return false;
    }

    /**
     * 请求参数
     */
    public static class Params implements RequestParams {
        private String request;
        private int port;

        public Params(String request, int port) {
            this.request = request;
            this.port = port;
        }
    }
}
