/*
 * Builds the GETCAPTCHA request from a phone number and a numeric purpose, then reads the captcha
 * text back from the reply. buildRequest writes the username and type tags, wraps them in an input
 * parent and completes the document with the id attribute. parseResponse runs CaptchaHandler over
 * the reply and pairs the first captcha it found with the error code and message the handler
 * collected.
 */
package com.bralevex.tcbox.client.service.registry;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.protocol.api.XmlResponseHandler;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public final class CaptchaRequest extends RequestService<CaptchaRequest.CaptchaParams> {

    /**
     * Public int values a caller can pass as CaptchaParams.purpose, which buildRequest sends as
     * the type tag.
     */
    public static final int USE_FIND_PWD = 1;
    public static final int USE_REGISTER = 2;

    @Override
    public Response<String> buildRequest(CaptchaParams params, DeviceInfoProvider provider) {
        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("username", params.cellPhone);
        builder.appendTag("type", params.purpose);
        builder.appendParentTag("input", null);
        builder.complete("id=\"GETCAPTCHA\"");
        return new Response<>(builder.toString());
    }

    @Override
    public Response parseResponse(String response, CaptchaParams params, XmlParser parser) {
        XmlResponseHandler<List<String>, Object> handler = new XmlResponseHandler<>(new CaptchaHandler());
        List<String> list = parser.parse(response, handler, null);
        // Only the first captcha tag counts. A reply with none gives an empty string rather than
        // null, and the ErrorInfo still carries the handler's code and message.
        String captcha = list.size() > 0 ? list.get(0) : "";
        return new Response<>(captcha, new ErrorInfo(handler.errorCode, handler.errorMessage));
    }

    public static class CaptchaParams implements RequestService.RequestParams {

        public final String cellPhone; //手机号
        public final int purpose;

        public CaptchaParams(String cellPhone, int purpose) {
            this.cellPhone = cellPhone;
            this.purpose = purpose;
        }
    }


    private static final class CaptchaHandler extends XmlReader.AbstractObjectReader<List<String>, Object> {

        @Override
        public List<String> onReadStart(XmlReader reader, Object context) {
            return new ArrayList<>();
        }

        @Override
        public boolean onReadTag(XmlReader reader, String tag, List<String> list, Object context)
                throws IOException, XmlPullParserException {
            // Each captcha text is appended in document order. Any other tag returns false, so
            // this handler reports it as not read.
            if (tag.equals("captcha")) {
                list.add(reader.readText());
                return true;
            }
            return false;
        }
    }
}
