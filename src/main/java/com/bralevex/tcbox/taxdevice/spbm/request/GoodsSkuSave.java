/*
 * Builds the TCZXBMSZ request that adds or updates one goods entry and reads back a code from the
 * reply. SaveParams pairs a GoodsInfo with an operation type set by its two factories.
 * buildRequest checks the goods, then the device, stamps the taxpayer number onto the GoodsInfo
 * and hands off to buildSkuXml, which writes forty fixed tags in order. parseResponse uses
 * ValueParser to pick the bm text out of the reply and returns it as the response data when the
 * process code is 0.
 */
package com.bralevex.tcbox.taxdevice.spbm.request;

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
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 增加或修改商品编码（单个） (TCZXBMSZ)
 */
public final class GoodsSkuSave extends RequestService<GoodsSkuSave.SaveParams> {

    /**
     * Only the factories can create params, so action is always 1 for add or 2 for update, the two
     * values buildSkuXml distinguishes.
     */
    public static class SaveParams implements RequestParams {

        public final GoodsInfo goodsSku;
        public final int action;

        private SaveParams(GoodsInfo goods, int action) {
            this.goodsSku = goods;
            this.action = action;
        }

        public static SaveParams addGoods(GoodsInfo goods) {
            return new SaveParams(goods, 1);
        }

        public static SaveParams updateGoods(GoodsInfo goods) {
            return new SaveParams(goods, 2);
        }
    }


    @Override
    public Response<String> buildRequest(SaveParams secParams, DeviceInfoProvider deviceProvider) {

        GoodsInfo infoUtf8 = secParams.goodsSku;
        // A missing GoodsInfo or SpbmItem is rejected with code -1 before the device is touched,
        // because buildSkuXml reads the SpbmItem's fields without checks.
        if (infoUtf8 == null || infoUtf8.pid == null) {
            return new Response<>(new ErrorInfo(-1, "商品编码信息为空"));
        }

        ErrorInfo errorInfo = validateDeviceInfo(deviceProvider);
        if (errorInfo.hasError()) {
            return new Response<>(errorInfo);
        }

        // Writes the taxpayer number into the caller's GoodsInfo itself, so the object passed in
        // SaveParams is changed by this call; buildSkuXml later emits it as the nsrsbh tag.
        infoUtf8.nsrsbh = deviceProvider.getTaxDiskInfo().nsrSbh;

        String xmlText = buildSkuXml(secParams.goodsSku, secParams.action);
        return new Response<>(xmlText);
    }

    @Override
    public Response parseResponse(String response, SaveParams params, XmlParser xmlParser) {

        XmlParser.ParseResult result = xmlParser.parse(response, new ValueParser());
        // On process code 0, the bm text captured by ValueParser becomes the response data with an
        // empty error message; any other code returns only the error.
        if (result.processCode == 0) {
            final String bm = (String)result.data;
            return new Response(bm, new ErrorInfo(0, ""));
        }

        return new Response<>(new ErrorInfo(result.processCode, result.errorMessage));
    }


    /**
     * <input>
     *     <czlx>1</czlx>
     *     <bm/>
     *     <pid>...</pid>
     *     <mc>...</mc>
     *     ...
     *     <cmbz/>
     * </input>
     *
     * @param info 商品信息
     * @param action 操作类型，1：新增、2：修改
     */
    private static String buildSkuXml(GoodsInfo info, int action) {

        final SpbmItem pid = info.pid;
        XmlBuilder xmlBuilder = new XmlBuilder();

        // (01) 操作类型 1：新增、2：修改
        xmlBuilder.appendTag("czlx", action);

        // 修改时使用已有编码，pid 为编码去掉最后两位
        if (action == 2) {
            // Update mode sends the existing taxSku as bm and derives pid by dropping its last two
            // characters, e.g. taxSku ABCD12 gives pid ABCD; taxSku must therefore be non-null and
            // at least two characters long.
            xmlBuilder.appendTag("bm", info.taxSku);
            xmlBuilder.appendTag("pid", info.taxSku.substring(0, info.taxSku.length() - 2));
        }
        else {
            // Add mode sends an empty bm and takes pid from the SpbmItem's SPBM.
            xmlBuilder.appendTag("bm", "");             // <bm/>
            xmlBuilder.appendTag("pid", pid.SPBM);
        }

        // (02) 商品名称
        xmlBuilder.appendTag("mc", info.name, true);

        // (03) 商品简称
        xmlBuilder.appendTag("spbmjc", pid.SPBMJC);

        // --- 增值税 ---
        // (04)
        xmlBuilder.appendTag("zzstsgl", pid.ZZSTSGL, true);
        // (05)
        xmlBuilder.appendTag("zzszcyj", pid.ZZSZCYJ, true);
        // (06)
        xmlBuilder.appendTag("zzstsgldm", pid.ZZSTSNRDM, true);

        // --- 消费税 ---
        // (07)
        xmlBuilder.appendTag("xfsgl", pid.XFSGL, true);
        // (08)
        xmlBuilder.appendTag("xfszcyj", pid.XFSZCYJ, true);
        // (09)
        xmlBuilder.appendTag("xfstsgldm", pid.XFSTSNRDM, true);

        // (10)
        xmlBuilder.appendTag("gjz", pid.GJZ);
        // (11)
        xmlBuilder.appendTag("hzx", getYNChar(pid.HZX));
        // (12)
        xmlBuilder.appendTag("kyzt", getYNChar(pid.KYZT));

        // (13)
        xmlBuilder.appendTag("yxbz", getYNChar(info.yxbz));
        // (14)
        xmlBuilder.appendTag("prov", info.prov);
        // (15)
        xmlBuilder.appendTag("by1", info.discount);
        // (16)
        xmlBuilder.appendTag("by2", "");
        // (17)
        xmlBuilder.appendTag("by3", "");
        // (18)
        xmlBuilder.appendTag("bb", pid.BB);
        // (19)
        xmlBuilder.appendTag("gdqjzsj", pid.GDQJZSJ, true);
        // (20)
        xmlBuilder.appendTag("qysj", pid.QYSJ, true);
        // (21)
        xmlBuilder.appendTag("gxsj", pid.GXSJ, true);
        // (22)
        xmlBuilder.appendTag("jm", info.jm);
        // (23)
        xmlBuilder.appendTag("syyh", getYNChar(info.syyh));
        // (24)
        xmlBuilder.appendTag("yhlx", info.yhlx);
        // (25)
        xmlBuilder.appendTag("mslx", GoodsInfo.getMslxType(info.mslx));
        // (26)
        xmlBuilder.appendTag("kysl", taxRateListToString(info.kysl, 1, ""));
        // (27)
        xmlBuilder.appendTagTaxRate("sl", info.taxRate);
        // (28)
        xmlBuilder.appendTag("ggxh", info.ggxh);
        // (29)
        xmlBuilder.appendTag("jldw", info.unit);
        // (30) 单价，为 0 时留空
        if (info.price == 0.00) {
            // A price of exactly zero is sent as an empty dj tag rather than a formatted zero; any
            // other value, including a negative one, goes through appendTagTaxPrice.
            xmlBuilder.appendTag("dj", "");
        }
        else {
            xmlBuilder.appendTagTaxPrice("dj", info.price);
        }
        // (31)
        xmlBuilder.appendTag("hsbz", getYNChar(info.hsbz));
        // (32)
        xmlBuilder.appendTag("zzssl", info.zzssl);
        // (33)
        xmlBuilder.appendTag("nsrsbh", info.nsrsbh);
        // (34)
        xmlBuilder.appendTag("sypc", info.sypc);
        // (35)
        xmlBuilder.appendTag("czydm", info.czydm);
        // (36)
        xmlBuilder.appendTag("sysj", info.sysj);
        // (37)
        xmlBuilder.appendTag("cmbz", info.cbmz);

        // (38)
        xmlBuilder.appendTag("sm", pid.SM, true);
        // (39)
        xmlBuilder.appendTag("hgpm", pid.HGJCKSPPM, true);
        // (40)
        xmlBuilder.appendTag("gmtjdm", pid.TJJBM, true);

        // Parent TAG
        xmlBuilder.appendParentTag("input",null);

        // complete xml
        xmlBuilder.complete("id=\"TCZXBMSZ\"");

        return xmlBuilder.toString();
    }


    /**
     * Maps a flag to the Y or N text used in the request XML; isYChar in PreferentialGoodsQuery
     * does the reverse when reading.
     */
    public static String getYNChar(boolean trueIsY) {
        return trueIsY ? "Y" : "N";
    }


    /**
     * Joins rates with the 、 separator: each rate is multiplied by multi, formatted by
     * TaxNumberFormat and followed by right. lastDelIndex marks where the latest separator starts,
     * so the single delete after the loop removes only the trailing one; for [r1, r2] the builder
     * holds r1、r2、 and ends as r1、r2. An empty list leaves lastDelIndex at 0, and delete clamps to
     * the empty builder, giving an empty string. buildSkuXml passes multi 1 and an empty suffix.
     */
    public static String taxRateListToString(List<Float> kslList, float multi, String right) {

        StringBuilder builder = new StringBuilder();
        final String yhlx_d = "、";

        TaxNumberFormat format = new TaxNumberFormat();
        int lastDelIndex = 0;

        Iterator<Float> iter = kslList.iterator();
        while (iter.hasNext()) {
            float tax = iter.next();

            tax = tax * multi;

            String taxStr = format.formatTaxRate(tax);
            builder.append(taxStr + right);
            lastDelIndex = builder.length();
            builder.append(yhlx_d);
        }
        // 去掉末尾多余的分隔符
        builder.delete(lastDelIndex, lastDelIndex + 1);
        return builder.toString();
    }


    /**
     * Stores the text of a bm start tag in result.data and returns true for it; every other tag
     * returns false. If several bm tags appear, each overwrites the one before.
     */
    private static class ValueParser implements XmlParser.StartTagListener {

        @Override
        public boolean onStartTag(XmlReader reader, String ns, String tag,
                                  XmlParser.ParseResult result) throws IOException, XmlPullParserException {

            if (tag.equals("bm") ) {
                result.data = reader.readTextOfTag(ns, tag);
                return true;
            }
            return false;
        }
    }
}
