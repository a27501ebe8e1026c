/*
 * Builds the certificate query request and wraps the device's reply in a Response. buildRequest
 * takes three values from the provider's tax device info and the nsrsbh from the args.
 * parseResponse then hands the reply to the shared XmlParser, with this service as the callback
 * target.
 */
package com.bralevex.tcbox.taxdevice.request.impl;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;

/**
 * 证书获取.
 */
public class CertificateQuery extends RequestService<CertificateQuery.CertificateQueryArgs> {

    @Override
    public Response<String> buildRequest(CertificateQueryArgs args, DeviceInfoProvider provider) {
        XmlBuilder xmlBuilder = new XmlBuilder();
        // Fetched once, so sksbbh, sksbkl and zskl all come from the same TaxDiskParams instance;
        // a null result throws NullPointerException on the first field read.
        TaxDiskParams taxDiskParams = provider.getTaxDeviceInfo();
        xmlBuilder.appendTag("sksbbh", taxDiskParams.sksbbh);
        xmlBuilder.appendTag("sksbkl", taxDiskParams.sksbkl);
        xmlBuilder.appendTag("nsrsbh", args.nsrsbh);
        xmlBuilder.appendTag("zskl", taxDiskParams.zskl);
        xmlBuilder.appendParentTag("input", "");
        xmlBuilder.complete("id=\"TCZXSZJZ\"");
        return new Response<>(xmlBuilder.toString());
    }

    @Override
    public Response parseResponse(String responseXml, CertificateQueryArgs args, XmlParser xmlParser) {
        XmlParser.ParseResult parseResult = xmlParser.parse(responseXml, this);
        // This class does not override onStartTag, so whatever ends up in data must be a String or
        // null; anything else makes the cast throw ClassCastException.
        return new Response<>((String) parseResult.data, new ErrorInfo(parseResult.processCode, parseResult.errorMessage));
    }

    public static class CertificateQueryArgs implements RequestParams {

        /**
         * The constructor always overwrites this default, so a null passed in reaches the request
         * as null rather than "".
         */
        public String nsrsbh = "";

        public CertificateQueryArgs(String nsrsbh) {
            this.nsrsbh = nsrsbh;
        }
    }
}
