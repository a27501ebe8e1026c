/*
 * Builds the XML request strings sent to a tax control device and turns its XML replies into
 * result objects. Each build method first checks that the TaxDiskParams are present and valid and
 * returns null otherwise. It then appends leaf tags in a fixed order, wraps them in an input
 * element and completes the document with an id attribute that differs per request. Each parse
 * method runs the shared static parser over the reply with a StartTagListener, which creates
 * r.data on its first start tag and fills it from the tags it recognizes. The status code and
 * message always come from the parse result, and list parsers add a blank entry when nothing was
 * read so that status has an element to ride on.
 */
package com.bralevex.tcbox.taxdevice.xml;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.invoice.model.CurrentInvoiceInfo;
import com.bralevex.tcbox.invoice.model.Counter;
import com.bralevex.tcbox.invoice.model.InvalidInvoiceEntity;
import com.bralevex.tcbox.invoice.model.InvoiceBatch;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.taxation.model.InvoiceTypeStatus;
import com.bralevex.tcbox.taxation.model.StatisticsResult;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 与税控设备交互的数据定义
 *
 */
@Deprecated
public class TaxDeviceXml {

    /**
     * One parser instance is shared by every parse method below. Only parseTCCBZTHDResult is
     * synchronized; the other parse methods take no lock around it.
     */
    private static final XmlReader xmlParser = new XmlReader();


    /**
     * 构建读取授权信息的xml描述串
     *
     * @param fplxdm        发票计量的发票类型代码
     */
    public static String buildGPXX_CXXml(TaxDiskParams taxDiskParams, final String nsrsbh, final String fplxdm) {
        // Returns null when params are missing or fail isValid, so callers must check for null
        // before sending. The order of the appendTag calls is the order of the elements inside
        // input.
        if (taxDiskParams != null && taxDiskParams.isValid()) {
            XmlBuilder xml = new XmlBuilder();

            xml.appendTag("jqbh", "000000000000");
            xml.appendTag("nsrsbh", nsrsbh);
            xml.appendTag("sksbbh", taxDiskParams.sksbbh);
            xml.appendTag("sksbkl", taxDiskParams.sksbkl);
            xml.appendTag("fplxdm", fplxdm);

            xml.appendParentTag("input", null);
            // The id attribute is what tells this request apart from the other builders here,
            // which emit mostly the same tags.
            xml.complete("id=\"gpxx_cx\"");

            return xml.toString();
        } else {
            return null;
        }
    }


    /**
     * The unchecked cast relies on GroupListHandler having stored an ArrayList of InvoiceBatch in
     * r.data. If the reply produces no start tag, r.data stays null and the Response receives a
     * null list.
     */
    public static Response<InvoiceBatch> parseGPXX_CXResult(String xmlData) {
        XmlParser.ParseResult r = xmlParser.parse(xmlData, new GroupListHandler());
        return new Response<InvoiceBatch>((List<InvoiceBatch>) r.data,
                new ErrorInfo(r.processCode, r.errorMessage));
    }


    /**
     * Precondition: the parser is on a group start tag, otherwise require throws. Known children
     * are copied by name into one InvoiceBatch, unknown ones are skipped, a repeated tag
     * overwrites the earlier value and a missing tag leaves its field at the default. The loop
     * stops at the first END_TAG it meets, so every child read must leave the parser on that
     * child's end tag.
     */
    protected static InvoiceBatch readFpGroup(XmlReader reader, String ns) throws IOException, XmlPullParserException {
        InvoiceBatch fpgroup = new InvoiceBatch();
        XmlPullParser parser = reader.getParser();
        parser.require(XmlPullParser.START_TAG, ns, "group");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("fplx_dm")) {
                fpgroup.fplx_dm = reader.readTextOfTag(ns, name);
            } else if (name.equals("fpdm")) {
                fpgroup.fpdm = reader.readTextOfTag(ns, name);
            } else if (name.equals("fphm_q")) {
                fpgroup.fphm_q = reader.readTextOfTag(ns, name);
            } else if (name.equals("fphm_z")) {
                fpgroup.fphm_z = reader.readTextOfTag(ns, name);
            } else if (name.equals("fs")) {
                fpgroup.fs = reader.readTextOfTag(ns, name);
            } else if (name.equals("gpzt")) {
                // gpzt is read with readInt, not readTextOfTag like its siblings, and is stored as
                // a number rather than text.
                fpgroup.gpzt = reader.readInt();
            } else {
                reader.skip(ns);
            }
        }
        return fpgroup;
    }


    /**
     * TOSCO 获取组件未发送发票数量输入
     * @param fplxdm 查询哪种发票的计量
     */
    public static String buildQueryNoSendInvoice(TaxDiskParams taxDiskParams, String fplxdm, String nsrsbh) {
        // Same tag set as buildGPXX_CXXml, but note the argument order: fplxdm comes before nsrsbh
        // here.
        if (taxDiskParams != null && taxDiskParams.isValid()) {
            XmlBuilder xml = new XmlBuilder();

            xml.appendTag("jqbh", "000000000000");
            xml.appendTag("nsrsbh", nsrsbh);
            xml.appendTag("sksbbh", taxDiskParams.sksbbh);
            xml.appendTag("sksbkl", taxDiskParams.sksbkl);
            xml.appendTag("fplxdm", fplxdm);


            xml.appendParentTag("input", null);
            xml.complete("id=\"TCWSCFPCX\"");

            return xml.toString();
        } else {
            return null;
        }
    }


    /**
     * TOSCO 获取组件未发送发票存放区上传发票
     * @param wscfpzs 要上送的发票张数
     */
    public static String buildTcSdFpScXml(TaxDiskParams taxDiskParams, String fplxdm, int wscfpzs) {
        // No nsrsbh or sksbbh is sent here, sclx is fixed to "1", and the invoice count goes
        // through the int form of appendTag.
        if (taxDiskParams != null && taxDiskParams.isValid()) {
            XmlBuilder xml = new XmlBuilder();

            xml.appendTag("jqbh", "000000000000");
            xml.appendTag("sksbkl", taxDiskParams.sksbkl);
            xml.appendTag("fplxdm", fplxdm);
            xml.appendTag("sclx", "1");
            xml.appendTag("wscfpzs", wscfpzs);

            xml.appendParentTag("input", null);
            xml.complete("id=\"TCSDFPSC\"");

            return xml.toString();
        } else {
            return null;
        }
    }

    /**
     * 作废输入
     * @param zfr 作废人
     * @param zflx  作废类型  0 是空白发票作废 1是已开票作废
     * @param fplxdm 发票类型代码，为空时使用 025
     * @param hjje 合计金额
     */
    public static String buildNullInvoiceCalcel(TaxDiskParams taxDiskParams, final String nsrsbh, final String zfr,
                                                final String fpdm, final String fphm, final int zflx,final String fplxdm,final String hjje) {
        // zskl is added after sksbkl here, unlike the query builders, which send no zskl.
        if (taxDiskParams != null && taxDiskParams.isValid()) {
            XmlBuilder xml = new XmlBuilder();

            // The request serial is the current time in milliseconds, so two requests built within
            // the same millisecond carry the same value.
            xml.appendTag("fpqqlsh", System.currentTimeMillis());
            xml.appendTag("jqbh", "000000000000");
            xml.appendTag("nsrsbh", nsrsbh);
            xml.appendTag("sksbbh", taxDiskParams.sksbbh);
            xml.appendTag("sksbkl", taxDiskParams.sksbkl);
            xml.appendTag("zskl", taxDiskParams.zskl);
            //取发票类型默认值 025
            String fplx_dm="025";
            //取传入的值
            if(fplxdm!=null&&!fplxdm.isEmpty()) {
                // A null or empty fplxdm falls through to the else branch, so the element is never
                // omitted; for example passing "" sends the default 025.
                xml.appendTag("fplxdm", fplxdm);
            }else  {
                //未传入时使用默认值 025
                xml.appendTag("fplxdm", fplx_dm);
            }
            xml.appendTag("zflx", zflx);
            // zflx 0 sends no fpdm or fphm. Any other value, such as 1, adds both, even if they
            // are null.
            if (zflx != 0) {
                xml.appendTag("fpdm", fpdm);
                xml.appendTag("fphm", fphm);
            }
            // hjje and zfr are passed through as given, with no format or presence check.
            xml.appendTag("hjje", hjje);
            xml.appendTag("zfr", zfr);

            xml.appendParentTag("input", null);
            xml.complete("id=\"FPZF\"");

            return xml.toString();
        } else {
            return null;
        }
    }

    /*********************************当前发票信息查询**********************************************************************/

    /**
     * TOSCO 当前发票信息查询输入
     */
    public static String buildTCDQFPXXXml(TaxDiskParams taxDiskParams, final String nsrsbh, String fplxdm) {
        // Identical in shape to buildGPXX_CXXml; only the id value differs.
        if (taxDiskParams != null && taxDiskParams.isValid()) {
            XmlBuilder xml = new XmlBuilder();

            xml.appendTag("jqbh", "000000000000");
            xml.appendTag("nsrsbh", nsrsbh);
            xml.appendTag("sksbbh", taxDiskParams.sksbbh);
            xml.appendTag("sksbkl", taxDiskParams.sksbkl);
            xml.appendTag("fplxdm", fplxdm);


            xml.appendParentTag("input", null);
            xml.complete("id=\"TCDQFPXX\"");

            return xml.toString();
        } else {
            return null;
        }
    }


    /**
     * DqfpHandler creates the CurrentInvoiceInfo on the first start tag of any name, so a reply
     * with at least one element yields an object even when none of its fields are present.
     */
    public static Response<CurrentInvoiceInfo> parseTCDQFPXXResult(String xmlData) {
        XmlParser.ParseResult r = xmlParser.parse(xmlData, new DqfpHandler());
        return new Response<CurrentInvoiceInfo>((CurrentInvoiceInfo) r.data,
                new ErrorInfo(r.processCode, r.errorMessage));
    }

    private static class DqfpHandler implements XmlParser.StartTagListener {

        /**
         * Pattern for dqsz: four-digit year then two digits each for month, day, hour, minute and
         * second, fourteen digits in all.
         */
        final private String dateFormat = "yyyyMMddHHmmss";

        @Override
        public boolean onStartTag(XmlReader reader, String ns, String localName, XmlParser.ParseResult r) throws IOException, XmlPullParserException {

            // Created lazily so that the parse result object is the one being filled across all
            // later start tags.
            if (r.data == null) {
                r.data = new CurrentInvoiceInfo();
            }
            CurrentInvoiceInfo d = (CurrentInvoiceInfo) r.data;

            if (localName.equals("fplxdm")) {
                d.fplxdm = reader.readTextOfTag(ns, localName);
            }else if (localName.equals("dqfpdm")) {
                d.dqfpdm = reader.readTextOfTag(ns, localName);
            } else if (localName.equals("dqfphm")) {
                d.dqfphm = reader.readTextOfTag(ns, localName);
            } else if (localName.equals("dqsz")) {
                d.dqsz = reader.readDateOfTag(ns, localName, dateFormat);
            } else if (localName.equals("zsyfs")) {
                String strSyfs =  reader.readTextOfTag(ns, localName);
                // An empty zsyfs leaves syfs untouched. Non-numeric text makes Integer.valueOf
                // throw NumberFormatException, which is not caught here.
                if(!strSyfs.isEmpty()) {
                    d.syfs = Integer.valueOf(strSyfs);
                }
            } else {
                // Returns true only for tags it has consumed itself. All other tags get false.
                return false;
            }
            return true;
        }
    }


    /**获取未上报发票张数*/
    public static Response<Counter> parseTcWscFpCxResult(String xmlData) {
        // The result holds whatever Counter WscfpslHandler stored, with count left at its default
        // when no wscfpsl element appears.
        XmlParser.ParseResult r = xmlParser.parse(xmlData, new WscfpslHandler());
        return new Response<Counter>((Counter) r.data,
                new ErrorInfo(r.processCode, r.errorMessage));
    }

    private static class WscfpslHandler implements XmlParser.StartTagListener {
        @Override
        public boolean onStartTag(XmlReader reader, String ns, String localName, XmlParser.ParseResult r) throws IOException, XmlPullParserException {
            // Built on the first start tag even if it is not wscfpsl, so any reply with an element
            // gives a non-null Counter.
            if (r.data == null) {
                r.data = new Counter();
            }
            if (localName.equals("wscfpsl")) {
                ((Counter) r.data).count = reader.readIntOfTag(ns, localName);
            } else {
                return false;
            }
            return true;
        }

    }

    /*********************************板税盘供票******************************************************************************/


    /**
     * TOSCO 板税盘供票 输入
     */
    public static String buildTcBspGpXml(TaxDiskParams taxDiskParams, String fplxdm) {
        // Sends no nsrsbh or sksbbh, only the device password and the invoice type.
        if (taxDiskParams != null && taxDiskParams.isValid()) {
            XmlBuilder xml = new XmlBuilder();

            xml.appendTag("jqbh", "000000000000");
            xml.appendTag("sksbkl", taxDiskParams.sksbkl);
            xml.appendTag("fplxdm", fplxdm);
            // bspbh and bspkl always go out with empty text here, whereas buildTCSJCBXml and
            // buildTCJKHCXml take them from arguments.
            xml.appendTag("bspbh", "");
            xml.appendTag("bspkl", "");


            xml.appendParentTag("input", null);
            xml.complete("id=\"TCBSPGP\"");

            return xml.toString();
        } else {
            return null;
        }
    }


    /*********************************发票统计信息类别查询******************************************************************************/

    /**
     * TOSCO 发票统计信息类别查询输入
     * @param qsrq     开始日期
     * @param zzrq    结束日期
     * @param nsrsbh  税号
     * @param fplxdm  发票类型代码
     */
    public static String buildInvoiceStatisticsXml(final TaxDiskParams taxDiskParams,final String qsrq,final String zzrq,
                                                   final String nsrsbh, final String fplxdm) {
        // qsrq and zzrq are copied verbatim; no date format or ordering is checked.
        if (taxDiskParams != null && taxDiskParams.isValid()) {
            XmlBuilder xml = new XmlBuilder();

            xml.appendTag("jqbh", "000000000000");
            xml.appendTag("nsrsbh",nsrsbh);
            xml.appendTag("sksbbh", taxDiskParams.sksbbh);
            xml.appendTag("sksbkl", taxDiskParams.sksbkl);
            xml.appendTag("fplxdm", fplxdm);
            xml.appendTag("qsrq", qsrq);
            xml.appendTag("zzrq", zzrq);

            xml.appendParentTag("input", null);
            xml.complete("id=\"TJXXCX\"");

            return xml.toString();
        } else {
            return null;
        }
    }

    /**
     * TOSCO 进项发票处置输入
     * @param czlx  操作类型  0 是锁死  1是解锁
     * @param fplxdm 发票类型代码
     * @param bspbh 板税盘编号
     * @param bspkl 板税盘口令
     */
    public static String buildTCSJCBXml(final TaxDiskParams taxDiskParams,final int czlx,final String fplxdm,
                                                   final String bspbh, final String bspkl) {
        // czlx is sent as an int after the two board-disk fields; the parameter comment says 0
        // locks and 1 unlocks.
        if (taxDiskParams != null && taxDiskParams.isValid()) {
            XmlBuilder xml = new XmlBuilder();

            xml.appendTag("jqbh", "000000000000");
            xml.appendTag("sksbkl", taxDiskParams.sksbkl);
            xml.appendTag("fplxdm", fplxdm);
            xml.appendTag("zskl", taxDiskParams.zskl);
            xml.appendTag("bspbh", bspbh);
            xml.appendTag("bspkl", bspkl);
            xml.appendTag("czlx", czlx);

            xml.appendParentTag("input", null);
            xml.complete("id=\"TCSJCB\"");

            return xml.toString();
        } else {
            return null;
        }
    }


    /**
     * TOSCO 进销项发票建库 和 核查 输入
     * @param czlx  操作类型  0 是建库  1是核查
     * @param fplxdm 发票类型代码
     * @param bspbh 板税盘编号
     * @param bspkl 板税盘口令
     */
    public static String buildTCJKHCXml(final TaxDiskParams taxDiskParams,final int czlx,final String fplxdm,
                                      final String bspbh, final String bspkl) {
        // Emits exactly the same tags in the same order as buildTCSJCBXml; only the id differs,
        // and czlx picks between build and check.
        if (taxDiskParams != null && taxDiskParams.isValid()) {
            XmlBuilder xml = new XmlBuilder();

            xml.appendTag("jqbh", "000000000000");
            xml.appendTag("sksbkl", taxDiskParams.sksbkl);
            xml.appendTag("fplxdm", fplxdm);
            xml.appendTag("zskl", taxDiskParams.zskl);
            xml.appendTag("bspbh", bspbh);
            xml.appendTag("bspkl", bspkl);
            xml.appendTag("czlx", czlx);

            xml.appendParentTag("input", null);
            xml.complete("id=\"TCJKHC\"");

            return xml.toString();
        } else {
            return null;
        }
    }

    /**
     * TOSCO 查询抄报状态和当前方向状态  输入
     * @param fplxdm 为空时 为 查询抄报状态 不为空 指定发票类型信息查询
     */
    public static String buildTCCBZTHDXml(final TaxDiskParams taxDiskParams,final String fplxdm) {
        // In this builder the fixed constant goes into sksbbh, where other builders put it under
        // jqbh, and taxDiskParams.sksbbh is not sent.
        if (taxDiskParams != null && taxDiskParams.isValid()) {
            XmlBuilder xml = new XmlBuilder();

            xml.appendTag("sksbbh", "000000000000");
            xml.appendTag("sksbkl", taxDiskParams.sksbkl);
            // fplxdm is appended even when null or empty. Per the parameter comment, an empty
            // value selects the status query.
            xml.appendTag("fplxdm", fplxdm);

            xml.appendParentTag("input", null);
            xml.complete("id=\"TCCBZTHD\"");

            return xml.toString();
        } else {
            return null;
        }
    }

    /**
     * TOSCO 税控设置  输入
     * @param fplxdm 为空时 为 查询抄报状态 不为空 指定发票类型信息查询
     */
    public static String buildTCCBZTSZXml(final TaxDiskParams taxDiskParams,final String fplxdm,final int cbfxsdzt) {
        // Same tags as buildTCCBZTHDXml plus cbfxsdzt, which carries the setting value as an int.
        if (taxDiskParams != null && taxDiskParams.isValid()) {
            XmlBuilder xml = new XmlBuilder();

            xml.appendTag("sksbbh", "000000000000");
            xml.appendTag("sksbkl", taxDiskParams.sksbkl);
            xml.appendTag("fplxdm", fplxdm);
            xml.appendTag("cbfxsdzt", cbfxsdzt);

            xml.appendParentTag("input", null);
            xml.complete("id=\"TCCBZTSZ\"");

            return xml.toString();
        } else {
            return null;
        }
    }

    /*发票统计数量接口*/
    public static List<StatisticsResult> parseQueryStatisticsNumberResult(String xmlData) {
        // The unchecked cast relies on TjxxListHandler having created the list on the first start
        // tag.
        XmlParser.ParseResult r = xmlParser.parse(xmlData, new TjxxListHandler());
        List<StatisticsResult> infoList = (List<StatisticsResult>) r.data;

        // When no tjxx group was read, a blank StatisticsResult is added so the status below has
        // an element to carry it.
        if (infoList.isEmpty()) {
            // 无数据时补一条，用于携带返回状态
            infoList.add(new StatisticsResult());
        }
        // Status goes only on the first element; any later elements keep their default returncode
        // and returnmsg.
        StatisticsResult info = infoList.get(0);

        info.returncode = r.processCode;
        info.returnmsg = r.errorMessage;
        return infoList;
    }

    /**
     * 获取出错代码 错误信息。
     */
    public static ErrorInfo parseOnlyStatusResult(String xmlData) {
        // Only the process code and message are kept; whatever the handler leaves in r.data is
        // ignored.
        XmlParser.ParseResult r = xmlParser.parse(xmlData, new XmlReader.NoOpTagHandler());
        return new ErrorInfo(r.processCode, r.errorMessage);
    }


    /*********************************对外供票******************************************************************************/

    /**
     * TOSCO 对外供票 输入
     * @param fpdm  发票代码
     * @param fpqshm 发票起始号码
     * @param fpzzhm 发票中止号码
     * @param zfs    张发数
     */
    public static String buildTCWSGPXml(final TaxDiskParams taxDiskParams, final String fplxdm,
                                        final String fpdm, final String fpqshm, final String fpzzhm, final int zfs) {
        // zfs is appended with the int form of appendTag; fpqshm and fpzzhm are passed through
        // without any range check.
        if (taxDiskParams != null && taxDiskParams.isValid()) {
            XmlBuilder xml = new XmlBuilder();

            xml.appendTag("jqbh", "000000000000");
            xml.appendTag("sksbkl", taxDiskParams.sksbkl);
            xml.appendTag("fplxdm", fplxdm);
            xml.appendTag("zskl", taxDiskParams.zskl);
            xml.appendTag("fpdm", fpdm);
            xml.appendTag("fpqshm", fpqshm);
            xml.appendTag("fpzzhm", fpzzhm);
            xml.appendTag("zfs", zfs);

            xml.appendParentTag("input", null);
            xml.complete("id=\"TCWSGP\"");

            return xml.toString();
        } else {
            return null;
        }
    }

    /**
     * 获取出错代码 错误信息。
     */
    public static ErrorInfo parseGetNetInvoiceInfoResult(String xmlData) {
        // Uses the local NoOpHandler, which claims no tags and never sets r.data, so only status
        // is returned.
        XmlParser.ParseResult r = xmlParser.parse(xmlData, new NoOpHandler());
        return new ErrorInfo(r.processCode, r.errorMessage);
    }

    /**
     * 获取出错代码 错误信息。
     */
    public static ErrorInfo parseTCSJCBResult(String xmlData) {
        // Same as parseOnlyStatusResult: status code and message only.
        XmlParser.ParseResult r = xmlParser.parse(xmlData, new XmlReader.NoOpTagHandler());
        return new ErrorInfo(r.processCode, r.errorMessage);
    }

    public static List<InvalidInvoiceEntity> parseNullInvoiceNumberResult(String xmlData) {
        // InvalidInvoiceHandler never fills the list, so after a reply with elements this is an
        // empty list that gets the placeholder below.
        XmlParser.ParseResult r = xmlParser.parse(xmlData, new InvalidInvoiceHandler());
        List<InvalidInvoiceEntity> infoList = (List<InvalidInvoiceEntity>) r.data;

        // Placeholder entry so the error fields have somewhere to live.
        if (infoList.isEmpty()) {
            // 无数据时补一条，用于携带返回状态
            infoList.add(new InvalidInvoiceEntity());
        }
        InvalidInvoiceEntity info = infoList.get(0);

        // Status is written into the first entry only, whether it is a parsed one or the
        // placeholder.
        info.errorNo = r.processCode;
        info.errorMessage = r.errorMessage;
        return infoList;
    }

    public static List<TaxInvoice> parseQueryTaxReturnResult(String xmlData) {
        // EmptyDataHandler creates an empty list and never adds to it, so the method returns a
        // one-element list holding a blank TaxInvoice that carries the status.
        XmlParser.ParseResult r = xmlParser.parse(xmlData, new EmptyDataHandler());
        List<TaxInvoice> infoList = (List<TaxInvoice>) r.data;

        if (infoList.isEmpty()) {
            // 无数据时补一条，用于携带返回状态
            infoList.add(new TaxInvoice());
        }
        TaxInvoice info = infoList.get(0);

        info.errorNo = r.processCode;
        info.errorMessage = r.errorMessage;
        return infoList;
    }


    /**
     * Precondition: the parser is on a tjxx start tag. Each group child becomes one
     * StatisticsResult in document order, and other children are skipped. For example, a tjxx with
     * two groups and one unknown tag gives a list of size 2.
     */
    protected static List<StatisticsResult> readTjxxList(XmlReader reader, String ns) throws IOException, XmlPullParserException {
        List<StatisticsResult> result = new ArrayList<StatisticsResult>();
        XmlPullParser parser = reader.getParser();
        parser.require(XmlPullParser.START_TAG, ns, "tjxx");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // readTjxxGroup consumes the whole group, so the loop resumes after that group's end
            // tag.
            if (name.equals("group")) {
                result.add(readTjxxGroup(reader, ns));
            } else {
                reader.skip(ns);
            }
        }

        return result;
    }


    /**
     * Works like readFpGroup: known children are copied by name, unknown ones skipped, and later
     * duplicates overwrite earlier values.
     */
    protected static StatisticsResult readTjxxGroup(XmlReader reader, String ns) throws IOException, XmlPullParserException {
        StatisticsResult fpgroup = new StatisticsResult();
        XmlPullParser parser = reader.getParser();
        parser.require(XmlPullParser.START_TAG, ns, "group");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("qsrq")) {
                fpgroup.qsrq = reader.readTextOfTag(ns, name);
            } else if (name.equals("jzrq")) {
                fpgroup.jzrq = reader.readTextOfTag(ns, name);
            } else if (name.equals("qckcfs")) {
                // Count fields are kept as text exactly as the device sent them.
                fpgroup.qckcfs = reader.readTextOfTag(ns, name);
            } else if (name.equals("lgfpfs")) {
                fpgroup.lgfpfs = reader.readTextOfTag(ns, name);
            } else if (name.equals("thfpfs")) {
                fpgroup.thfpfs = reader.readTextOfTag(ns, name);
            } else if (name.equals("zsfpfs")) {
                fpgroup.zsfpfs = reader.readTextOfTag(ns, name);
            } else if (name.equals("zffpfs")) {
                fpgroup.zffpfs = reader.readTextOfTag(ns, name);
            } else if (name.equals("fsfpfs")) {
                fpgroup.fsfpfs = reader.readTextOfTag(ns, name);
            } else if (name.equals("fffpfs")) {
                fpgroup.fffpfs = reader.readTextOfTag(ns, name);
            } else if (name.equals("kffpfs")) {
                fpgroup.kffpfs = reader.readTextOfTag(ns, name);
            } else if (name.equals("qmkcfs")) {
                fpgroup.qmkcfs = reader.readTextOfTag(ns, name);
            } else if (name.equals("zsfpljje")) {
                // Amount and tax totals are read as doubles, unlike the count fields above, which
                // stay text.
                fpgroup.zsfpljje = reader.readDoubleOfTag(ns, name);
            } else if (name.equals("zsfpljse")) {
                fpgroup.zsfpljse = reader.readDoubleOfTag(ns, name);
            } else if (name.equals("zffpljje")) {
                fpgroup.zffpljje = reader.readDoubleOfTag(ns, name);
            } else if (name.equals("zffpljse")) {
                fpgroup.zffpljse = reader.readDoubleOfTag(ns, name);
            } else if (name.equals("fsfpljje")) {
                fpgroup.fsfpljje = reader.readDoubleOfTag(ns, name);
            } else if (name.equals("fsfpljse")) {
                fpgroup.fsfpljse = reader.readDoubleOfTag(ns, name);
            } else if (name.equals("fffpljje")) {
                fpgroup.fffpljje = reader.readDoubleOfTag(ns, name);
            } else if (name.equals("fffpljse")) {
                fpgroup.fffpljse = reader.readDoubleOfTag(ns, name);
            } else {
                reader.skip(ns);
            }
        }
        return fpgroup;
    }

    /**
     * The only synchronized parse method; it locks on the class while using the shared parser.
     */
    synchronized public static InvoiceTypeStatus parseTCCBZTHDResult(String xmlData) {
        XmlParser.ParseResult r = xmlParser.parse(xmlData, new ReturnStatusHandler());
        // r.data is set only when ReturnStatusHandler saw at least one start tag; the code below
        // dereferences it without a null check.
        InvoiceTypeStatus info = (InvoiceTypeStatus) r.data;

        // Status is copied onto the same object that carries cbfxsdzt.
        info.returncode = r.processCode;
        info.returnmsg = r.errorMessage;
        return info;
    }


    /*************************************内部数据处理器*******************************************************************/
    private static class GroupListHandler implements XmlParser.StartTagListener {
        /**
         * Each group start tag appends one parsed InvoiceBatch, so duplicates are kept and
         * document order is preserved.
         */
        @Override
        public boolean onStartTag(XmlReader reader, String ns, String localName, XmlParser.ParseResult r) throws IOException, XmlPullParserException {
            // Creating the list on the first start tag lets a reply whose elements contain no
            // group still return an empty list rather than null.
            if (r.data == null) {
                r.data = new ArrayList<InvoiceBatch>();
            }
            if (localName.equals("group")) {
                ((ArrayList<InvoiceBatch>) r.data).add(TaxDeviceXml.readFpGroup(reader, ns));
            } else {
                return false;
            }
            return true;
        }
    }

    /**
     * Sets up an empty raw list and returns false for every tag, so it never reads or fills
     * anything.
     */
    private static class EmptyDataHandler implements XmlParser.StartTagListener {
        @Override
        public boolean onStartTag(XmlReader reader, String ns, String localName, XmlParser.ParseResult r) {
            if (r.data == null) {
                r.data = new ArrayList();
            }

            return false;
        }
    }

    /**
     * Claims no tags and never touches r.data.
     */
    private static class NoOpHandler implements XmlParser.StartTagListener {
        @Override
        public boolean onStartTag(XmlReader reader, String ns, String localName, XmlParser.ParseResult r) {
            return false;
        }
    }

    /**
     * Maps one tjxx element to the list that readTjxxList returns.
     */
    private static class TjxxListHandler implements XmlParser.StartTagListener {
        @Override
        public boolean onStartTag(XmlReader reader, String ns, String localName, XmlParser.ParseResult r) throws IOException, XmlPullParserException {
            if (r.data == null) {
                r.data = new ArrayList<StatisticsResult>();
            }

            if (localName.equals("tjxx")) {
                List<StatisticsResult> infoList = TaxDeviceXml.readTjxxList(reader, ns);
                // An empty tjxx keeps the list created above. With several tjxx elements, the last
                // non-empty one replaces any earlier result.
                if (infoList.size() > 0) {
                    r.data = infoList;
                }
            } else {
                return false;
            }
            return true;
        }
    }

    /**
     * Recognizes only FPZF. Its reader returns an empty list, so r.data stays the initial empty
     * ArrayList.
     */
    private static class InvalidInvoiceHandler implements XmlParser.StartTagListener {
        @Override
        public boolean onStartTag(XmlReader reader, String ns, String localName, XmlParser.ParseResult r) throws IOException, XmlPullParserException {
            if (r.data == null) {
                r.data = new ArrayList<InvalidInvoiceEntity>();
            }

            boolean ret = true;
            // Tag names are matched case-sensitively, so only upper-case FPZF is handled.
            if (localName.equals("FPZF")) {
                List<InvalidInvoiceEntity> infoList = readInvalidInvoices(reader, ns);
                // Always false with the current reader, which returns an empty list.
                if (infoList.size() > 0) {
                    r.data = infoList;
                }
            } else {
                ret = false;
            }
            return ret;
        }

        /**
         * Checks that the parser is on an FPZF start tag, then advances events until the first
         * END_TAG. No entity is created, so the result is always empty.
         */
        protected List<InvalidInvoiceEntity> readInvalidInvoices(XmlReader reader, String ns) throws IOException, XmlPullParserException {
            ArrayList<InvalidInvoiceEntity> result = new ArrayList<InvalidInvoiceEntity>();

            XmlPullParser parser = reader.getParser();

            parser.require(XmlPullParser.START_TAG, ns, "FPZF");
            // Unlike readTjxxList, child start tags are not read or skipped here; the loop only
            // steps past events.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                // 节点内容不解析，返回空列表
            }
            return result;

        }
    }

    /**
     * Stores only cbfxsdzt in an InvoiceTypeStatus. Any other tag returns false, and repeated
     * cbfxsdzt tags overwrite each other.
     */
    private static class ReturnStatusHandler implements XmlParser.StartTagListener {
        @Override
        public boolean onStartTag(XmlReader reader, String ns, String localName, XmlParser.ParseResult r) throws IOException, XmlPullParserException {
            // Created on the first start tag of any name, so parseTCCBZTHDResult gets an object
            // even when cbfxsdzt is absent.
            if (r.data == null) {
                r.data = new InvoiceTypeStatus();
            }
            InvoiceTypeStatus s = (InvoiceTypeStatus) r.data;
            boolean ret = true;
            // readIntOfTag supplies the value; the resulting InvoiceTypeStatus object is the one
            // parseTCCBZTHDResult returns.
            if (localName.equals("cbfxsdzt")) {
                s.cbfxsdzt = reader.readIntOfTag(ns, localName);
            } else {
                ret = false;
            }
            return ret;
        }

    }


}
