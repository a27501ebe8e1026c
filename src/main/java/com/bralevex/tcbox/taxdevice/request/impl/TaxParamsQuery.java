/*
 * Reads the tax disk and tax server parameters stored on the device into one DeviceConfig.
 * buildRequest sends a fixed czlx value and takes nothing from the args or the provider.
 * parseResponse runs the reply through XmlParser, which calls back into onStartTag. Each
 * recognised tag writes into either the taxDiskParams or the taxServerParams part of the
 * DeviceConfig kept in parseResult.data.
 */
package com.bralevex.tcbox.taxdevice.request.impl;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.model.DeviceConfig;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * tax device params query
 *
 */
public final class TaxParamsQuery extends RequestService<TaxParamsQuery.TaxParamsQueryArgs> {

    @Override
    public Response<String> buildRequest(TaxParamsQueryArgs taxParamsQueryArgs, DeviceInfoProvider provider) {
        XmlBuilder xmlBuilder = new XmlBuilder();
        xmlBuilder.appendTag("czlx", "1");
        xmlBuilder.appendParentTag("input", null);
        xmlBuilder.complete("id=\"TCCSCX\"");
        return new Response<>(xmlBuilder.toString());
    }

    @Override
    public Response parseResponse(String xml, TaxParamsQueryArgs taxParamsQueryArgs, XmlParser xmlParser) {
        final XmlParser.ParseResult parseResult = xmlParser.parse(xml, this);
        return new Response<>((DeviceConfig) parseResult.data, new ErrorInfo(parseResult.processCode, parseResult.errorMessage));
    }

    @Override
    public boolean onStartTag(XmlReader xmlReader, String namespace, String name,
                               XmlParser.ParseResult parseResult) throws IOException, XmlPullParserException {
        // Relies on a new DeviceConfig already holding non-null taxDiskParams and taxServerParams,
        // because the branches below write into them without checks.
        if (parseResult.data == null) {
            parseResult.data = new DeviceConfig();
        }

        DeviceConfig result = (DeviceConfig) parseResult.data;

        if (name.equals("sksbbh")) {
            result.taxDiskParams.sksbbh = xmlReader.readText();
        } else if (name.equals("sksbkl")) {
            result.taxDiskParams.sksbkl = xmlReader.readText();
        } else if (name.equals("zskl")) {
            result.taxDiskParams.zskl = xmlReader.readText();
        } else if (name.equals("sjcbdz")) {
            result.taxServerParams.sjcbdz = xmlReader.readText();
        } else if (name.equals("sjcbdk")) {
            result.taxServerParams.sjcbdk = xmlReader.readText();
        } else if (name.equals("sjcbhz")) {
            result.taxServerParams.sjcbhz = xmlReader.readText();
        } else if (name.equals("fpgg")) {
            // The fpgg value is stored twice, as fpggdm on the server params and as jpggdm on the
            // disk params, so both parts of the DeviceConfig carry it.
            result.taxServerParams.fpggdm = xmlReader.readText();
            result.taxDiskParams.jpggdm = result.taxServerParams.fpggdm;
        }
        else if (name.equals("zdcbfx")) {
            // The only tag read as an int; any name not listed returns false and leaves the
            // DeviceConfig unchanged.
            result.taxServerParams.zdcbfx = xmlReader.readInt();
        } else {
            return false;
        }
        return true;
    }

    public static class TaxParamsQueryArgs implements RequestParams {}
}
