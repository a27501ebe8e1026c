/*
 * Builds the invoice-query request sent to a tax device and turns the device's XML reply into a
 * list of TaxInvoice objects. buildRequest checks the device info first and then writes eight body
 * elements in a fixed order. parseResponse builds TaxPlaces from the query's invoice type and
 * passes it down a chain of readers: InvoiceListReader, then InvoiceReader, then GoodsReader or
 * DetailGoodsReader. Each invoice then gets the query's invoice type. InvoiceReader keeps
 * per-invoice state in detailItems between onReadStart, onReadTag and onReadEnded, so one instance
 * can only read one invoice at a time.
 */
package com.bralevex.tcbox.taxdevice.api.request;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.goods.model.TaxGoods;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.taxation.arith.TaxPlaces;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.protocol.api.XmlResponseHandler;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 查询发票信息。
 */
public final class InvoiceQuery extends RequestService<InvoiceQuery.QueryParams> {

    /**
     * 生成请求XML报文。
     * @param queryParams 查询参数。
     * @param deviceInfoProvider 设备信息提供者。
     * @return 请求XML构造创建的结果。
     */
    @Override
    public Response<String> buildRequest(QueryParams queryParams, DeviceInfoProvider deviceInfoProvider) {
        // diskInfo is fetched before validation, but its fields are read only after
        // validateDeviceInfo reports no error.
        TaxDiskParams diskInfo = deviceInfoProvider.getTaxDeviceInfo();
        // When validation fails, the Response carries only the error and no request XML is built.
        ErrorInfo diskError = validateDeviceInfo(deviceInfoProvider);
        if (diskError.hasError()) {
            // 有发生错误，返回该错误
            return new Response<>(diskError);
        }
        // 根据请求参数情况，构造其请求报文正文部分XML元素：
        final String[] tagOrder = new String[] {
                "jqbh","nsrsbh","sksbbh","sksbkl","fplxdm","cxfs","cxtj", "input"
        };

        // The order of the appendTag calls below fixes the element order in the request body,
        // following tagOrder index by index.
        XmlBuilder xmlBuilder = new XmlBuilder();

        // jqbh is always sent as this fixed literal rather than a value taken from the device.
        xmlBuilder.appendTag(tagOrder[0],
                "000000000000");
        // The taxpayer number comes from getTaxDiskInfo(), a different accessor from the
        // getTaxDeviceInfo() result held in diskInfo.
        xmlBuilder.appendTag(tagOrder[1],
                deviceInfoProvider.getTaxDiskInfo().nsrSbh);
        xmlBuilder.appendTag(tagOrder[2],
                diskInfo.sksbbh);
        xmlBuilder.appendTag(tagOrder[3],
                diskInfo.sksbkl);
        // The same invoiceType is used again in parseResponse to choose TaxPlaces and to stamp
        // every parsed invoice.
        xmlBuilder.appendTag(tagOrder[4],
                queryParams.invoiceType);
        // mode is one of the three values set by the QueryParams constructors: 0 by number range,
        // 1 by date range, 4 for all invoices.
        xmlBuilder.appendTag(tagOrder[5],
                queryParams.mode);
        // In mode 4, condition is the empty string.
        xmlBuilder.appendTag(tagOrder[6],
                queryParams.condition);

        // The input element is appended as a parent tag with null content.
        xmlBuilder.appendParentTag(tagOrder[7],
                null); // 空元素

        // complete is called only after every body element has been appended, and it receives the
        // request's id attribute.
        xmlBuilder.complete("id=\"FPCX\"");

        // On success the Response holds the request text and no error.
        return new Response<>(xmlBuilder.toString());
    }

    /**
     * 解析发票查询操作的结果XML文本。
     * @param xmlContent 服务返回的XML内容。
     * @param queryParams 查询参数。
     * @param xmlParser XML解析器。
     * @return 解析查询结果的情况。
     */
    @Override
    public Response parseResponse(String xmlContent, QueryParams queryParams, XmlParser xmlParser) {
        // fplxdm -> TaxPlaces
        TaxPlaces places = TaxPlaces.createWithFpLxDm(queryParams.invoiceType);
        // 解析
        XmlResponseHandler<List<TaxInvoice>, TaxPlaces> xmlHandler = new XmlResponseHandler<>(new InvoiceListReader());
        // The handler records the device's error code and message while parsing, and parse may
        // return null; both outcomes are handled below.
        List<TaxInvoice> invoices = xmlParser.parse(xmlContent, xmlHandler, places);

        // When parsing yields null, the Response still carries null data together with the
        // device's error info.
        if (invoices != null) {
            // 将发票种类应用到每张发票
            for (TaxInvoice invoice : invoices) {
                // InvoiceListReader skips the fplxdm element in the reply, so the invoice type is
                // copied here from the query instead.
                invoice.fplxdm = queryParams.invoiceType;
            }
        }
        // 返回解析的结果以及服务返回的错误信息
        return new Response<>(invoices, new ErrorInfo(xmlHandler.errorCode, xmlHandler.errorMessage));
    }

    // 发票查询条件参数。
    public static class QueryParams implements RequestParams {
        // 查询方式
        final int mode;
        // 发票种类
        final String invoiceType;
        // 查询条件
        final String condition;

        /**
         * 构建按发票号码查询的参数。
         * @param invoiceType 发票种类。
         * @param code 发票代码。
         * @param minNumber 发票最小号码。
         * @param maxNumber 发票最大号码，为空时取最小号码。
         */
        public QueryParams(String invoiceType, String code, String minNumber, String maxNumber) {
            // The condition joins code, start number and end number with no separator. For
            // example, code "A", min "7" and an empty max give "A77". maxNumber must not be null,
            // because isEmpty is called on it.
            this.mode = 0;
            this.invoiceType = invoiceType;
            this.condition = code + minNumber + (maxNumber.isEmpty() ? minNumber : maxNumber);
        }

        /**
         * 构建按开票日期查询的参数。
         * @param invoiceType 发票种类。
         * @param startDate 查询开始日期。
         * @param endDate 查询结束日期。
         */
        public QueryParams(String invoiceType, Date startDate, Date endDate) {
            // A new formatter is created on each call. Each date becomes eight digits, so the
            // condition is sixteen digits: the start date followed by the end date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            this.mode = 1;
            this.invoiceType = invoiceType;
            this.condition = sdf.format(startDate) + sdf.format(endDate);
        }

        /**
         * 构建按“查询所有”的参数。
         * @param invoiceType 发票种类。
         */
        public QueryParams(String invoiceType) {
            // The "all" mode needs no condition, so an empty string is stored and sent as cxtj.
            this.mode = 4;
            this.invoiceType = invoiceType;
            this.condition = "";
        }
    }

    /**
     * 发票列表读取解析类
     */
    private static final class InvoiceListReader extends XmlReader.AbstractObjectReader<List<TaxInvoice>, TaxPlaces> {

        /**
         * 开始读取时调用，创建用于存放发票的列表。
         * @return 发票列表。
         */
        @Override
        public List<TaxInvoice> onReadStart(XmlReader reader, TaxPlaces taxPlaces) {
            // A new list is created for each read; the invoices from every fpxx element are
            // appended to it.
            return new ArrayList<>();
        }

        @Override
        public boolean onReadTag(XmlReader reader, String tag, List<TaxInvoice> value, TaxPlaces taxPlaces) throws IOException, XmlPullParserException {
            String nameSpace = getNameSpace();
            // fplxdm is read only to move the parser past it; parseResponse sets the type on each
            // invoice afterwards.
            if (tag.equals("fplxdm")) {
                reader.readTextOfTag(nameSpace, tag); // 忽略
            } else if (tag.equals("fpxx")) {
                // A new InvoiceReader is created for each fpxx element, so its detailItems state
                // never carries over between fpxx blocks. Each invoice inside is a "group"
                // element.
                List<TaxInvoice> list = reader.readObjectList(tag, new InvoiceReader(nameSpace, "group"), taxPlaces);
                if (list != null) {
                    value.addAll(list);
                }
            } else {
                // Returning false tells the XmlReader that this tag was not handled here.
                return false;
            }
            return true;
        }

    }

    /**
     * Reads one invoice per "group" element. Line items from sfxm or fyxm are read straight into
     * goodsList. Items from qdxm are kept in detailItems and, in onReadEnded, replace goodsList.
     */
    private static final class InvoiceReader extends XmlReader.AbstractObjectReader<TaxInvoice, TaxPlaces> {

        /**
         * discountReader reads the sfxm items and goodsReader reads the fyxm and qdxm items; both
         * read their items as "group" elements.
         */
        private DetailGoodsReader discountReader; // 特殊的明细读取类
        private GoodsReader goodsReader; // 普通的明细读取类

        // 用于在读取“清单项目”时，处理。
        private List<TaxGoods> detailItems = new ArrayList<>();

        /**
         * levelList becomes the element name that marks one invoice; InvoiceListReader passes
         * "group".
         */
        public InvoiceReader(String nameSpace, String levelList) {
            this.namespace = nameSpace;
            this.tagName = levelList;

            discountReader = new DetailGoodsReader();
            discountReader.setTag(nameSpace, "group");

            goodsReader = new GoodsReader();
            goodsReader.setTag(nameSpace, "group");
        }

        @Override
        public TaxInvoice onReadStart(XmlReader reader, TaxPlaces taxPlaces) {
            // 先将清单明细列表清空
            detailItems.clear();
            // detailItems is reset at the start of each invoice so that qdxm items left from the
            // previous group do not replace this invoice's goods.
            return new TaxInvoice();
        }

        @Override
        public boolean onReadTag(XmlReader reader, String tag, TaxInvoice value, TaxPlaces taxPlaces) throws IOException, XmlPullParserException {
            String nameSpace = getNameSpace();
            // sfxm（发票明细）
            if (tag.equals("sfxm")) {
                // sfxm and fyxm both assign goodsList, so if both appear, the one read later wins.
                value.goodsList = reader.readObjectList(tag, discountReader, taxPlaces);
            }
            // fyxm（发票明细）
            else if (tag.equals("fyxm")) {
                value.goodsList = reader.readObjectList(tag, goodsReader, taxPlaces);
            }
            // qdxm（清单明细）
            else if (tag.equals("qdxm")) {
                // The qdxm list is only held here; it replaces goodsList when the invoice ends.
                detailItems = reader.readObjectList(tag, goodsReader, taxPlaces);
            }
            // qdbz「[0|1]」（清单标志）
            else if  (tag.equals("qdbz")) {
                // qdbz 0 discards any qdxm items read so far. A qdxm element that comes after qdbz
                // still fills detailItems again, so element order matters.
                if (reader.readIntOfTag(nameSpace, tag) == 0) {
                    // 无清单，清空清单明细
                    detailItems.clear();
                }
            }
            // hjje（合计金额）
            else if (tag.equals("hjje")) {
                value.amount = reader.readBigDecimalOfTag(nameSpace, tag);
            }
            // hjse（合计税额）
            else if (tag.equals("hjse")) {
                value.taxAmount = reader.readBigDecimalOfTag(nameSpace, tag);
            }
            // jshj（价税合计）
            else if (tag.equals("jshj")) {
                value.totalAmount = reader.readBigDecimalOfTag(nameSpace, tag);
            }
            // fpdm（发票代码）
            else if (tag.equals("fpdm")) {
                value.code = reader.readTextOfTag(nameSpace, tag);
            }
            // fphm（发票号码）
            else if (tag.equals("fphm")) {
                value.number = reader.readTextOfTag(nameSpace, tag);
            }
            // fpzt（发票状态）
            else if (tag.equals("fpzt")) {
                value.state = reader.readIntOfTag(nameSpace, tag);
            }
            // scbz（上传标志）
            else if (tag.equals("scbz")) {
                value.scBz = reader.readIntOfTag(nameSpace, tag);
            }
            // kprq（开票日期）
            else if (tag.equals("kprq")) {
                // The invoice date is parsed with the yyyyMMdd pattern instead of being kept as
                // text like kpsj.
                value.date = reader.readDate("yyyyMMdd");
            }
            // kpsj（开票时间）
            else if (tag.equals("kpsj")) {
                value.time = reader.readTextOfTag(nameSpace, tag);
            }
            // skm（税控码）
            else if (tag.equals("skm")) {
                value.skm = reader.readTextOfTag(nameSpace, tag);
            }
            // sksbbh（税控设备编号）
            else if (tag.equals("sksbbh")) {
                value.skSbBh = reader.readTextOfTag(nameSpace, tag);
            }
            // xhdwsbh（销货单位识别号）
            else if (tag.equals("xhdwsbh")) {
                // Both xhdwsbh and xhdwdm write xfNsrSbh, so when both are present the later
                // element wins.
                value.xfNsrSbh = reader.readTextOfTag(nameSpace, tag);
            }
            // skdwmc
            else if (tag.equals("skdwmc")) {
                value.skDwMc = reader.readTextOfTag(nameSpace, tag);
            }
            // xhdwdm（销货单位识别号）
            else if (tag.equals("xhdwdm")) {
                value.xfNsrSbh = reader.readTextOfTag(nameSpace, tag);
            }
            // xhdwmc（销货单位名称）
            else if (tag.equals("xhdwmc")) {
                value.xfNsrMc = reader.readTextOfTag(nameSpace, tag);
            }
            // xhdwdzdh（销货单位地址、电话）
            else if (tag.equals("xhdwdzdh")) {
                value.xfDzDh = reader.readTextOfTag(nameSpace, tag);
            }
            // xhdwyhzh（销货单位银行账号）
            else if (tag.equals("xhdwyhzh")) {
                value.xfKhhZh= reader.readTextOfTag(nameSpace, tag);
            }
            // ghdwdm（购货单位代码）
            else if (tag.equals("ghdwdm")) {
                // Both ghdwdm and ghdwsbh write gfNsrSbh, so the later element overwrites the
                // earlier one.
                value.gfNsrSbh = reader.readTextOfTag(nameSpace, tag);
            }
            // ghdwsbh（购货单位识别号）
            else if (tag.equals("ghdwsbh")) {
                value.gfNsrSbh = reader.readTextOfTag(nameSpace, tag);
            }
            // ghdwmc（购货单位名称）
            else if (tag.equals("ghdwmc")) {
                value.gfNsrMc = reader.readTextOfTag(nameSpace, tag);
            }
            // ghdwdzdh（购货地址、电话）
            else if (tag.equals("ghdwdzdh")) {
                value.gfDzDh = reader.readTextOfTag(nameSpace, tag);
            }
            // ghdwyhzh（购货单位银行账号）
            else if (tag.equals("ghdwyhzh")) {
                value.gfKhhZh = reader.readTextOfTag(nameSpace, tag);
            }
            // bmbbbh（编码表版本号）
            else if (tag.equals("bmbbbh")) {
                value.bmbbbh = reader.readTextOfTag(nameSpace, tag);
            }
            // bz（备注）
            else if (tag.equals("bz")) {
                value.remark = reader.readTextOfTag(nameSpace, tag);
            }
            // skr（收款人）
            else if (tag.equals("skr")) {
                value.payee = reader.readTextOfTag(nameSpace, tag);
            }
            // kpr（开票人）
            else if (tag.equals("kpr")) {
                value.drawer = reader.readTextOfTag(nameSpace, tag);
            }
            // fhr（复核人）
            else if (tag.equals("fhr")) {
                value.rechecker = reader.readTextOfTag(nameSpace, tag);
            }
            // yfpdm（原发票代码）
            else if (tag.equals("yfpdm")) {
                value.yfpDm = reader.readTextOfTag(nameSpace, tag);
            }
            // yfphm（原发票号码）
            else if (tag.equals("yfphm")) {
                value.yfpHm = reader.readTextOfTag(nameSpace, tag);
            }
            // zfrq（作废日期）
            else if (tag.equals("zfrq")) {
                value.zfRq = reader.readTextOfTag(nameSpace, tag);
            }
            // zfr（作废人）
            else if (tag.equals("zfr")) {
                value.zfr = reader.readTextOfTag(nameSpace, tag);
            }
            // ykfsje
            else if (tag.equals("ykfsje")) {
                value.ykFsJe = reader.readBigDecimalOfTag(nameSpace, tag);
            }
            // qmz
            else if (tag.equals("qmz")) {
                value.qmz = reader.readTextOfTag(nameSpace, tag);
            }
            // zyspmc（主要商品名称）
            else if (tag.equals("zyspmc")) {
                // zyspmc uses readText() rather than readTextOfTag like its neighbours.
                value.zyspmc = reader.readText();
            }
            // skpbh（税控盘编号）
            else if (tag.equals("skpbh")) {
                // skpbh and sksbbh share skSbBh, so whichever comes last is kept.
                value.skSbBh = reader.readTextOfTag(nameSpace, tag);
            }
            // yqjg
            else if (tag.equals("yqjg")) {
                // yqjg is read as an integer flag and stored as a boolean.
                value.yqjg = reader.readIntAsBool();
            }
            else {
                return false;
            }
            return true;
        }

        @Override
        public TaxInvoice onReadEnded(XmlReader reader, TaxInvoice value, TaxPlaces taxPlaces) {
            // 清单明细是否存在
            if (detailItems.size() > 0) {
                // 存在，以清单明细替换发票明细
                value.goodsList.clear();
                // The qdxm items replace the invoice's goods. Clearing detailItems afterwards
                // leaves goodsList intact because addAll copied the elements into it.
                value.goodsList.addAll(detailItems);
                detailItems.clear();
            }
            // 标记其中清单项中的折扣项目
            markDiscountItems(value.goodsList);
            // Discount marking runs on the final goods list, whether it came from qdxm or from
            // sfxm/fyxm.
            return value;
        }

        /**
         * 标记折扣项目。
         * 规则：如果前一项与当前项构成折扣关系，则将当前项标记为折扣项目。
         * @param goodsList 待处理的商品明细列表。
         */
        private void markDiscountItems(List<TaxGoods> goodsList) {
            // Only neighbouring pairs are compared. For [A, B, C] the checks are (A, B) and then
            // (B, C). The first item is never marked, and a marked item still serves as the
            // previous item for the next check.
            TaxGoods prevGoods = null;
            for (int i = 0; i < goodsList.size(); i++) {
                TaxGoods currGoods = goodsList.get(i);
                if (prevGoods != null) {
                    // 判断
                    if (TaxGoods.isDiscountItem(prevGoods, currGoods)) {
                        // 标记为折扣明细
                        currGoods.setAsDiscountItem();
                    }
                }
                // 下一项...
                prevGoods = currGoods;
            }
        }
    }

    /**
     * 一般发票明细项目读取服务
     */
    protected static class GoodsReader extends XmlReader.AbstractObjectReader<TaxGoods, TaxPlaces> {

        /**
         * 在开始读取一个明细项目后，立即调用此方法，创建一个准备用于填充的新明细对象。
         * @return 商品明细（项目）对象。
         */
        @Override
        public TaxGoods onReadStart(XmlReader reader, TaxPlaces taxPlaces) {
            // 发票明细尚未创建，创建...
            TaxGoods taxGoods = new TaxGoods();
            // 设置 Places
            taxGoods.setPlaces(taxPlaces);
            // Every line item receives the TaxPlaces that parseResponse derived from the invoice
            // type.
            return taxGoods;
        }

        /**
         * 读取一个商品明细标记值。
         * @param reader 使用的XML读取器。
         * @param tag 正在读取的XML标记。
         * @param value 读取成功的对象。
         * @return true 表示成功，否侧不能识别，应中止读取。
         * @throws IOException
         * @throws XmlPullParserException
         */
        @Override
        public boolean onReadTag(XmlReader reader, String tag, TaxGoods value, TaxPlaces taxPlaces) throws IOException, XmlPullParserException {
            String nameSpace = getNameSpace();
            // spmc（商品名称）
            if (tag.equals("spmc")) {
                // This reader uses the readText/readInt/readDecimal calls, while DetailGoodsReader
                // uses the namespace-qualified ...OfTag calls.
                value.name = reader.readText();
            }
            // fphxz
            else if (tag.equals("fphxz")) {
                value.fphxz = reader.readInt();
            }
            // ggxh（规格型号）
            else if (tag.equals("ggxh")) {
                value.ggxh = reader.readText();
            }
            // dw（单位）
            else if (tag.equals("dw")) {
                value.unit = reader.readText();
            }
            // hsbz（含税标志）
            else if (tag.equals("hsbz")) {
                value.hsbz = reader.readIntAsBool();
            }
            // spbm（商品税目、编码）
            else if (tag.equals("spbm")) {
                value.taxCode = reader.readText();
            }
            // zxbm（自行编码）
            else if (tag.equals("zxbm")) {
                value.zxCode = reader.readText();
            }
            // yhzcbs（优惠政策标志）
            else if (tag.equals("yhzcbs")) {
                value.yhzcbs = reader.readInt();
            }
            // slbs、lslbs（零税率标志）
            else if (tag.equals("slbs") || tag.equals("lslbs")) {
                // Both slbs and lslbs are stored in the same lslbs field.
                value.lslbs = reader.readInt();
            }
            // zzstsgl（增值税特殊管理）
            else if (tag.equals("zzstsgl")) {
                value.zzstsgl = reader.readText();
            }
            // dj（单价）
            else if (tag.equals("dj")) {
                value.price = reader.readDecimal();
            }
            // spsl（数量）
            else if (tag.equals("spsl")) {
                // Here spsl is the quantity and sl is the tax rate; DetailGoodsReader uses sl for
                // quantity and zsl for tax rate instead.
                value.quantity = reader.readDecimal();
            }
            // je（金额）
            else if (tag.equals("je")) {
                value.amount = reader.readDecimal();
            }
            // sl（税率）
            else if (tag.equals("sl")) {
                value.taxrate = reader.readDecimal();
            }
            // se（税额）
            else if (tag.equals("se")) {
                value.taxAmount = reader.readDecimal();
            }
            else {
                return false;
            }
            return true;
        }

        /**
         * 在明细读取结束前调用，此时可进行最后的处理，如必需的计算等等。
         * @param value 正在处理的明细对象。
         */
        @Override
        public TaxGoods onReadEnded(XmlReader reader, TaxGoods value, TaxPlaces taxPlaces) {
            // 检查
            if (value.totalAmount.doubleValue() == 0) {
                // 计算合计金额
                value.totalAmount = value.amount.add(value.taxAmount);
            }
            // totalAmount is filled in only when it is zero, as the sum of amount and taxAmount.
            // For example, je 100.00 and se 13.00 give 113.00. A non-zero value that was read,
            // such as hsje in DetailGoodsReader, is kept.
            return value;
        }
    }

    /**
     * “sfxm”中商品明细项目的读取服务
     */
    protected static final class DetailGoodsReader extends GoodsReader {

        /**
         * DetailGoodsReader overrides only onReadTag and inherits onReadStart and onReadEnded from
         * GoodsReader. Tags handled only by GoodsReader, such as ggxh, dw or hsbz, return false
         * here.
         */
        @Override
        public boolean onReadTag(XmlReader reader, String tag, TaxGoods value, TaxPlaces taxPlaces) throws IOException, XmlPullParserException {
            String nameSpace = getNameSpace();
            // xm（品名）
            if (tag.equals("xm")) {
                value.name = reader.readTextOfTag(nameSpace, tag);
            }
            // dj（单价）
            else if (tag.equals("dj")) {
                value.price = reader.readBigDecimalOfTag(nameSpace, tag);
            }
            // sl（数量）
            else if (tag.equals("sl")) {
                value.quantity = reader.readBigDecimalOfTag(nameSpace, tag);
            }
            // je（金额）
            else if (tag.equals("je")) {
                value.amount = reader.readBigDecimalOfTag(nameSpace, tag);
            }
            // zsl（税率）
            else if (tag.equals("zsl")) {
                value.taxrate = reader.readBigDecimalOfTag(nameSpace, tag);
            }
            // se（税额）
            else if (tag.equals("se")) {
                value.taxAmount = reader.readBigDecimalOfTag(nameSpace, tag);
            }
            // hsdj（含税单价）
            else if (tag.equals("hsdj")) {
                // hsdj is the only tag in either reader that sets taxPrice.
                value.taxPrice = reader.readBigDecimalOfTag(nameSpace, tag);
            }
            // hsje（含税金额）
            else if (tag.equals("hsje")) {
                // When hsje is present and non-zero, the inherited onReadEnded keeps it instead of
                // computing amount plus tax.
                value.totalAmount = reader.readBigDecimalOfTag(nameSpace, tag);
            }
            // spbm（商品编码）
            else if (tag.equals("spbm")) {
                value.taxCode = reader.readTextOfTag(nameSpace, tag);
            }
            // zxbm（自行编码）
            else if (tag.equals("zxbm")) {
                value.zxCode = reader.readTextOfTag(nameSpace, tag);
            }
            // yhzcbs（优惠政策标志）
            else if (tag.equals("yhzcbs")) {
                value.yhzcbs = reader.readIntOfTag(nameSpace, tag);
            }
            // lslbs（零税率标识）
            else if (tag.equals("lslbs")) {
                value.lslbs = reader.readIntOfTag(nameSpace, tag);
            }
            // zzstsgl（增值税特殊管理）
            else if (tag.equals("zzstsgl")) {
                value.zzstsgl = reader.readTextOfTag(nameSpace, tag);
            }
            else {
                return false;
            }
            return true;
        }
    }
}
