/*
 * Uploads a red invoice information table built from an existing invoice. buildRequest copies the
 * parameters and the source TaxInvoice's parties, totals and goods into a RedInvoiceInfo, then
 * derives the application number, a common tax rate and the dslbs flag. buildRequestXml writes the
 * record as an input element with id TCHZXXBSC and nests one numbered group per goods item.
 * parseResponse reads the single returned record with RedInfoQuery.RedInfoItemReader.
 */
package com.bralevex.tcbox.taxdevice.api.request;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.goods.model.TaxGoods;
import com.bralevex.tcbox.invoice.model.RedInvoiceInfo;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.taxation.arith.TaxPlaces;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.protocol.api.XmlResponseHandler;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 上传红字发票信息表
 *
 */
public final class RedInfoSubmit extends RequestService<RedInfoSubmit.SubmitParams> {

    @Override
    public Response<String> buildRequest(SubmitParams params, DeviceInfoProvider provider) {
        TaxDiskInfo taxDiskInfo = provider.getTaxDiskInfo();

        // prepare data
        RedInvoiceInfo redInfo = new RedInvoiceInfo();
        redInfo.fplxdm = params.fpLxDm;
        redInfo.xxblx = params.xxbLx;
        redInfo.setSqsm(params.sqSm);
        redInfo.tkrq = params.tkSj;
        redInfo.sqly = params.sqLy;
        redInfo.lxdh = params.lxDh;
        // The application number is the device number followed by tkSj as yyMMddHHmmss. Two tables
        // built in the same second on one device therefore get the same number.
        redInfo.sqdbh = buildSqdbh(taxDiskInfo.skSbBh, params.tkSj);

        TaxInvoice srcInvoice = params.invoice;
        redInfo.yfpdm = srcInvoice.code;
        redInfo.yfphm = srcInvoice.number;
        redInfo.ghdwdm = srcInvoice.gfNsrSbh;
        redInfo.ghdwmc = srcInvoice.gfNsrMc;
        redInfo.xhdwdm = srcInvoice.xfNsrSbh;
        redInfo.xhdwmc = srcInvoice.xfNsrMc;
        redInfo.bmbbbh = srcInvoice.bmbbbh;
        redInfo.hsslbs = srcInvoice.hsslbs;
        redInfo.goodsList.addAll(srcInvoice.goodsList);

        redInfo.hjje = srcInvoice.amount;
        redInfo.hjse = srcInvoice.taxAmount;
        // zhsl is the one rate shared by all goods, or -1 when the rates differ, and dslbs is then
        // 1 for -1 and 0 otherwise. Rates 0.13 and 0.13 give zhsl 0.13 and dslbs 0. Rates 0.13 and
        // 0.06 give -1 and 1.
        redInfo.zhsl = commonTaxRate(redInfo.goodsList);
        redInfo.dslbs = redInfo.zhsl.doubleValue() < 0 ? 1 : 0;

        return buildRequestXml(provider.getTaxDiskInfo(), redInfo); // 组件XML
    }

    @Override
    public Response parseResponse(String responseXml, SubmitParams params, XmlParser xmlParser) {
        // formart numbric and datetime format
        TaxPlaces taxPlaces = TaxPlaces.createWithFpLxDm(params.fpLxDm);

        // parse response
        XmlResponseHandler xmlExtractor = new XmlResponseHandler<>(new RedInfoQuery.RedInfoItemReader(null, "group"));
        // The reader has no namespace and uses tag group, so the reply is read as one record
        // rather than a list.
        RedInvoiceInfo redInfo = (RedInvoiceInfo) xmlParser.parse(responseXml, xmlExtractor, taxPlaces);
        return new Response<>(redInfo, xmlExtractor.getError());
    }

    private Response<String> buildRequestXml(TaxDiskInfo diskInfo, RedInvoiceInfo redInfo) {
        XmlBuilder output = new XmlBuilder();
        output.appendTag("nsrsbh", diskInfo.nsrSbh);
        output.appendTag("kpjh", diskInfo.kpJh);
        output.appendTag("sksbbh", diskInfo.skSbBh);
        output.appendTag("sqdbh", redInfo.sqdbh);
        output.appendTag("xxblx", redInfo.xxblx);
        output.appendTag("yfpdm", redInfo.yfpdm);
        output.appendTag("yfphm", redInfo.yfphm);
        output.appendTag("szlb", redInfo.szlb);
        output.appendTag("dslbs", redInfo.dslbs);
        output.appendTag("tkrq", redInfo.tkrq, "yyyy-MM-dd");
        output.appendTag("ghdwmc", redInfo.ghdwmc);
        output.appendTag("ghdwdm", redInfo.ghdwdm);
        output.appendTag("xhdwmc", redInfo.xhdwmc);
        output.appendTag("xhdwdm", redInfo.xhdwdm);
        output.appendTagAmount("hjje", redInfo.hjje);
        // 混合税率：空
        if (redInfo.zhsl.doubleValue() < 0) {
            output.appendTag("zhsl", "");
        } else {
            output.appendTagTaxRate("zhsl", redInfo.zhsl);
        }
        output.appendTagAmount("hjse", redInfo.hjse);
        output.appendTag("sqsm", redInfo.sqsm);
        output.appendTag("sqly", redInfo.sqly);
        output.appendTag("lxdh", redInfo.lxdh);
        output.appendTag("hsslbs", redInfo.hsslbs);
        output.appendTag("bmbbbh", redInfo.bmbbbh);
        // The goods XML is built in a separate builder and embedded as the fyxm content, with a
        // count attribute equal to the number of goods.
        output.appendTag("fyxm", appendGoodsList(new XmlBuilder(), redInfo.goodsList).toString(),
                String.format("count=\"%d\"", redInfo.goodsList.size()));
        output.appendParentTag("input", null);
        output.complete("id=\"TCHZXXBSC\"");

        return new Response(output.toString());
    }

    private String buildSqdbh(String skSbBh, Date tkSj) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared. The
        // suffix is twelve digits, two each for year, month, day, hour, minute and second.
        return skSbBh + new SimpleDateFormat("yyMMddHHmmss").format(tkSj);
    }

    /**
     * 获取其中的共同税率
     *
     * @param goodsList
     * @return 如果明显不存在，返回-1
     */
    private BigDecimal commonTaxRate(List<TaxGoods> goodsList) {
        // The list needs at least one item, because an empty list makes get(0) throw. compareTo
        // ignores scale, so 0.13 and 0.130 count as the same rate.
        BigDecimal taxRate = goodsList.get(0).taxrate;

        for (TaxGoods g : goodsList) {
            if (taxRate.compareTo(g.taxrate) != 0) {
                return BigDecimal.ONE.negate();
            }
        }

        return taxRate;
    }

    /**
     * Clears the passed builder, then reuses one item builder for every goods entry.
     * appendGoodsItem clears that builder first, so each group holds only its own item. Numbering
     * starts at 1, so two goods give xh="1" and xh="2".
     */
    private XmlBuilder appendGoodsList(XmlBuilder output, List<TaxGoods> goodsList) {
        output.clear();
        int index = 1;
        final XmlBuilder goodsSb = new XmlBuilder();

        for (TaxGoods goods : goodsList) {
            appendGoodsItem(goodsSb, goods);
            output.appendTag("group", goodsSb.toString(), String.format("xh=\"%d\"", index++));
        }

        return output;
    }

    private static XmlBuilder appendGoodsItem(XmlBuilder output, TaxGoods goods) {
        output.clear();
        output.appendTag("spmc", goods.getFullName());
        output.appendTag("dw", goods.unit);
        // When either taxPrice or quantity is zero, both dj and spsl are sent as empty tags
        // instead of numbers.
        if (goods.taxPrice.doubleValue() == 0 || goods.quantity.doubleValue() == 0) {
            output.appendTag("dj", "");
        } else {
            output.appendTagPrice("dj", goods.price);
        }
        output.appendTagTaxRate("sl", goods.taxrate);
        output.appendTag("ggxh", goods.ggxh);
        if (goods.taxPrice.doubleValue() == 0 || goods.quantity.doubleValue() == 0) {
            output.appendTag("spsl", "");
        } else {
            output.appendTagPrice("spsl", goods.quantity);
        }

        output.appendTagAmount("je", goods.amount);
        output.appendTagAmount("se", goods.taxAmount);
        output.appendTag("hsbz", "N");
        output.appendTag("spbm", goods.taxCode);
        output.appendTag("zxbm", goods.zxCode);
        output.appendTag("yhzcbs", goods.yhzcbs);
        // lslbs values below 1, including 0, are sent as empty tags. Values of 1 or more are
        // written as numbers.
        if (goods.lslbs < 1) {
            output.appendTag("lslbs", "");
        } else {
            output.appendTag("lslbs", goods.lslbs);
        }
        output.appendTag("zzstsgl", goods.zzstsgl);
        return output;
    }


    /**
     * Immutable upload input. The invoice supplies parties, totals and goods, and tkSj supplies
     * both the table date and the application-number suffix.
     */
    public static final class SubmitParams implements RequestService.RequestParams {
        public final String fpLxDm;
        public final int xxbLx;
        public final int sqSm;
        public final Date tkSj;
        public final String sqLy;
        public final String lxDh;
        public final TaxInvoice invoice;

        public SubmitParams(String fpLxDm, int xxbLx, int sqSm, Date tkSj, String sqLy, String lxDh, TaxInvoice invoice) {
            this.fpLxDm = fpLxDm;
            this.xxbLx = xxbLx;
            this.sqSm = sqSm;
            this.tkSj = tkSj;
            this.sqLy = sqLy;
            this.lxDh = lxDh;
            this.invoice = invoice;
        }
    }
}
