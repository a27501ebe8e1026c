/*
 * Builds the JKSJCX monitoring-data query and maps the reply's tags onto one JkSj object. The
 * request has the same shape as InvoiceListQuery's: the fixed jqbh, taxpayer number, sksbbh,
 * sksbkl and invoice type. Parsing runs through a new XmlReader with this service as callback.
 * onStartTag then fills, tag by tag, the JkSj kept in the shared ParseResult.
 */
package com.bralevex.tcbox.taxdevice.invoicequery;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxation.model.JkSj;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 监控数据查询
 */
public final class JkSjQuery extends RequestService<JkSjQuery.JkSjParam> {
    public static class JkSjParam implements RequestParams {

        final String invoiceType;

        public JkSjParam(String invoiceType) {
            this.invoiceType = invoiceType;
        }
    }

    @Override
    public Response<String> buildRequest(JkSjParam params,
                                                 DeviceInfoProvider provider) {
        // 税控信息
        TaxDiskParams taxDeviceInfo = provider.getTaxDeviceInfo();
        // 用户信息
        TaxDiskInfo taxDiskInfo = provider.getTaxDiskInfo();

        //产生发票查询请求数据
        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("jqbh", "000000000000");
        builder.appendTag("nsrsbh", taxDiskInfo.nsrSbh);
        builder.appendTag("sksbbh", taxDeviceInfo.sksbbh);
        builder.appendTag("sksbkl", taxDeviceInfo.sksbkl);
        builder.appendTag("fplxdm", params.invoiceType);
        builder.appendParentTag("input", null);

        builder.complete("id=\"JKSJCX\"");

        return new Response<>(builder.toString());
    }

    @Override
    public Response parseResponse(String response, JkSjParam params,
                                  XmlParser xmlParser) {
        XmlReader xmlReader = new XmlReader();
        XmlParser.ParseResult pr = xmlReader.parse(response, this);

        return new Response<JkSj>((JkSj) pr.data, new ErrorInfo(
                pr.processCode, pr.errorMessage));
    }


    @Override
    public boolean onStartTag(XmlReader xmlReader, String namespace,
                              String tagName, XmlParser.ParseResult result) throws IOException, XmlPullParserException {
        // JkSj is created on the first callback, whatever the tag, so the result is non-null once
        // onStartTag runs. Tags absent from the reply leave their fields at JkSj's defaults.
        if (result.data == null) {
            result.data = new JkSj();
        }

        JkSj jkSj = (JkSj) result.data;
        if (tagName.equals("fplxdm")) {
            jkSj.fplxdm = xmlReader.readTextOfTag(namespace,
                    tagName);
            return true;
        } else if (tagName.equals("kpjzsj")) {
            // kpjzsj, bsqsrq, bszzrq and zxbsrq all use yyyyMMdd, while scjzrq further down is
            // kept as raw text.
            jkSj.kpjzsj = xmlReader.readDateOfTag(namespace, tagName, "yyyyMMdd");
            return true;
        } else if (tagName.equals("bsqsrq")) {
            jkSj.bsqsrq = xmlReader.readDateOfTag(namespace, tagName, "yyyyMMdd");
            return true;
        } else if (tagName.equals("bszzrq")) {
            jkSj.bszzrq = xmlReader.readDateOfTag(namespace, tagName, "yyyyMMdd");
            return true;
        } else if (tagName.equals("dzkpxe")) {
            // dzkpxe and lxzsljje are read as BigDecimal, and syrl and lxkpsc as ints.
            jkSj.dzkpxe = xmlReader
                    .readBigDecimalOfTag(namespace, tagName);
            return true;
        } else if (tagName.equals("zxbsrq")) {
            jkSj.zxbsrq = xmlReader.readDateOfTag(namespace, tagName, "yyyyMMdd");
            return true;
        } else if (tagName.equals("syrl")) {
            jkSj.syrl = xmlReader.readIntOfTag(namespace, tagName);
            return true;
        }  else if (tagName.equals("scjzrq")) {
            jkSj.scjzrq = xmlReader.readTextOfTag(namespace, tagName);
            return true;
        }  else if (tagName.equals("lxkpsc")) {
            jkSj.lxkpsc = xmlReader.readIntOfTag(namespace, tagName);
            return true;
        } else if (tagName.equals("lxzsljje")) {
            jkSj.lxzsljje = xmlReader
                    .readBigDecimalOfTag(namespace, tagName);
            return true;
        } else if (tagName.equals("lxkzxx")) {
            jkSj.lxkzxx = xmlReader.readTextOfTag(namespace, tagName);
            return true;
        } else if (tagName.equals("zdyxx")) {
            jkSj.zdyxx = xmlReader.readTextOfTag(namespace, tagName);
            return true;
        }

        // Every other tag returns false without reading anything.
        return false;
    }
}
