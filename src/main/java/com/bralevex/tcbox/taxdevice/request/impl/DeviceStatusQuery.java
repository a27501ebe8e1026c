/*
 * Queries the device's network status. buildRequest sends only the device id from the provider,
 * and parseResponse runs the reply through XmlParser, which calls back into onStartTag. onStartTag
 * fills a single NetworkStatus held in parseResult.data across calls, so every recognised tag of
 * one reply accumulates into the object that parseResponse returns.
 */
package com.bralevex.tcbox.taxdevice.request.impl;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.model.NetworkStatus;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 设备状态查询.
 */
public class DeviceStatusQuery extends RequestService<DeviceStatusQuery.DeviceStatusArgs> {

    @Override
    public Response<String> buildRequest(DeviceStatusArgs args, DeviceInfoProvider provider) {
        XmlBuilder xmlBuilder = new XmlBuilder();
        xmlBuilder.appendTag("jsbh", provider.getDeviceInfo().id);
        xmlBuilder.appendParentTag("input", "");
        xmlBuilder.complete("id=\"TCSBWLZT\"");
        return new Response<>(xmlBuilder.toString());
    }

    @Override
    public Response parseResponse(String responseXml, DeviceStatusArgs args, XmlParser xmlParser) {
        XmlParser.ParseResult parseResult = xmlParser.parse(responseXml, this);
        return new Response<>((NetworkStatus) parseResult.data, new ErrorInfo(parseResult.processCode, parseResult.errorMessage));
    }

    @Override
    public boolean onStartTag(XmlReader xmlReader, String namespace, String name,
                               XmlParser.ParseResult parseResult) throws IOException, XmlPullParserException {

        // Created lazily before the name check, so data is non-null after any callback, even for
        // an unrecognised tag; if no callback runs, data stays null and the Response carries null.
        if (parseResult.data == null) {
            parseResult.data = new NetworkStatus();
        }
        NetworkStatus networkStatus = (NetworkStatus) parseResult.data;
        // The three address fields use readText and the four status fields use readInt; returns
        // true only for these seven names and false for any other.
        if (name.equals("mac")) {
            networkStatus.setMac(xmlReader.readText());
        } else if (name.equals("wlanip")) {
            networkStatus.setWlanip(xmlReader.readText());
        } else if (name.equals("wlanzt")) {
            networkStatus.setWlanzt(xmlReader.readInt());
        } else if (name.equals("ethnip")) {
            networkStatus.setEthnip(xmlReader.readText());
        } else if (name.equals("ethnzt")) {
            networkStatus.setEthnzt(xmlReader.readInt());
        } else if (name.equals("ptljzt")) {
            networkStatus.setPtljzt(xmlReader.readInt());
        } else if (name.equals("mqttljzt")) {
            networkStatus.setMqttljzt(xmlReader.readInt());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Carries no values; it exists only to fill the RequestService type parameter.
     */
    public static class DeviceStatusArgs implements RequestParams {
    }
}
