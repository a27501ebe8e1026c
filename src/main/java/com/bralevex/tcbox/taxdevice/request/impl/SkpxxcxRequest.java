/*
 * Sends jqbh and sksbkl under id SKPXXCX and parses the reply into a TaxDiskInfo. The parser calls
 * onStartTag for each start tag. The first call creates the TaxDiskInfo in the shared ParseResult,
 * and each recognised tag fills one field. parseResponse then copies jqbh from the request into
 * it, since no reply tag sets that field, and wraps it with the status.
 */
package com.bralevex.tcbox.taxdevice.request.impl;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.protocol.api.DeviceRequestParams;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 税控盘信息查询
 */
public final class SkpxxcxRequest extends RequestService<SkpxxcxRequest.SkpxxcxParams> {
    /**
     * Format for the two date tags: four-digit year, then month, day, hour, minute and second, 14
     * digits with no separators.
     */
    public static final String DATE_PATTERN = "yyyyMMddHHmmss";

    public static final class SkpxxcxParams extends DeviceRequestParams {

        public SkpxxcxParams(String jqbh, String sksbkl) {
            super(jqbh, sksbkl);
        }
    }

    @Override
    public Response<String> buildRequest(SkpxxcxParams params, DeviceInfoProvider deviceInfoProvider) {
        XmlBuilder builder = new XmlBuilder();

        builder.appendTag("jqbh", params.jqbh);
        builder.appendTag("sksbkl", params.sksbkl);
        builder.appendParentTag("input", null);
        builder.complete("id=\"SKPXXCX\"");

        return new Response<>(builder.toString());
    }

    @Override
    public Response parseResponse(String xmlString, final SkpxxcxParams srcParams, XmlParser parser) {
        // The service passes itself as listener, so parsing runs onStartTag below.
        final XmlParser.ParseResult result = parser.parse(xmlString, this);
        TaxDiskInfo taxDiskInfo = (TaxDiskInfo) result.data;
        // Data stays null only if onStartTag was never called; the Response then carries null data
        // along with the status.
        if (taxDiskInfo != null)
            taxDiskInfo.jqbh = srcParams.jqbh;

        return new Response<>(taxDiskInfo, new ErrorInfo(result.processCode, result.errorMessage));
    }

    @Override
    public boolean onStartTag(XmlReader reader, String nameSpace, String tagName, XmlParser.ParseResult parseResult)
            throws IOException, XmlPullParserException {
        // Created before the tag is checked, so any start tag, even an unrecognised one, leaves a
        // TaxDiskInfo in the result.
        if (parseResult.data == null) {
            parseResult.data = new TaxDiskInfo();
        }

        // Set only when a tag is consumed; false leaves the tag to the parser.
        boolean valid = false;

        TaxDiskInfo taxDiskInfo = (TaxDiskInfo) parseResult.data;

        if (tagName.equals("sksbbh")) {
            // A repeated tag overwrites the field, so the last occurrence wins.
            taxDiskInfo.skSbBh = reader.readTextOfTag(nameSpace, tagName);
            valid = true;
        } else if (tagName.equals("nsrsbh")) {
            taxDiskInfo.nsrSbh = reader.readTextOfTag(nameSpace, tagName);
            valid = true;
        } else if (tagName.equals("nsrmc")) {
            taxDiskInfo.nsrMc = reader.readTextOfTag(nameSpace, tagName);
            valid = true;
        } else if (tagName.equals("swjgdm")) {
            taxDiskInfo.swJgDm = reader.readTextOfTag(nameSpace, tagName);
            valid = true;
        } else if (tagName.equals("swjgmc")) {
            taxDiskInfo.swJgMc = reader.readTextOfTag(nameSpace, tagName);
            valid = true;
        } else if (tagName.equals("fplxdm")) {
            taxDiskInfo.fpLxDm = reader.readTextOfTag(nameSpace, tagName);
            valid = true;
        } else if (tagName.equals("dqsz")) {
            // Dates go through readDate with DATE_PATTERN instead of readTextOfTag; the other tags
            // are kept as text.
            taxDiskInfo.dqSz = reader.readDate(DATE_PATTERN);
            valid = true;
        } else if (tagName.equals("qysj")) {
            taxDiskInfo.qySj = reader.readDate(DATE_PATTERN);
            valid = true;
        } else if (tagName.equals("bbh")) {
            taxDiskInfo.bbh = reader.readTextOfTag(nameSpace, tagName);
            valid = true;
        } else if (tagName.equals("kpjh")) {
            taxDiskInfo.kpJh = reader.readTextOfTag(nameSpace, tagName);
            valid = true;
        } else if (tagName.equals("qylx")) {
            taxDiskInfo.qyLx = reader.readTextOfTag(nameSpace, tagName);
            valid = true;
        } else if (tagName.equals("blxx")) {
            taxDiskInfo.blXx = reader.readTextOfTag(nameSpace, tagName);
            valid = true;
        } else if (tagName.equals("qtkzxx")) {
            taxDiskInfo.qtKzXx = reader.readTextOfTag(nameSpace, tagName);
            valid = true;
        }

        return valid;
    }
}
