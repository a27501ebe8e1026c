/*
 * Queries authorisation information for the device. buildRequest sends the device id from the
 * provider and sqlx from the args. parseResponse runs the reply through XmlParser, and onStartTag,
 * called back for each tag, fills one SqInfo held in parseResult.data. That SqInfo becomes the
 * Response payload, paired with the process code and error message.
 */
package com.bralevex.tcbox.taxdevice.request.impl;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.model.SqInfo;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 授权信息查询
 *
 */
public final class SqInfoQuery extends RequestService<SqInfoQuery.SqInfoQueryArgs> {

    @Override
    public Response<String> buildRequest(SqInfoQueryArgs sqInfoQueryArgs, DeviceInfoProvider provider) {

        XmlBuilder xmlBuilder = new XmlBuilder();
        xmlBuilder.appendTag("jsbh",  provider.getDeviceInfo().id);
        xmlBuilder.appendTag("sqlx",  sqInfoQueryArgs.sqlx);
        xmlBuilder.appendParentTag("input", null);
        xmlBuilder.complete("id=\"TCCXSQ\"");
        return new Response<>(xmlBuilder.toString());
    }

    @Override
    public Response parseResponse(String responseXml, SqInfoQueryArgs sqInfoQueryArgs, XmlParser xmlParser) {

        XmlParser.ParseResult parseResult = xmlParser.parse(responseXml, this);
        // Built whatever the outcome, so the Response returned here carries an ErrorInfo even when
        // data is null.
        ErrorInfo errorInfo = new ErrorInfo(parseResult.processCode, parseResult.errorMessage);
        return new Response<>((SqInfo) parseResult.data, errorInfo);
    }

    @Override
    public boolean onStartTag(XmlReader xmlReader, String namespace, String name,
                               XmlParser.ParseResult parseResult) throws IOException, XmlPullParserException {

        // Created before the tag name is checked, so any callback leaves data non-null; with no
        // callbacks the Response carries null data.
        if (parseResult.data == null) {
            parseResult.data = new SqInfo();
        }

        SqInfo sqInfo = (SqInfo) parseResult.data;

        // Field names do not follow tag names: productname is stored in hostname, hostname in
        // jsbh, and sn in wkmac. sqmzt is read as an int and the rest as text; any other name
        // returns false.
        if (name.equals("sqmzt")) {
            sqInfo.sqmzt = xmlReader.readIntOfTag(namespace, name);
        } else if (name.equals("productname")) {
            sqInfo.hostname = xmlReader.readTextOfTag(namespace, name);
        } else if (name.equals("hostname")) {
            sqInfo.jsbh = xmlReader.readTextOfTag(namespace, name);
        } else if (name.equals("sn")) {
            sqInfo.wkmac = xmlReader.readTextOfTag(namespace, name);
        } else if (name.equals("uuid")) {
            sqInfo.uuid = xmlReader.readTextOfTag(namespace, name);
        } else if (name.equals("licdate")) {
            sqInfo.licdate = xmlReader.readTextOfTag(namespace, name);
        } else {
            return false;
        }
        return true;
    }

    public static class SqInfoQueryArgs implements RequestParams {

        /**
         * Sent unchanged as the sqlx tag; SqInfoSetting takes the same int.
         */
        public final int sqlx;

        public SqInfoQueryArgs(int sqlx) {
            this.sqlx = sqlx;
        }
    }
}
