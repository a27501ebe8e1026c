/*
 * Looks up merchants by nsrsbh value or by merchant id and returns a list of MerchantInfo.
 * buildRequest picks the type tag from whether nsrSbh is filled and sends both identifier tags
 * every time. parseResponse runs MerchantListHandler, which on each list element calls
 * readObjectList with a MerchantInfoHandler bound to group elements, so each group becomes one
 * MerchantInfo. The list is returned together with the handler's error code and message.
 */
package com.bralevex.tcbox.client.service.registry;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.model.MerchantInfo;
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

public final class MerchantSearchRequest extends RequestService<MerchantSearchRequest.MerchantSearchParams> {

    @Override
    public Response<String> buildRequest(MerchantSearchParams params, DeviceInfoProvider provider) {

        XmlBuilder builder = new XmlBuilder();
        // type is 0 when nsrSbh is non-null and non-empty, and 1 otherwise. searchNsrSbh("A1")
        // gives type 0 with an empty merchantid; searchMerchantId("M7") gives an empty nsrsbh and
        // so type 1. If both are filled, type 0 wins.
        builder.appendTag("type", params.nsrSbh != null && !params.nsrSbh.isEmpty() ? 0 : 1);
        // Both identifier tags are appended in either mode; when params come from the factory
        // methods, the unused one is an empty string.
        builder.appendTag("nsrsbh", params.nsrSbh);
        builder.appendTag("merchantid", params.merchantId);

        builder.appendParentTag("input", null);
        builder.complete("id=\"MERCHANTSEARCH\"");

        return new Response<>(builder.toString());
    }

    @Override
    public Response parseResponse(String response, MerchantSearchParams params, XmlParser parser) {

        XmlResponseHandler<List<MerchantInfo>, Object> handler = new XmlResponseHandler<>(new MerchantListHandler());
        // The list is whatever parser.parse returns for this handler, and the handler's error code
        // and message are read only after parsing has finished.
        List<MerchantInfo> ls = parser.parse(response, handler, null);

        return new Response<>(ls, new ErrorInfo(handler.errorCode, handler.errorMessage));

    }

    public static class MerchantSearchParams implements RequestService.RequestParams {

        public final String nsrSbh; //纳税人识别号
        public final String merchantId; //商户号

        public MerchantSearchParams(String nsrSbh, String merchantId) {
            this.nsrSbh = nsrSbh;
            this.merchantId = merchantId;
        }

        /**
         * Searches by nsrSbh alone. merchantId is set to the empty string, so buildRequest picks
         * type 0 when nsrSbh is non-empty.
         */
        public static MerchantSearchParams searchNsrSbh(String nsrSbh) {
            return new MerchantSearchParams(nsrSbh, "");
        }

        /**
         * Searches by merchant id alone. nsrSbh is empty, which makes the type tag 1.
         */
        public static MerchantSearchParams searchMerchantId(String merchantId) {
            return new MerchantSearchParams("", merchantId);
        }
    }


    private static final class MerchantListHandler extends XmlReader.AbstractObjectReader<List<MerchantInfo>, Object> {

        @Override
        public List<MerchantInfo> onReadStart(XmlReader reader, Object context) {
            return new ArrayList<>();
        }

        @Override
        public boolean onReadTag(XmlReader reader, String tag, List<MerchantInfo> list, Object context)
                throws IOException, XmlPullParserException {

            // The outer handler's namespace is passed to the inner handler so that group elements
            // are matched in the same namespace.
            final String namespace = getNameSpace();

            if (tag.equals("list")) {

                // readObjectList gets the list tag and a handler set to group. A null result is
                // ignored, and several list elements all add to the same result list.
                List<MerchantInfo> ls = reader.readObjectList(tag, new MerchantInfoHandler(namespace, "group"), context);
                if (ls != null) {
                    list.addAll(ls);
                }

                return true;
            } else {
                return false;
            }
        }
    }

    private static final class MerchantInfoHandler extends XmlReader.AbstractObjectReader<MerchantInfo, Object> {

        /**
         * setTag records the namespace and element name this handler reads; MerchantListHandler
         * passes group.
         */
        public MerchantInfoHandler(String namespace, String tag) {
            setTag(namespace, tag);
        }

        @Override
        public MerchantInfo onReadStart(XmlReader reader, Object context) {
            // A fresh MerchantInfo is started for each group element.
            return new MerchantInfo();
        }

        @Override
        public boolean onReadTag(XmlReader reader, String tag, MerchantInfo object, Object context)
                throws IOException, XmlPullParserException {
            // Each known child tag fills one field of the MerchantInfo. All are read as text
            // except isprivate, which goes through readTextAsBool.
            if (tag.equals("nsrsbh")) {
                object.nsrSbh = reader.readText();
            } else if (tag.equals("merchantid")) {
                object.merchantId = reader.readText();
            } else if (tag.equals("email")) {
                object.email = reader.readText();
            } else if (tag.equals("yyzzmc")) {
                object.yyZzMc = reader.readText();
            } else if (tag.equals("shbm")) {
                object.shBm = reader.readText();
            } else if (tag.equals("zfblm")) {
                object.zfbLm = reader.readText();
            } else if (tag.equals("wxlm")) {
                object.wxLm = reader.readText();
            } else if (tag.equals("address")) {
                object.address = reader.readText();
            } else if (tag.equals("yyzzhm")) {
                object.yyZzHm = reader.readText();
            } else if (tag.equals("fr")) {
                object.fr = reader.readText();
            } else if (tag.equals("frzjh")) {
                object.frZjh = reader.readText();
            } else if (tag.equals("fzr")) {
                object.fzr = reader.readText();
            } else if (tag.equals("fzrsjh")) {
                object.fzrSjh = reader.readText();
            } else if (tag.equals("khhbh")) {
                object.khhBh = reader.readText();
            } else if (tag.equals("khhprov")) {
                object.khhProv = reader.readText();
            } else if (tag.equals("khhcity")) {
                object.khhCity = reader.readText();
            } else if (tag.equals("isprivate")) {
                object.isPrivate = reader.readTextAsBool();
            } else if (tag.equals("khrxm")) {
                object.khrXm = reader.readText();
            } else if (tag.equals("khrsfz")) {
                object.khrSfz = reader.readText();
            } else if (tag.equals("yhkh")) {
                object.yhkh = reader.readText();
            } else if (tag.equals("frsfzzpzm")) {
                object.frSfzZpZm = reader.readText();
            } else if (tag.equals("frsfzzpfm")) {
                object.frSfzZpFm = reader.readText();
            } else if (tag.equals("yyzzzp")) {
                object.yyZzZp = reader.readText();
            } else if (tag.equals("yycszp1")) {
                object.yyCsZp1 = reader.readText();
            } else if (tag.equals("yycszp2")) {
                object.yyCsZp2 = reader.readText();
            } else if (tag.equals("yycszp3")) {
                object.yyCsZp3 = reader.readText();
            } else if (tag.equals("fsh")) {
                object.fsh = reader.readText();
            } else if (tag.equals("ktzt")) {
                object.ktZt = reader.readText();
            } else {
                // Unrecognised tags return false, so this handler reports them as not read.
                return false;
            }

            return true;
        }
    }
}
