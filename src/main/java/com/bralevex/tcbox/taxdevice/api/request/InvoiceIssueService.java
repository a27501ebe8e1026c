/*
 * Builds the FPKJ request XML that asks the tax device to issue an invoice, and reads the device's
 * reply back into a TaxInvoice. buildRequest checks and validates the InvoiceView and stamps it
 * with the machine number from the disk info. It then picks the roll-invoice layout or the
 * standard layout by invoice type code. Both layouts write top-level tags in a fixed order, nest
 * goods rows as numbered "group" elements, and finish with an "input" parent and the FPKJ id.
 * parseResponse hands the XML to the parser, which calls onStartTag for each element to fill one
 * TaxInvoice kept in the parse result.
 */
package com.bralevex.tcbox.taxdevice.api.request;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.data.TcboxConstants;
import com.bralevex.tcbox.goods.model.TaxGoods;
import com.bralevex.tcbox.invoice.model.InvoiceView;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 功能描述：发票开具请求处理；
 */
public final class InvoiceIssueService extends RequestService<InvoiceIssueService.IssueParam> {
    // 商品税率不一致时使用的综合税率标记
    private final BigDecimal fallbackRate = new BigDecimal("99.01");

    /**
     * Request parameters for issuing: the invoice form, read only by buildRequest.
     */
    public static class IssueParam implements RequestService.RequestParams {
        /**
         * May be null; buildRequest turns a null invoice into error 21 instead of building
         * anything.
         */
        final InvoiceView invoice;

        public IssueParam(InvoiceView invoice) {
            this.invoice = invoice;
        }
    }

    @Override
    public Response<String> buildRequest(IssueParam param, DeviceInfoProvider deviceInfoProvider) {
        InvoiceView invoice = param.invoice;
        // Device info is fetched before the invoice null check, so the provider is consulted even
        // when the request is rejected.
        TaxDiskParams taxDiskParams = deviceInfoProvider.getTaxDeviceInfo();

        // A null invoice must be caught here, because the next step calls isValid on it.
        if (invoice == null)
            return new Response<>(new ErrorInfo(21, "发票开具表单数据为空"));

        ErrorInfo errorInfo = invoice.isValid();
        // Validation errors are returned as they are, with no request text.
        if (errorInfo.hasError()) return new Response<>(errorInfo);

        // Must run before building: the standard layout writes this machine number into the kpjh
        // tag, while the roll layout does not use it.
        invoice.setKpJh(deviceInfoProvider.getTaxDiskInfo().kpJh);

        // Roll invoices get their own tag layout; every other type code goes to the standard
        // layout.
        if (TcboxConstants.FP_JUAN_PIAO.equals(invoice.getFpLxDm()))
            return buildJuanPiaoRequest(taxDiskParams, invoice);

        return buildStandardRequest(taxDiskParams, invoice);
    }

    @Override
    public Response parseResponse(String responseXml, IssueParam param, XmlParser parser) {
        // The parser walks the reply and calls back onStartTag on this service for each element.
        XmlParser.ParseResult parseResult = parser.parse(responseXml, this);

        // The cast relies on onStartTag having stored a TaxInvoice; the parser's process code and
        // message become the ErrorInfo.
        return new Response<>((TaxInvoice) parseResult.data,
        new ErrorInfo(parseResult.processCode, parseResult.errorMessage));
    }

    @Override
    public boolean onStartTag(XmlReader reader, String namespace, String qName, XmlParser.ParseResult parseResult) throws IOException, XmlPullParserException {
        // Created on the first start tag so that every later callback fills the same TaxInvoice.
        if (parseResult.data == null) parseResult.data = new TaxInvoice();

        TaxInvoice invoice = (TaxInvoice) parseResult.data;

        if (qName.equals("fplxdm")) {
            invoice.fplxdm = reader.readTextOfTag(namespace, qName);
        } else if (qName.equals("fpdm")) {
            invoice.code = reader.readTextOfTag(namespace, qName);
        } else if (qName.equals("fphm")) {
            invoice.number = reader.readTextOfTag(namespace, qName);
        } else if (qName.equals("kprq")) {
            // Unlike the other fields, the date is read with the pattern yyyyMMdd rather than as
            // raw text.
            invoice.date = reader.readDate("yyyyMMdd");
        } else if (qName.equals("skm")) {
            invoice.skm = reader.readTextOfTag(namespace, qName);
        } else if (qName.equals("qmz")) {
            invoice.qmz = reader.readTextOfTag(namespace, qName);
        } else {
            // Tags not listed here are reported as unhandled with false; handled tags return true.
            return false;
        }

        return true;
    }

    /**
     * Builds the roll-invoice request: seller, buyer and device tags, then an sfxm block with one
     * numbered group per goods row, then totals, remark, payee, drawer and original invoice
     * references.
     */
    private Response<String> buildJuanPiaoRequest(TaxDiskParams taxDeviceInfo, InvoiceView invoice) {
        XmlBuilder builder = new XmlBuilder();

        // The same millisecond timestamp is used as both the request serial fpqqlsh and kzx2, so
        // the two always match.
        String xlh = String.valueOf(System.currentTimeMillis());
        builder.appendTag("fpqqlsh", xlh); // 0
        builder.appendTag("jqbh", "000000000000"); // 1
        builder.appendTag("keypwd", taxDeviceInfo.zskl); // 2
        builder.appendTag("xhdwdm", invoice.getNsrSbh()); // 3 销项单位代码
        builder.appendTag("xhdwmc", invoice.getNsrMc(), 80); // 4
        builder.appendTag("sksbbh", taxDeviceInfo.sksbbh); // 5
        builder.appendTag("sksbkl", taxDeviceInfo.sksbkl); // 6

        // An empty type code falls back to "025".
        String fplxdm = invoice.getFpLxDm().isEmpty() ? "025" : invoice.getFpLxDm();
        builder.appendTag("fplxdm", fplxdm); // 7 发票类型代码
        builder.appendTag("kplx", invoice.getKpLx()); // 8
        builder.appendTag("ghdwdm", invoice.getGfNsrSbh()); // 9
        builder.appendTag("ghdwmc", invoice.getGfNsrMc(), 80); // a
        builder.appendTag("kzx2", xlh); // b  开票系统生成的序列号  发票流水号
        builder.appendTag("bmbbbh", invoice.getSpbmBbh()); // c

        XmlBuilder sfxmBuilder = new XmlBuilder();
        // One child builder is reused for every row; it is cleared at the top of each pass so rows
        // do not pile up.
        XmlBuilder childBuilder = new XmlBuilder();
        int i = 1;
        for (TaxGoods goods : invoice.getTaxGoods()) {

            childBuilder.clear();
            childBuilder.appendTag("xm", goods.getFullName(),40); // 0
            // A zero price, quantity or tax-inclusive price is written as an empty tag, not as 0;
            // doubleValue makes 0.00 count as zero too.
            if (goods.price.doubleValue() != 0)
                childBuilder.appendTagPrice("dj", goods.price); // 1
            else
                childBuilder.appendTag("dj", ""); // 1
            if (goods.quantity.doubleValue() != 0)
                childBuilder.appendTagQuantity("sl", goods.quantity); // 2
            else
                childBuilder.appendTag("sl", ""); // 2
            childBuilder.appendTagAmount("je", goods.amount); // 3
            childBuilder.appendTagTaxRate("zsl", goods.taxrate); // 4
            childBuilder.appendTagAmount("se", goods.taxAmount); // 5
            if (goods.taxPrice.doubleValue() != 0)
                childBuilder.appendTagTaxPrice("hsdj", goods.taxPrice); // 6
            else
                childBuilder.appendTag("hsdj", ""); // 6
            childBuilder.appendTagAmount("hsje", goods.totalAmount); // 7
            childBuilder.appendTag("spbm", goods.taxCode); // 8
            childBuilder.appendTag("zxbm", goods.zxCode); // 9
            childBuilder.appendTag("yhzcbs", goods.yhzcbs); // a
            // A lslbs below 1 is written as an empty tag.
            if (goods.lslbs < 1)
                childBuilder.appendTag("lslbs", ""); // b
            else
                childBuilder.appendTag("lslbs", goods.lslbs); // b

            childBuilder.appendTag("zzstsgl", goods.zzstsgl); // c

            // Rows are numbered from 1, so the third goods row gets xh="3".
            sfxmBuilder.appendTag("group", childBuilder.toString(), String.format("xh=\"%d\"", i++));
        }

        // The count attribute equals the number of goods, which matches the number of groups
        // written above.
        builder.appendTag("sfxm", sfxmBuilder.toString(),
                String.format("count=\"%d\"", invoice.getTaxGoods().size())); // d  发票清单

        builder.appendTagAmount("hjje", invoice.getAmount()); // e
        builder.appendTagAmount("hjse", invoice.getTaxAmount()); // f

        builder.appendTagAmount("jshj", invoice.getTotalAmount()); // g
        builder.appendTag("bz", invoice.getRemark(), 120); // h
        builder.appendTag("skr", invoice.getPayee(),20); // i
        builder.appendTag("kpr", invoice.getDrawer()); // j

        builder.appendTag("yfpdm", invoice.getYfpDm()); // u
        builder.appendTag("yfphm", invoice.getYfpHm()); // v

        builder.appendTag("ghdwsjh", invoice.getGfSjh()); // am

        // As in each request builder here, the input parent and the FPKJ id come after every child
        // tag.
        builder.appendParentTag("input", null);
        builder.complete("id=\"FPKJ\"");

        return new Response<>(builder.toString());

    }

    /**
     * Builds the standard request. Seller, buyer and device tags come first, then goods rows
     * placed by type and row count, then the common rate, totals, remark, people, machine number,
     * red-info number and original invoice references.
     */
    private Response<String> buildStandardRequest(TaxDiskParams deviceInfo, InvoiceView invoice) {
        XmlBuilder builder = new XmlBuilder();

        String xlh = String.valueOf(System.currentTimeMillis());
        builder.appendTag("fpqqlsh", xlh); // 0
        builder.appendTag("jqbh", "000000000000"); // 1
        // Special invoices send the same device number and password under the skpbh/skpkl tag
        // names; other types use sksbbh/sksbkl.
        if (invoice.getFpLxDm().equals(TcboxConstants.FP_ZHUAN_PIAO)) {
            builder.appendTag("skpbh", deviceInfo.sksbbh); // 2
            builder.appendTag("skpkl", deviceInfo.sksbkl); // 3
        } else {
            builder.appendTag("sksbbh", deviceInfo.sksbbh); // 2
            builder.appendTag("sksbkl", deviceInfo.sksbkl); // 3
        }
        builder.appendTag("keypwd", deviceInfo.zskl); // 4
        builder.appendTag("fplxdm", invoice.getFpLxDm()); // 5
        builder.appendTag("fpdm", invoice.getInvoiceCode()); // 6
        builder.appendTag("fphm", invoice.getInvoiceNumber()); // 7
        builder.appendTag("kplx", invoice.getKpLx()); // 8
        builder.appendTag("tspz", "00"); // 9 特殊票种
        builder.appendTag("xhdwsbh", invoice.getNsrSbh()); // a
        builder.appendTag("xhdwmc", invoice.getNsrMc(), 80); // b
        builder.appendTag("xhdwdzdh", invoice.getXfDzDh()); // c
        builder.appendTag("xhdwyhzh", invoice.getXfKhhZh()); // d
        builder.appendTag("ghdwsbh", invoice.getGfNsrSbh()); // e
        builder.appendTag("ghdwmc", invoice.getGfNsrMc(), 80); // f
        builder.appendTag("ghdwdzdh", invoice.getGfDzDh()); // g
        builder.appendTag("ghdwyhzh", invoice.getGfKhhZh()); // h
        builder.appendTag("bmbbbh", invoice.getSpbmBbh()); // i
        builder.appendTag("hsslbs", invoice.getHsSlBs()); // j

        // Computed once and used both for the zhsl tag and for the summary row when the list mode
        // is used.
        BigDecimal taxRate = commonTaxRate(invoice);

        XmlBuilder summaryBuilder = new XmlBuilder();
        List<TaxGoods> goodsList = invoice.getTaxGoods();

        // 是否启用清单
        int qdbz = goodsList.size() > 8 ? 1 : 0;

        String fplxdm = invoice.getFpLxDm();

        XmlBuilder childBuilder = new XmlBuilder();
        // 电子发票
        if (TcboxConstants.FP_DIAN_ZI_PIAO.equals(fplxdm)) {
            // Electronic invoices always put every row in fyxm and force qdbz to 0, whatever the
            // count; for example 12 rows give fyxm count="12" and qdbz 0.
            builder.appendTag("fyxm", appendGoodsList(childBuilder, goodsList).toString(),
                    String.format("count=\"%d\"", goodsList.size()));
            qdbz = 0;
        } else {
            // Other types with more than 8 rows get one summary group in fyxm plus all rows in
            // qdxm: 9 rows give fyxm count="1" and qdxm count="9". With 8 or fewer, every row goes
            // into fyxm.
            if (qdbz != 0) {
                // 超过 8 行时，票面只开一行汇总，明细放入清单
                appendGoodsDetail(summaryBuilder, buildSummaryGoods(invoice, taxRate));
                childBuilder.clear();
                childBuilder.appendTag("group", summaryBuilder.toString(), "xh=\"1\"");

                // toString must be taken here, before the next line's appendGoodsList clears and
                // reuses childBuilder.
                builder.appendTag("fyxm", childBuilder.toString(), "count=\"1\"");
                builder.appendTag("qdxm", appendGoodsList(childBuilder, goodsList).toString(),
                        String.format("count=\"%d\"", goodsList.size()));
            } else {
                builder.appendTag("fyxm", appendGoodsList(childBuilder, goodsList).toString(),
                        String.format("count=\"%d\"", goodsList.size()));
            }

            childBuilder.clear();
        }

        // Holds the shared rate, or 99.01 when the goods rates differ.
        builder.appendTagTaxRate("zhsl", taxRate); // k
        builder.appendTagAmount("hjje", invoice.getAmount()); // l
        builder.appendTagAmount("hjse", invoice.getTaxAmount()); // m
        builder.appendTagAmount("jshj", invoice.getTotalAmount()); // n
        // The remark gets the red-invoice and margin-tax prefixes from buildRemark before the
        // user's text.
        builder.appendTag("bz", buildRemark(invoice), 240); // o

        builder.appendTag("skr", invoice.getPayee()); // p
        builder.appendTag("fhr", invoice.getRechecker()); // q
        builder.appendTag("kpr", invoice.getDrawer()); // r
        // jmbbh reuses the same timestamp as fpqqlsh.
        builder.appendTag("jmbbh", xlh); // s
        // The first row's name is used, so the list must not be empty; an empty list already fails
        // in commonTaxRate through get(0).
        builder.appendTag("zyspmc", goodsList.get(0).getFullName()); // t
        builder.appendTag("spsm", ""); // u
        // qdbz is 1 only when the summary-plus-list layout was used.
        builder.appendTag("qdbz", qdbz); // v
        builder.appendTag("ssyf", ""); // w
        builder.appendTag("kpjh", invoice.getKpJh()); // x 开票机号
        builder.appendTag("tzdbh", getRedInfoNumber(invoice)); // y
        builder.appendTag("yfpdm", invoice.getYfpDm()); // z
        builder.appendTag("yfphm", invoice.getYfpHm()); // aa
        builder.appendTag("xhdwsjh", invoice.getXfSjh()); // ab
        builder.appendTag("ghdwsjh", invoice.getGfSjh());// ac
        // A fixed value of sixteen zeros is sent.
        builder.appendTag("qmcs", "0000000000000000"); // ad

        builder.appendParentTag("input", null);
        builder.complete("id=\"FPKJ\"");

        return new Response<>(builder.toString());
    }

    /**
     * Returns the first goods rate when every row's rate compares equal, and otherwise the 99.01
     * marker. compareTo ignores scale, so 0.13 and 0.130 match, while the rates 0.13, 0.13 and
     * 0.06 give 99.01.
     */
    private BigDecimal commonTaxRate(InvoiceView invoice) {
        List<TaxGoods> goodsList = invoice.getTaxGoods();

        BigDecimal taxRate = goodsList.get(0).taxrate;

        for (TaxGoods goods : goodsList) {
            if (taxRate.compareTo(goods.taxrate) != 0) {
                return this.fallbackRate;
            }
        }

        return taxRate;
    }

    private String getRedInfoNumber(InvoiceView invoice) {
        // Returns the red information-table number, or an empty string when none is set.
        if (invoice.getXxbbh().isEmpty())
            return "";
        return invoice.getXxbbh();
    }

    /**
     * Builds the single face row shown when details move to the list: a fixed "详见销货清单" name, the
     * invoice's totals, the common rate, fphxz 3, hsbz false and yhzcbs 0.
     */
    private TaxGoods buildSummaryGoods(InvoiceView invoice, BigDecimal taxRate) {
        TaxGoods summaryGoods = new TaxGoods("详见销货清单", "0", "0", "0");
        summaryGoods.fphxz = 3;
        summaryGoods.amount = invoice.getAmount();
        summaryGoods.taxrate = taxRate;
        summaryGoods.taxAmount = invoice.getTaxAmount();
        summaryGoods.hsbz = false;
        summaryGoods.yhzcbs = 0;

        return summaryGoods;
    }

    /**
     * Clears the caller's builder, so earlier content is lost. For each row, the detail is
     * rendered into the shared fyxmBuilder (which appendGoodsDetail clears first) and wrapped as
     * group xh=1, 2, and so on. The same builder is returned so callers can chain toString.
     */
    private XmlBuilder appendGoodsList(XmlBuilder builder, List<TaxGoods> goodsList) {
        builder.clear();

        XmlBuilder fyxmBuilder = new XmlBuilder();
        int i = 1;
        for (TaxGoods goods : goodsList) {
            appendGoodsDetail(fyxmBuilder, goods);
            builder.appendTag("group", fyxmBuilder.toString(), String.format("xh=\"%d\"", i++));
        }

        return builder;
    }

    /**
     * Examples with remark "R": kpLx 0 and hsSlBs 2 give "差额征税:R". kpLx 1 on a special invoice
     * gives "红字发票信息表编号" plus xxbbh plus "R". kpLx 1 on other types with hsSlBs 0 gives
     * "对应正数发票代码:A号码:BR" for original code A and number B. Any other mix gives just "R".
     */
    private String buildRemark(InvoiceView invoice) {
        StringBuilder remarkBuilder = new StringBuilder();

        int kpLx = invoice.getKpLx();
        int hsSlBs = invoice.getHsSlBs();

        if (kpLx == 0) {
            if (hsSlBs == 2)
                remarkBuilder.append("差额征税:");
        } else  if (invoice.getKpLx() == 1) {
            // 冲红
            if (invoice.getFpLxDm().equals(TcboxConstants.FP_ZHUAN_PIAO)) {
                remarkBuilder.append("红字发票信息表编号" + invoice.getXxbbh());
            } else {
                String ref = String.format("对应正数发票代码:%s号码:%s", invoice.getYfpDm(), invoice.getYfpHm());

                if (hsSlBs == 0) {
                    remarkBuilder.append(ref);
                } else if (hsSlBs == 2) {
                    remarkBuilder.append(ref);
                    remarkBuilder.append("差额征税");
                }
            }
        }

        // The user's remark is always appended last, after any prefix.
        remarkBuilder.append(invoice.getRemark());

        return remarkBuilder.toString();
    }

    /**
     * Clears the builder and writes one goods row for the standard layout; zero quantity and price
     * are written as empty tags.
     */
    private XmlBuilder appendGoodsDetail(XmlBuilder builder, TaxGoods goods) {
        builder.clear();

        builder.appendTag("fphxz", goods.fphxz); // ab
        builder.appendTag("spmc", goods.getFullName(),92); // ad
        builder.appendTag("spsm", ""); // af
        builder.appendTag("ggxh", goods.ggxh); // ah
        builder.appendTag("dw", goods.unit); // aj
        if (goods.quantity.doubleValue() != 0)
            builder.appendTagQuantity("spsl", goods.quantity);
        else
            builder.appendTag("spsl", "");

        if (goods.price.doubleValue() != 0)
            builder.appendTagPrice("dj", goods.price);
        else
            builder.appendTag("dj", "");

        builder.appendTagAmount("je", goods.amount); // an
        // A row carrying the 99.01 marker, such as the summary row when rates differ, gets an
        // empty sl tag; comparing doubleValue ignores scale.
        if (goods.taxrate.doubleValue() == this.fallbackRate.doubleValue())
            builder.appendTag("sl", "");
        else
            builder.appendTagTaxRate("sl", goods.taxrate); // ap

        builder.appendTagAmount("se", goods.taxAmount);
        // hsbz is always written as 0; the row's own hsbz field is not read here.
        builder.appendTag("hsbz", 0);
        builder.appendTag("spbm", goods.taxCode); // aw
        builder.appendTag("zxbm", goods.zxCode); // ay

        // A negative yhzcbs is written as an empty tag, and 0 or more is written as is.
        if (goods.yhzcbs < 0)
            builder.appendTag("yhzcbs", ""); // ba
        else
            builder.appendTag("yhzcbs", goods.yhzcbs);

        // A lslbs below 1 is written as an empty tag; here the tag is named slbs, unlike the roll
        // layout's lslbs.
        if (goods.lslbs < 1)
            builder.appendTag("slbs", ""); // bc
        else
            builder.appendTag("slbs", goods.lslbs);

        builder.appendTag("zzstsgl", goods.zzstsgl); //be

        return builder;
    }
}
