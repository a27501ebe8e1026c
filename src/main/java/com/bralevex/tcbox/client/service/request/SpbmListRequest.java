/*
 * Queries the goods code (spbm) list for the current tax device and turns the reply into GoodsInfo
 * objects. buildRequest checks the device, then sends its jsbh with whbz fixed at 1 under the
 * service id SPBM. parseResponse runs SpbmListParser over the reply: onStartTag finds the spbm
 * element, parseSpbmList collects its group children, and parseGoodsItem fills one GoodsInfo per
 * group, using parseTaxRates and isYChar for two fields. A reply code of 0 or 300081 yields the
 * list; any other code yields only the error.
 */
package com.bralevex.tcbox.client.service.request;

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
import com.bralevex.tcbox.taxdevice.xml.XmlParser.ParseResult;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 商品编码 (spbm) 查询服务
 */
public final class SpbmListRequest extends RequestService<SpbmListRequest.SpbmListParams> {

    /**
     * Carries no values; the request is built entirely from the device info.
     */
    public static class SpbmListParams implements RequestParams {
    }

    public static class SpbmListParser implements  XmlParser.StartTagListener {

        @Override
        public boolean onStartTag(XmlReader handler, String ns, String name, ParseResult result)
                throws IOException, XmlPullParserException {

            // The first start tag seen sets an empty list, and that list is kept when spbm has no
            // usable groups, because only a non-empty list replaces it.
            if(null == result.data) {
                result.data = new ArrayList<GoodsInfo>();
            }

            if(name.equals("spbm")) {
                List<GoodsInfo> list = parseSpbmList(handler, ns);
                if(list.size() > 0) {
                    result.data = list;
                }
                return true;
            }
            return false;
        }

        private List<GoodsInfo> parseSpbmList(XmlReader handler, String ns)
                throws IOException, XmlPullParserException {

            List<GoodsInfo> list = new ArrayList<GoodsInfo>();
            XmlPullParser xmlParser = handler.getParser();
            xmlParser.require(XmlPullParser.START_TAG, ns, "spbm");
            while(xmlParser.next() != XmlPullParser.END_TAG) {

                if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = xmlParser.getName();
                if(name.equals("group")) {
                    GoodsInfo info = parseGoodsItem(handler, ns);
                    // Groups whose spmc name is empty are dropped after being fully read, so the
                    // parser is already past their end tag.
                    if(info.name.isEmpty()) {
                        continue;
                    }
                    list.add(info);
                } else {
                    handler.skip(ns);
                }
            }
            return list;
        }

        private GoodsInfo parseGoodsItem(XmlReader handler, String ns)
                throws IOException, XmlPullParserException {

            GoodsInfo goods = new GoodsInfo();
            // zxbm and draft are gathered while reading and applied after the loop, so the order
            // of child tags within the group does not matter.
            String zxbm = "";
            SpbmItemDraft draft = new SpbmItemDraft();

            XmlPullParser xmlParser = handler.getParser();
            xmlParser.require(XmlPullParser.START_TAG, ns, "group");
            while(xmlParser.next() != XmlPullParser.END_TAG) {

                if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = xmlParser.getName();
                if(name.equals("nsrsbh")) {
                    goods.nsrsbh  = handler.readText();
                } else if(name.equals("spmc")) {
                    goods.name = handler.readText();
                } else if(name.equals("spbmjc")) {
                    goods.spbmJc  = handler.readText();

                } else if(name.equals("ggxh")) {
                    goods.ggxh  = handler.readText();
                } else if(name.equals("jldw")) {
                    goods.unit = handler.readText();
                } else if(name.equals("dj")) {
                    goods.price = handler.readDouble();
                } else if(name.equals("kysl")) {
                    // kysl holds a list of rates separated by 、, which parseTaxRates converts to
                    // decimals.
                    goods.kysl = parseTaxRates(handler.readText());
                } else if(name.equals("sl")) {
                    goods.taxRate = handler.readFloat();
                } else if(name.equals("pid")) {
                    draft.SPBM = handler.readText();
                } else if(name.equals("mrz")) {
                    // 0表不是; 1表是默认商品, 用来确定是否默认编码
                    goods.isDefault = handler.readIntAsBool();
                } else if(name.equals("hsbz")) {
                    // 含税标志，Y代表含税
                    goods.hsbz = isYChar(handler.readText());
                } else if(name.equals("spbm")) {
                    // 商品编码
                    goods.taxSku = handler.readText();
                } else if(name.equals("zxbm")) {
                    // 商品编码值
                    zxbm = handler.readText();
                } else if(name.equals("lslbs")) {
                    goods.lslbs = handler.readInt();
                } else if(name.equals("zzstsgl")) {
                    // 增值税特殊管理
                    goods.zzstsgl  = handler.readText();
                    // yhlx mirrors zzstsgl whenever that tag is present.
                    goods.yhlx = goods.zzstsgl;
                } else if(name.equals("yhzcbs")) {
                    // 优惠政策标识
                    goods.yhzcbs = handler.readInt();
                } else {
                    handler.skip(ns);
                }
            }

            // taxSku becomes spbm followed by zxbm; for example, spbm 1010 and zxbm 01 give
            // 101001. Without a zxbm tag, taxSku is unchanged.
            goods.taxSku = goods.taxSku.concat(zxbm);
            // pid wraps a SpbmItem built from the draft, whose SPBM comes from the pid tag.
            goods.pid = new SpbmItem(draft);
            return goods;
        }
    }

    @Override
    public Response<String> buildRequest(SpbmListParams requestParams,
            DeviceInfoProvider deviceInfoProvider) {

        // An invalid device returns its error before any XML is built, since the jsbh tag below is
        // read from the device info.
        ErrorInfo errorInfo = validateDeviceInfo(deviceInfoProvider);
        if(errorInfo.hasError()) {
            return new Response<String>(errorInfo);
        }

        // 拼接入参
        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("jsbh", deviceInfoProvider.getDeviceInfo().getJsBh());
        builder.appendTag("whbz", 1);
        builder.appendParentTag("input", null);
        builder.complete("id=\"SPBM\"");

        return new Response<String>(builder.toString());
    }

    @Override
    public Response parseResponse(String responseXml, SpbmListParams requestParams, XmlParser parser) {

        XmlParser.ParseResult result =  parser.parse(responseXml, new SpbmListParser());

        int returnCode = result.processCode;
        // 返回码 300081 视作成功
        boolean warnReturn = (returnCode == 300081);

        // Any other non-zero code returns only the error, without data.
        if(returnCode != 0 && !warnReturn) {
            return new Response<List< GoodsInfo>>(new ErrorInfo(result.processCode, result.errorMessage));
        }

        // Null data, left when onStartTag never ran, becomes an empty list.
        @SuppressWarnings("unchecked")
        List<GoodsInfo> dataList = (null == result.data)
                ? new ArrayList<GoodsInfo>() : (List<GoodsInfo>) result.data;

        // A success always reports code 0 and an empty message, so a 300081 reply looks the same
        // to callers as code 0.
        return new Response<GoodsInfo>(dataList, new ErrorInfo(0, ""));
    }

    /**
     * 解析税率列表
     * @param str 税率格式 3%、13%、10%
     */
    public static List<Float> parseTaxRates(final String str) {
        List<Float> taxRates = new ArrayList<Float>();
        // Null or empty input gives an empty list.
        if (TextUtils.isEmpty(str)) {
            return taxRates;
        }

        // 分割
        String[] spbmStrs = str.split("、");
        for (int i=0; i< spbmStrs.length; i++) {
            String item = spbmStrs[i];

            // 默认满足格式： 9%_增值税即征即退
            if(item.contains("_")) {
                String[] strArray = item.split("_");
                item = strArray[0];
            }

            // 带%的百分数及大于1的数转换为小数
            float value = TaxNumberFormat.parseFloat(item.replace("%", ""));
            // A value over 1, or one written with %, is divided by 100. Both 3% and 3 give 0.03,
            // while 0.03 and 1 stay as read.
            if(value > 1 || item.contains("%")) {
                value /= 100.0f;
            }

            // A rate equal to 0.13f is left out. For 3%、13%、10% the result is 0.03 and 0.1,
            // because 13/100 in float equals 0.13f.
            if(value != 0.13f) {
                taxRates.add(value);
            }
        }
        return taxRates;
    }

    /**
     * True only for Y after trimming, so y, N, empty or null all give false.
     */
    public static boolean isYChar(String str) {
        if(str == null) {
            return false;
        }
        return "Y".equals(str.trim());
    }
}
