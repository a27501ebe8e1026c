/*
 * Asks the device for the taxpayer's preferential-policy goods list with the TCZXBMTB command and
 * turns the reply into GoodsInfo objects. The request carries only the taxpayer number. On the
 * reply, GoodsListParser seeds result.data with an empty list, then for a yfbmxm tag walks each
 * group element with readGoodsItem, which splits the child tags between a GoodsInfo and an
 * SpbmItemDraft that becomes the goods' SpbmItem. parseTaxRates and isYChar are shared static
 * helpers that turn reply text into rate lists and flags.
 */
package com.bralevex.tcbox.taxdevice.spbm.request;

import android.text.TextUtils;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.goods.model.GoodsInfo;
import com.bralevex.tcbox.spbm.model.SpbmItem;
import com.bralevex.tcbox.spbm.model.SpbmItemDraft;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 查询商品优惠政策 (TCZXBMTB)
 */
public final class PreferentialGoodsQuery extends RequestService<PreferentialGoodsQuery.NoParams> {


    /**
     * Marker type: the request needs no caller input because the taxpayer number comes from the
     * device provider.
     */
    public static class NoParams implements RequestParams {}


    @Override
    public Response<String> buildRequest(NoParams params, DeviceInfoProvider deviceProvider) {

        // 检查设备合法性
        ErrorInfo deviceError = validateDeviceInfo(deviceProvider);
        // Returns the device error without building XML; getTaxDiskInfo below is reached only for
        // a valid device.
        if (deviceError.hasError()) {
            return new Response<>(deviceError);
        }

        XmlBuilder xmlBuilder = new XmlBuilder();

        // TAX DISK INFO
        xmlBuilder.appendTag("nsrsbh", deviceProvider.getTaxDiskInfo().nsrSbh);

        // Parent TAG
        xmlBuilder.appendParentTag("input", null);

        // complete xml
        xmlBuilder.complete("id=\"TCZXBMTB\"");

        return new Response<>(xmlBuilder.toString());
    }


    @Override
    public Response parseResponse(String response, NoParams params, XmlParser xmlParser) {

        XmlParser.ParseResult result = xmlParser.parse(response, new GoodsListParser());
        // A zero process code returns the parsed list as data; the unchecked cast assumes
        // result.data holds the List<GoodsInfo> that GoodsListParser stored.
        if (result.processCode == 0) {
            @SuppressWarnings("unchecked")
            List<GoodsInfo> data = (List)result.data;
            return new Response(data, new ErrorInfo(0, ""));
        }

        return new Response<>(new ErrorInfo(result.processCode, result.errorMessage));
    }


    // parse goods list: yfbmxm
    public static class GoodsListParser implements XmlParser.StartTagListener {

        @Override
        public boolean onStartTag(XmlReader reader, String ns, String tag,
                                  XmlParser.ParseResult result) throws IOException, XmlPullParserException {

            // 未读到数据时返回一个空的 ArrayList
            if (result.data == null) {
                // This runs before the tag check, so any start tag passed to the listener seeds
                // the list, and a reply whose yfbmxm is absent or empty still leaves an empty list
                // instead of null.
                result.data = new ArrayList<GoodsInfo>();
            }

            if (tag.equals("yfbmxm")) {
                List<GoodsInfo> nsrPreferential = readPreferentialPolicyList(reader, ns);
                // An empty parsed list keeps the seeded empty list; a non-empty one replaces it,
                // so a second non-empty yfbmxm element would replace the first list.
                if (nsrPreferential.size() > 0) {
                    result.data = nsrPreferential;
                }
                // By this point the yfbmxm subtree has been read through its end tag.
                return true;
            }

            return false;
        }


        // read goods list
        private List<GoodsInfo> readPreferentialPolicyList(XmlReader reader, String ns)
                throws IOException, XmlPullParserException {

            // Collects the group elements under yfbmxm into GoodsInfo objects, in document order.
            List<GoodsInfo> list = new ArrayList<>();

            XmlPullParser parser = reader.getParser();
            // Throws XmlPullParserException unless the parser sits on the yfbmxm start tag, which
            // onStartTag ensures by calling this only for that tag.
            parser.require(XmlPullParser.START_TAG, ns, "yfbmxm");

            // The loop ends at the first END_TAG seen at this level. That is the closing yfbmxm
            // only because readGoodsItem or skip fully consumes every child start tag; a half-read
            // child would end the loop early at that child's end tag.
            while (parser.next() != XmlPullParser.END_TAG) {

                // Text and other non-start events between children are ignored.
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                // get "group" tag
                String name = parser.getName();
                if (name.equals("group")) {
                    GoodsInfo goods = readGoodsItem(reader, ns);
                    // Groups whose mc is empty are dropped, so the list can be shorter than the
                    // number of group elements.
                    if(goods.name.isEmpty()){
                        continue;
                    }
                    list.add(goods);
                }
                else {
                    // Unknown siblings of group are skipped whole to keep the loop aligned.
                    reader.skip(ns);
                }
            }
            return list;
        }


        // read goods info
        private GoodsInfo readGoodsItem(XmlReader reader, String ns)
                throws IOException, XmlPullParserException {

            // Fields land in two objects: goods gets the business fields, while draft collects the
            // classification fields that form goods.pid once the whole group has been read.
            final GoodsInfo goods = new GoodsInfo();
            SpbmItemDraft draft = new SpbmItemDraft();

            XmlPullParser parser = reader.getParser();
            // Same precondition as the list reader: the parser must sit on a group start tag.
            parser.require(XmlPullParser.START_TAG, ns, "group");

            while (parser.next() != XmlPullParser.END_TAG) {

                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                final String name = parser.getName();
                if (name.equals("bm")) {
                    // bm fills taxSku, the code that GoodsSkuSave sends back as bm and trims to
                    // build pid when updating.
                    goods.taxSku = reader.readTextOfTag(ns, name);
                }
                else if (name.equals("pid")) {
                    draft.SPBM = reader.readTextOfTag(ns, name);
                }

                // 商品名称
                else if (name.equals("mc")) {
                    goods.name = reader.readTextOfTag(ns, name);
                }
                // 商品简称
                else if (name.equals("spbmjc")) {
                    draft.SPBMJC = reader.readTextOfTag(ns, name);
                }
                // 增值税特殊管理
                else if (name.equals("zzstsgl")) {
                    draft.ZZSTSGL = reader.readTextOfTag(ns, name);
                }
                // 增值税政策依据
                else if (name.equals("zzszcyj")) {
                    draft.ZZSZCYJ = reader.readTextOfTag(ns, name);
                }
                // 增值税特殊内容代码
                else if (name.equals("zzstsgldm")) {
                    draft.ZZSTSNRDM = reader.readTextOfTag(ns, name);
                }
                // 消费税特殊管理
                else if (name.equals("xfsgl")) {
                    draft.XFSGL = reader.readTextOfTag(ns, name);
                }
                // 消费税政策依据
                else if (name.equals("xfszcyj")) {
                    draft.XFSZCYJ = reader.readTextOfTag(ns, name);
                }
                // 消费税特殊内容代码
                else if (name.equals("xfstsgldm")) {
                    draft.XFSTSNRDM = reader.readTextOfTag(ns, name);
                }
                // 汇总项
                else if(name.equals("hzx")) {
                    draft.HZX = reader.readTextOfTag(ns, name);
                }
                // 可用状态
                else if(name.equals("kyzt")) {
                    draft.KYZT = reader.readTextOfTag(ns, name);
                }


                // 业务扩充 - 有效标志
                else if (name.equals("yxbz")) {
                    goods.yxbz = isYChar(reader.readTextOfTag(ns, name));
                }
                else if (name.equals("prov")) {
                    goods.prov = reader.readTextOfTag(ns, name);
                }
                else if (name.equals("by1")) {
                    goods.discount = reader.readDoubleOfTag(ns, name);
                }

                // 业务扩充 - 是否默认
                else if (name.equals("by2")) {
                    // by2 is read with readIntAsBool, which takes no namespace or tag name, unlike
                    // the other readers here.
                    goods.isDefault = reader.readIntAsBool();
                }

                // 业务扩充 - "by3" 读取后忽略
                else if (name.equals("by3")) {
                    // The value is read so the parser moves past by3, then it is discarded.
                    reader.readTextOfTag(ns, name);
                }


                // 版本号
                else if (name.equals("bb")) {
                    draft.BB = reader.readTextOfTag(ns, name);
                }

                else if (name.equals("gdqjzsj")) {
                    draft.GDQJZSJ = reader.readTextOfTag(ns, name);
                }
                // 启用时间
                else if (name.equals("qysj")) {
                    draft.QYSJ = reader.readTextOfTag(ns, name);
                }
                // 更新时间
                else if (name.equals("gxsj")) {
                    draft.GXSJ = reader.readTextOfTag(ns, name);
                }

                // 减免性质代码
                else if (name.equals("jm")) {
                    goods.jm = reader.readTextOfTag(ns, name);
                }
                // 税收优惠
                else if (name.equals("syyh")) {
                    goods.syyh = isYChar(reader.readTextOfTag(ns, name));
                }
                // 优惠类型
                else if (name.equals("yhlx")) {
                    goods.yhlx = reader.readTextOfTag(ns, name);
                }
                // 免税类型
                else if (name.equals("mslx")) {
                    goods.mslx = reader.readTextOfTag(ns, name);
                }

                // 可用税率
                else if (name.equals("kysl")) {
                    // Turns text such as 3%、6% into [0.03, 0.06] with parseTaxRates, which also
                    // drops 13%.
                    goods.kysl = PreferentialGoodsQuery.parseTaxRates(reader.readTextOfTag(ns, name));
                }
                // 税率
                else if (name.equals("sl")) {
                    goods.taxRate = reader.readFloatOfTag(ns, name);
                }

                // 规格型号
                else if (name.equals("ggxh")) {
                    goods.ggxh = reader.readTextOfTag(ns, name);
                }
                // 计量单位
                else if (name.equals("jldw")) {
                    goods.unit = reader.readTextOfTag(ns, name);
                }
                // 单价
                else if (name.equals("dj")) {
                    goods.price = reader.readDoubleOfTag(ns, name);
                }
                // 含税标志
                else if (name.equals("hsbz")) {
                    goods.hsbz = isYChar(reader.readTextOfTag(ns, name));
                }
                // 增值税税率
                else if (name.equals("zzssl")) {
                    goods.zzssl = reader.readTextOfTag(ns, name);
                    // zzssl is kept on both objects, so the SpbmItem built below carries the same
                    // rate text.
                    draft.ZZSSL = goods.zzssl;
                }

                // 纳税人识别号
                else if (name.equals("nsrsbh")) {
                    goods.nsrsbh = reader.readTextOfTag(ns, name);
                }
                // 使用批次
                else if (name.equals("sypc")) {
                    goods.sypc = reader.readIntOfTag(ns, name);
                }

                // 操作员代码
                else if (name.equals("czydm")) {
                    goods.czydm = reader.readTextOfTag(ns, name);
                }
                // 使用时间
                else if (name.equals("sysj")) {
                    goods.sysj = reader.readTextOfTag(ns, name);
                }
                else if (name.equals("cmbz")) {
                    goods.cbmz = reader.readTextOfTag(ns, name);
                }
                // 说明
                else if (name.equals("sm")) {
                    draft.SM = reader.readTextOfTag(ns, name);
                }
                // 海关进出口商品品目
                else if (name.equals("hgpm")) {
                    draft.HGJCKSPPM = reader.readTextOfTag(ns, name);
                }
                // 统计局编码
                else if (name.equals("gmtjdm")) {
                    draft.TJJBM = reader.readTextOfTag(ns, name);
                }
                else {
                    // Any other child is skipped whole, keeping the group loop aligned on its own
                    // end tag.
                    reader.skip(ns);
                }
            }

            // Built only after the loop, so the SpbmItem sees every classification field found in
            // the group; tags absent from the reply keep the draft's initial values.
            goods.pid = new SpbmItem(draft);

            // Runs last, on a GoodsInfo whose fields and pid are all in place.
            goods.syncZXBTBData();
            return goods;
        }
    }


    // 解析可用税率列表
    public static List<Float> parseTaxRates(final String taxRateStr) {

        // Null or empty input returns an empty list, never null.
        List<Float> taxRateList = new ArrayList<>();
        if (TextUtils.isEmpty(taxRateStr)) {
            return taxRateList;
        }

        // 按顿号拆分税率
        String[] taxArray = taxRateStr.split("、");

        // 遍历并去掉税率中的非数字字符
        for (int i=0; i < taxArray.length; i++) {
            String tax = taxArray[i];

            // 只取下划线之前的部分
            if (tax.contains("_")) {
                // Text after the first underscore is dropped, e.g. 6%_abc becomes 6%.
                tax = tax.split("_")[0];
            }
            // The percent sign is removed before parsing, so 3% and 3 parse alike.
            float fTax = TaxNumberFormat.parseFloat(tax.replace("%", ""));
            // Values of 1 or above are treated as percentages: "3" or "3%" gives 0.03, while "0.06"
            // stays as it is. A value of exactly 1 gives 0.01.
            if (fTax >= 1) {
                fTax = fTax / 100;
            }

            // 去掉 13% 税率
            if (fTax != 0.13f) {
                // The check is exact float equality; 13 and 13% both reach 0.13f through 13/100
                // and are left out, e.g. 3、13%、6 yields [0.03, 0.06].
                taxRateList.add(fTax);
            }
        }

        return taxRateList;
    }


    /**
     * Null gives false; otherwise only Y after trimming whitespace counts, so a padded Y is true
     * while y and N are false.
     */
    public static boolean isYChar(String value) {

        if (value == null) {
            return false;
        }
        return ("Y".equals(value.trim()));
    }
}
