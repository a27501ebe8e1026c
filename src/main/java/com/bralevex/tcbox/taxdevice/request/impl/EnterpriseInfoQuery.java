/*
 * Reads the enterprise's address, phone and bank details from the device. buildRequest sends only
 * sksbbh from the provider's tax device info. parseResponse passes the reply through XmlParser,
 * whose callbacks to onStartTag fill one EnterpriseInfo kept in parseResult.data.
 * EnterpriseInfoSetting writes the same five tag names from an EnterpriseInfo, so a result read
 * here can be passed back to it.
 */
package com.bralevex.tcbox.taxdevice.request.impl;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 企业信息查询
 *
 */
public final class EnterpriseInfoQuery extends RequestService<EnterpriseInfoQuery.EnterpriseInfoQueryArgs> {

    @Override
    public Response<String> buildRequest(EnterpriseInfoQueryArgs enterpriseInfoQueryArgs, DeviceInfoProvider provider) {

        XmlBuilder xmlBuilder = new XmlBuilder();
        xmlBuilder.appendTag("sksbbh", provider.getTaxDeviceInfo().sksbbh);
        xmlBuilder.appendParentTag("input", null);
        xmlBuilder.complete("id=\"TCQYXXCX\"");
        return new Response<>(xmlBuilder.toString());
    }

    @Override
    public Response parseResponse(String xml, EnterpriseInfoQueryArgs enterpriseInfoQueryArgs, XmlParser xmlParser) {
        XmlParser.ParseResult parseResult = xmlParser.parse(xml, this);
        return new Response<>((EnterpriseInfo) parseResult.data, new ErrorInfo(parseResult.processCode, parseResult.errorMessage));
    }

    @Override
    public boolean onStartTag(XmlReader xmlReader, String namespace, String name,
                               XmlParser.ParseResult parseResult) throws IOException, XmlPullParserException {

        // Lazy creation before the name check means any start tag, recognised or not, leaves a
        // non-null EnterpriseInfo; a reply that triggers no callbacks yields null data.
        if (parseResult.data == null) {
            parseResult.data = new EnterpriseInfo();
        }

        EnterpriseInfo result = (EnterpriseInfo) parseResult.data;

        // Unlike DeviceStatusQuery, each read uses readTextOfTag with the current namespace and
        // name; returns true for the five listed tags and false for any other.
        if (name.equals("dz")) {
            result.address = xmlReader.readTextOfTag(namespace, name);
        } else if (name.equals("dh")) {
            result.telNumber = xmlReader.readTextOfTag(namespace, name);
        } else if (name.equals("yh")) {
            result.bankName = xmlReader.readTextOfTag(namespace, name);
        } else if (name.equals("zh")) {
            result.bankAccount = xmlReader.readTextOfTag(namespace, name);
        } else if (name.equals("xhdwsjh")) {
            result.mobilePhone = xmlReader.readTextOfTag(namespace, name);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Empty args type; the query needs nothing beyond what the provider supplies.
     */
    public static class  EnterpriseInfoQueryArgs implements RequestParams {
    }
}
