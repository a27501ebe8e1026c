/*
 * Builds the SPBMSZ request XML that adds (action 1) or updates (action 2) a goods item, and reads
 * the returned bm code from the reply. buildRequest checks that the params carry goods with a pid
 * item and that the device info validates. It then passes the goods, the action and the device's
 * JsBh value to buildSpbmXml. parseResponse runs the reply through SpbmSzResponseHandler, which
 * keeps the text of the bm tag as the result data. Params are created through
 * SpbmSzParams.addGoods or SpbmSzParams.updateGoods.
 */
package com.bralevex.tcbox.client.service.request;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.goods.model.GoodsInfo;
import com.bralevex.tcbox.spbm.model.SpbmItem;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public final class SpbmSzRequest extends RequestService<SpbmSzRequest.SpbmSzParams> {

    /**
     * Checks run cheapest first: missing goods or a missing pid item fail with code -1 before
     * validateDeviceInfo is called, so the device provider is not consulted for an incomplete
     * item.
     */
    @Override public Response<String> buildRequest(SpbmSzParams params, DeviceInfoProvider deviceInfoProvider) {
        if (params.goodsSku == null || params.goodsSku.pid == null) {
            return new Response<>(new ErrorInfo(-1, "商品编码信息为空"));
        }

        ErrorInfo info = validateDeviceInfo(deviceInfoProvider);
        if (info.hasError()) {
            return new Response<>(info);
        }

        return new Response<>(buildSpbmXml(params.goodsSku, params.action, deviceInfoProvider.getDeviceInfo().getJsBh()));
    }

    @Override
    public Response parseResponse(String responseString, SpbmSzParams params, XmlParser xmlParser) {
        // The handler stores the bm tag's text in result.data. A processCode of 0 returns that
        // text as the response value; any other code returns the parser's code and message as the
        // error.
        XmlParser.ParseResult result = xmlParser.parse(responseString, new SpbmSzResponseHandler());
        if (result.processCode == 0) {
            return new Response<>((String)result.data, new ErrorInfo(0, ""));
        }
        return new Response<>(new ErrorInfo(result.processCode, result.errorMessage));
    }

    /**
     * Build the SPBMSZ request XML for the supplied goods.
     *
     * @param goods goods
     * @param action 1: add goods, 2: update goods
     * @param jsbh device identifier
     * @return xml
     */
    private static String buildSpbmXml(GoodsInfo goods, int action, String jsbh) {
        // Fields from the pid item and from the goods are written in a fixed tag order after czlx,
        // and the input wrapper and the SPBMSZ id are applied last.
        SpbmItem spbm = goods.pid;
        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("czlx", action);

        // For an update, the existing taxSku goes in bm and pid is taxSku with its last two
        // characters dropped, so a taxSku of length n gives a pid of its first n-2 characters;
        // taxSku must therefore be non-null with at least two characters here. An add sends an
        // empty bm and the pid item's SPBM code.
        if (action == 2) {
            builder.appendTag("bm", goods.taxSku);
            builder.appendTag("pid", goods.taxSku.substring(0, goods.taxSku.length() - 2));
        }
        else {
            builder.appendTag("bm", "");
            builder.appendTag("pid", spbm.SPBM);
        }

        builder.appendTag("mc", goods.name, true);
        builder.appendTag("spbmjc", spbm.SPBMJC);
        builder.appendTag("zzstsgl", spbm.ZZSTSGL, true);
        builder.appendTag("zzszcyj", spbm.ZZSZCYJ, true);
        builder.appendTag("zzstsgldm", spbm.ZZSTSNRDM, true);
        builder.appendTag("xfsgl", spbm.XFSGL, true);
        builder.appendTag("xfszcyj", spbm.XFSZCYJ, true);
        builder.appendTag("xfstsgldm", spbm.XFSTSNRDM, true);
        builder.appendTag("gjz", spbm.GJZ);
        builder.appendTag("hzx", getYNChar(spbm.HZX));
        builder.appendTag("kyzt", getYNChar(spbm.KYZT));
        builder.appendTag("yxbz", getYNChar(goods.yxbz));
        builder.appendTag("prov", goods.prov);
        builder.appendTag("by1", goods.discount);
        builder.appendTag("by2", "");
        builder.appendTag("by3", "");
        builder.appendTag("bb", spbm.BB);
        builder.appendTag("gdqjzsj", spbm.GDQJZSJ, true);
        builder.appendTag("qysj", spbm.QYSJ, true);
        builder.appendTag("gxsj", spbm.GXSJ, true);
        builder.appendTag("jm", goods.jm);
        builder.appendTag("syyh", getYNChar(goods.syyh));
        builder.appendTag("yhlx", goods.yhlx);
        builder.appendTag("mslx", GoodsInfo.getMslxType(goods.mslx));
        // Allowed rates are joined unscaled (factor 1) with no suffix, e.g. [0.03, 0.06] becomes
        // "0.03、0.06".
        builder.appendTag("kysl", taxRateListToString(goods.kysl, 1f, ""));

        builder.appendTagTaxRate("sl", goods.taxRate);

        builder.appendTag("ggxh", goods.ggxh);
        builder.appendTag("jldw", goods.unit);

        // A zero price is sent as an empty dj tag instead of a formatted zero.
        if (goods.price == 0.0) {
            builder.appendTag("dj", "");
        }
        else {
            builder.appendTagTaxPrice("dj", goods.price);
        }

        builder.appendTag("hsbz", getYNChar(goods.hsbz));
        builder.appendTag("zzssl", goods.zzssl);
        builder.appendTag("jsbh", jsbh);
        builder.appendTag("sypc", goods.sypc);
        builder.appendTag("czydm", goods.czydm);
        builder.appendTag("sysj", goods.sysj);
        builder.appendTag("cmbz", goods.cbmz);

        builder.appendTag("sm", spbm.SM, true);
        builder.appendTag("hgpm", spbm.HGJCKSPPM, true);
        builder.appendTag("gmtjdm", spbm.TJJBM, true);

        // These two calls come after every child tag has been appended: the input parent tag
        // first, then complete with the id text.
        builder.appendParentTag("input", null);
        builder.complete("id=\"SPBMSZ\"");

        return builder.toString();
    }

    /**
     * Joins the formatted tax rates, each multiplied by {@code val} and followed by {@code end},
     * with "、" as separator.
     */
    public static String taxRateListToString(List<Float> kysl, float val, String end) {
        // Each rate is multiplied by val, formatted and followed by end and then a separator.
        // index records the length before the last separator, so the delete after the loop removes
        // only the trailing one. For an empty list index stays 0, and delete(0, 1) on the empty
        // builder leaves "".
        StringBuilder builder = new StringBuilder();
        TaxNumberFormat format = new TaxNumberFormat();
        int index = 0;
        for (float f : kysl) {
            builder.append(format.formatTaxRate(f * val) + end);
            index = builder.length();
            builder.append("、");
        }
        builder.delete(index,index+1);
        return builder.toString();
    }

    private static class SpbmSzResponseHandler implements XmlParser.StartTagListener {

        @Override
        public boolean onStartTag(XmlReader reader, String prefix, String tagName, XmlParser.ParseResult result)
                throws IOException, XmlPullParserException {

            // Only a bm tag is consumed: its text becomes result.data and true is returned; every
            // other tag returns false without being read.
            if (tagName.equals("bm")) {
                result.data = reader.readTextOfTag(prefix, tagName);
                return true;
            }
            return false;
        }
    }

    /**
     * Holds the goods and the action code for one request. The constructor is private and is
     * called only by addGoods (1) and updateGoods (2), so action takes one of those two values.
     */
    public static class SpbmSzParams implements RequestService.RequestParams {

        public final GoodsInfo goodsSku;
        public final int action;

        private SpbmSzParams(GoodsInfo sku, int action) {
            this.goodsSku = sku;
            this.action = action;
        }

        public static SpbmSzParams addGoods(GoodsInfo goods) {
            return new SpbmSzParams(goods, 1);
        }

        public static SpbmSzParams updateGoods(GoodsInfo goods) {
            return new SpbmSzParams(goods, 2);
        }
    }

    /**
     * Maps a boolean to the "Y"/"N" flag text used by the hzx, kyzt, yxbz, syyh and hsbz tags.
     */
    public static String getYNChar(boolean value) {
        return value ? "Y" : "N";
    }
}
