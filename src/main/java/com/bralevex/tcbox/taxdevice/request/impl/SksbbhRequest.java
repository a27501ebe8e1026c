/*
 * Sends jqbh and sksbkl under id SKSBBH and parses the reply into a TaxDeviceIds. Parsing calls
 * back onStartTag, which creates the TaxDeviceIds in the shared ParseResult on the first tag. It
 * then fills sksbbh, bspbh or qtxx from matching tags, and parseResponse returns the object with
 * the status.
 */
package com.bralevex.tcbox.taxdevice.request.impl;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.model.TaxDeviceIds;
import com.bralevex.tcbox.taxdevice.protocol.api.DeviceRequestParams;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取设备编号
 */
public final class SksbbhRequest extends RequestService<SksbbhRequest.SksbbhParams> {

    public static class SksbbhParams extends DeviceRequestParams {

        public SksbbhParams(String jqbh, String sksbkl) {
            super(jqbh, sksbkl);
        }

        public SksbbhParams() {
            // The no-argument form sends both jqbh and sksbkl as empty strings.
            super("", "");
        }
    }

    @Override
    public Response<String> buildRequest(SksbbhParams params, DeviceInfoProvider deviceInfoProvider) {
        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("jqbh", params.jqbh);
        builder.appendTag("sksbkl", params.sksbkl);
        builder.appendParentTag("input", null);
        builder.complete("id=\"SKSBBH\"");

        return new Response<>(builder.toString());
    }

    @Override
    public Response parseResponse(String xmlString, final SksbbhParams srcParams, XmlParser parser) {
        final XmlParser.ParseResult parseResult = parser.parse(xmlString, this);
        // Null when the parser reported no start tag; unlike SkpxxcxRequest, no request values are
        // copied in.
        TaxDeviceIds taxDeviceIds = (TaxDeviceIds) parseResult.data;
        return new Response<>(taxDeviceIds, new ErrorInfo(parseResult.processCode, parseResult.errorMessage));
    }

    @Override
    public boolean onStartTag(XmlReader reader, String nameSpace, String tagName, XmlParser.ParseResult parseResult)
            throws IOException, XmlPullParserException {
        // Created before the name check, so an unmatched tag still leaves an empty TaxDeviceIds
        // behind.
        if (parseResult.data == null) {
            parseResult.data = new TaxDeviceIds();
        }

        boolean valid = false;
        TaxDeviceIds taxDeviceIds = (TaxDeviceIds) parseResult.data;


        // Only these three names are consumed and return true; any other tag returns false, and a
        // repeated tag overwrites the earlier value.
        if (tagName.equals("sksbbh")) {
            taxDeviceIds.sksbbh = reader.readTextOfTag(nameSpace, tagName);
            valid = true;
        } else if (tagName.equals("bspbh")) {
            taxDeviceIds.bspbh = reader.readTextOfTag(nameSpace, tagName);
            valid = true;
        } else if (tagName.equals("qtxx")) {
            taxDeviceIds.qtxx = reader.readTextOfTag(nameSpace, tagName);
            valid = true;
        }

        return valid;
    }
}
