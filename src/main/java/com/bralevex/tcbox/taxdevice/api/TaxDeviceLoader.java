/*
 * Loads the configuration a connected tax device needs: device and server parameters, tax-disk
 * info, authorization info, per-invoice-type tax rates, issuing period, current invoice and
 * enterprise info. loadSettings runs matchTaxDisk, loadSqInfo, loadFpLxInfos (which calls
 * loadFpLxInfo for each type) and loadEnterpriseInfo in order, and stops at the first error. Each
 * step reuses what settings already holds and queries the device only when that data is missing,
 * invalid or not dated today. Results are written to both the device and settings, and the
 * listener receives numbered step starts and ends, 0 to 6 and then 100.
 */
package com.bralevex.tcbox.taxdevice.api;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.bralevex.tcbox.base.network.NetworkUtils;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.invoice.model.CurrentInvoiceInfo;
import com.bralevex.tcbox.taxation.model.JkSj;
import com.bralevex.tcbox.taxdevice.request.impl.EnterpriseInfoQuery;
import com.bralevex.tcbox.taxdevice.request.impl.SkpxxcxRequest;
import com.bralevex.tcbox.taxdevice.request.impl.SqInfoQuery;
import com.bralevex.tcbox.taxdevice.request.impl.TaxParamsQuery;
import com.bralevex.tcbox.taxdevice.request.impl.TaxParamsSetting;
import com.bralevex.tcbox.taxdevice.invoicequery.JkSjQuery;
import com.bralevex.tcbox.taxdevice.model.DeviceConfig;
import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.taxdevice.model.SqInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;
import com.bralevex.tcbox.taxdevice.xml.SqslXml;
import com.bralevex.tcbox.taxdevice.xml.TaxDeviceXml;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * 税控设备配置参数加载类
 * <p>
 * 包含得内容有：
 * 设备参数、已授权信息、税率、开票时段、发票类型、当前发票信息、企业信息
 * </p>
 */

public class TaxDeviceLoader {

    private final TaxDeviceSettings settings;
    private final TaxDevice device;
    /**
     * Replaced in the constructor by a fixed cutoff. loadFpLxInfo compares the disk date with it
     * to decide whether to append two extra tax rates.
     */
    private final Date cutoffDate = new Date();

    public TaxDeviceLoader(TaxDevice taxDevice, TaxDeviceSettings taxdevSettings) {
        this.device = taxDevice;
        this.settings = taxdevSettings;
        // 截止日期：2019年4月1日
        Calendar calendar = new GregorianCalendar(Locale.CHINA);
        calendar.set(2019, Calendar.APRIL, 1, 0, 0, 0);
        cutoffDate.setTime(calendar.getTimeInMillis());
    }

    /**
     * 加载设备配置信息
     * 1、设置参数
     * 2、已授权信息、税率、开票时段、当前发票信息、企业信息
     *
     * @param listener 进度监听
     */
    public synchronized ErrorInfo loadSettings(final TaxDeviceSettings.LoadListener listener) {
        boolean matchTaxDisk = false;
        // The return value of this first callback is ignored. The check below never starts a
        // connection; it only fails when the device is not already connected.
        listener.onLoadStart(0); // 设备连接
        if (!device.isConnected()) { // 设备未连接
            return new ErrorInfo(-1, "设备未连接，请先连接设备");
        }

        // 请求设备参数和税控盘信息
        listener.onLoadStart(1);
        Response<Boolean> disRes = matchTaxDisk();
        // True only when the call succeeded and the saved disk number matched the device
        // parameters. After a successful fresh disk query it is false even though err is OK.
        matchTaxDisk = disRes.error.isOK() && disRes.value;

        ErrorInfo err = disRes.error;
        if (err.isOK()) {
            // At this point settings holds either the reused saved disk info or the freshly
            // queried one, so an empty taxpayer number means that info cannot be used.
            if (settings.getTaxDiskInfo().nsrSbh.isEmpty()) {
                return new ErrorInfo(-1, "查询税控盘信息失败");
            }

            // A true return from any listener callback here stops the remaining steps. err still
            // holds the last OK result, so the caller gets success.
            if (!listener.onLoadEnd(1) &&
                    !listener.onLoadStart(2)) { // 已授权信息

                err = loadSqInfo();
                if (!err.hasError()) {
                    // 获取最终税控设备参数
                    TaxDiskInfo devInfo = device.getTaxDiskInfo();

                    // 税控盘与保存信息一致，但授权信息无效时重新查询设备参数
                    if (matchTaxDisk && !devInfo.isSqInfoValid()) {
                        // Only this re-query's error is used and its value is discarded. On
                        // failure, the saved device and server parameters are reset to fresh
                        // objects.
                        TaxParamsQuery.TaxParamsQueryArgs cxArgs = new TaxParamsQuery.TaxParamsQueryArgs();
                        Response<DeviceConfig> cxRes = device.request(cxArgs);
                        if (cxRes.error.hasError()) {
                            settings.setTaxDeviceParams(new TaxDiskParams());
                            settings.setTaxServerParams(new TaxServerParams());
                            return cxRes.error;
                        }
                    }

                    if (!listener.onLoadEnd(2)) {
                        // 发票类型信息
                        err = loadFpLxInfos(listener);
                        if (!err.hasError() && !listener.onLoadStart(6)) {
                            // 企业信息
                            err = loadEnterpriseInfo();
                            if (!err.hasError()) {
                                if (!listener.onLoadEnd(6)) {
                                    // 100 is sent only when every step succeeded and no callback
                                    // asked to stop.
                                    listener.onLoadEnd(100); // 全部完成
                                }
                            }
                        }
                    }
                }
            }
        }
        return err;
    }

    /**
     * 更新发票类型信息
     *
     * @param fpLxDm   发票类型代码
     * @param listener 加载监听
     */
    public synchronized ErrorInfo loadFpLxInfo(final String fpLxDm, TaxDeviceSettings.LoadListener listener) {

        TaxDiskInfo devInfo = settings.getTaxDiskInfo();
        boolean isSaved = devInfo.isValidFpLxInfo(fpLxDm);
        // Saved type info is reused only when it is valid and the disk-info date is today. For
        // example, valid info dated yesterday still runs the steps below, although rates and
        // issuing period already present are kept.
        boolean isSqInfoSynced = DateUtils.isToday(devInfo.getDate().getTime());
        if (isSaved && isSqInfoSynced) {
            device.setTaxDiskInfo(devInfo);
            return ErrorInfo.OK;
        }

        TaxDiskInfo.FpLxInfo fpLxInfo = devInfo.getFpLxInfo(fpLxDm);

        Response<Float> rateRes;
        Response<JkSj> jkSjRes;

        // 税率
        listener.onLoadStart(3);
        // Rates and issuing period are queried only when they are missing. A reload caused by a
        // stale date therefore refreshes only the current invoice. A failed query returns before
        // its step is ended.
        if (fpLxInfo.taxRates.isEmpty()) {
            rateRes = queryTaxRates(fpLxDm);
            if (rateRes.error.hasError()) {
                return rateRes.error;
            }
            fpLxInfo.taxRates = rateRes.valueList;
        }
        listener.onLoadEnd(3);

        // 开票时段
        listener.onLoadStart(4);
        if (!fpLxInfo.jkSj.isValid()) {
            jkSjRes = queryJkSj(fpLxDm);
            if (jkSjRes.error.hasError()) {
                return jkSjRes.error;
            }
            fpLxInfo.jkSj = jkSjRes.value;
        }
        listener.onLoadEnd(4);

        // 当前发票信息
        ErrorInfo err = ErrorInfo.OK;
        listener.onLoadStart(5);
        if (!(isSaved && isSqInfoSynced)) { // 没有最新的发票类型信息
            // A reply with both code and number present updates the saved code and dates. An OK
            // reply with either field empty becomes ERR_NO_INVOICE. An error that is neither a
            // network connection error nor ErrorInfo.FAILED also becomes ERR_NO_INVOICE.
            // Connection errors and FAILED pass through unchanged.
            Response<CurrentInvoiceInfo> fpDqRes = queryCurrentInvoice(fpLxDm);
            err = fpDqRes.error;
            if (err.isOK()) {
                String dqfpdm = fpDqRes.value.dqfpdm;
                String dqfphm = fpDqRes.value.dqfphm;
                if (!dqfpdm.isEmpty() && !dqfphm.isEmpty()) {
                    // 仅在成功时更新发票代码
                    fpLxInfo.dmfpdm = fpDqRes.value.dqfpdm;
                    // 更新当前日期
                    devInfo.setDate(fpDqRes.value.dqsz);
                    // setTime copies the timestamp into the existing issuing-period Date object
                    // instead of pointing it at the reply's dqsz.
                    fpLxInfo.jkSj.dqSz.setTime(fpDqRes.value.dqsz.getTime());
                } else {
                    err = new ErrorInfo(TaxDeviceSettings.ERR_NO_INVOICE, "当前无可用发票，\n请领购或分发发票");
                }
            } else if (!NetworkUtils.isConnectError(err.code) && err.code != ErrorInfo.FAILED.code) {
                err = new ErrorInfo(TaxDeviceSettings.ERR_NO_INVOICE, "当前无可用发票，\n请领购或分发发票");
            }
        }
        boolean isNoInvoice = err.code == TaxDeviceSettings.ERR_NO_INVOICE;
        // Results are written back only when the type info is valid or err has code ERR_NO_INVOICE.
        // Otherwise nothing is saved, step 5 is not ended, and err is returned.
        if (fpLxInfo.isValid() || isNoInvoice) {
            // 截止日期之后补充 13% 和 9% 税率
            if (devInfo.dqSz.after(cutoffDate)) {
                // Example: with a disk date after the cutoff, a list [0.17, 0.06] becomes [0.17,
                // 0.06, 0.13, 0.09]. contains compares boxed Float values exactly, so a stored
                // 0.13f is not added twice.
                List<Float> taxRates = fpLxInfo.taxRates;
                if (!taxRates.contains(0.13f)) {
                    taxRates.add(0.13f);
                }
                if (!taxRates.contains(0.09f)) {
                    taxRates.add(0.09f);
                }
            }

            // The type info goes back into disk info, and that same object is handed to the device
            // and to settings, so both later reads see the same rates and period.
            devInfo.putFpLxInfo(fpLxDm, fpLxInfo);
            device.setTaxDiskInfo(devInfo);
            settings.setTaxDiskInfo(devInfo);
            listener.onLoadEnd(5);
        }
        return err;
    }

    /**
     * 将设备参数与应用中保存的税控盘信息进行比较，
     * 若税控盘编号与保存信息一致，直接使用保存的税控盘信息，
     * 否则重新查询税控盘信息并保存；查询到的税控盘编号与设备参数不一致时返回错误信息。
     *
     * @return 税控盘编号与保存信息是否一致
     */
    private Response<Boolean> matchTaxDisk() {
        // 获取最终税控设备参数
        TaxDiskParams taxDeviceInfo = device.getTaxDeviceInfo();
        Response<DeviceConfig> cxRes;
        DeviceConfig devConfig = null;
        // Device parameters are queried only when the device's current ones are invalid. Otherwise
        // devConfig stays null, which later skips saving and pushing parameters.
        if (!taxDeviceInfo.isValid()) { // 设备参数无效时，查询设备参数
            TaxParamsQuery.TaxParamsQueryArgs cxArgs = new TaxParamsQuery.TaxParamsQueryArgs();
            // 返回设备参数及服务器参数
            cxRes = device.request(cxArgs);
            ErrorInfo err = cxRes.error;
            if (err.hasError() || cxRes.value == null) {
                // A successful reply without a value becomes an error, so loadSettings can read
                // value whenever the error is OK.
                if (cxRes.value == null && err.isOK()) {
                    err = new ErrorInfo(-1, "查询设备参数失败");
                }
                return new Response<>(err);
            }
            devConfig = cxRes.value;
            taxDeviceInfo = devConfig.taxDiskParams;
            device.setTaxDiskParams(taxDeviceInfo); // 保留设备参数
        }

        // 已保存纳税人识别号且税控盘编号一致，则直接返回
        TaxDiskInfo savedDevInfo = settings.getTaxDiskInfo();
        // A match needs a non-empty saved taxpayer number as well as equal disk numbers. Equal
        // numbers with an empty saved taxpayer number still force the disk query.
        boolean matchTaxDisk = !TextUtils.isEmpty(savedDevInfo.nsrSbh) && savedDevInfo.skSbBh.equals(taxDeviceInfo.sksbbh);
        if (matchTaxDisk) {
            // 设置最终当前税控盘信息
            device.setTaxDiskInfo(savedDevInfo);
            return new Response<>(true);
        }

        // 查询税控盘信息，检查税控盘编号的一致性
        SkpxxcxRequest.SkpxxcxParams skpCxArgs = new SkpxxcxRequest.SkpxxcxParams("000000000000", taxDeviceInfo.sksbkl);
        // The disk query uses the password from the device parameters. Its reply must carry the
        // same disk number, otherwise an error is returned before anything is saved.
        Response<TaxDiskInfo> skpCxRes = device.request(skpCxArgs);

        // 保存最终参数
        if (skpCxRes.error.isOK()) {
            if (!skpCxRes.value.skSbBh.equals(taxDeviceInfo.sksbbh)) {
                return new Response<>(new ErrorInfo(-1, "查询的税控盘编号和税控盘参数不一致"));
            }
            TaxDiskInfo skpInfo = skpCxRes.value;
            device.setTaxDiskInfo(skpInfo);
            settings.setTaxDiskInfo(skpInfo); // 暂存，可能会重复设置该信息
            // Parameters are saved and pushed back to the device, with a 30,000 ms timeout, only
            // when they were fetched in this call. A push error is returned even though disk info
            // was already saved.
            if (devConfig != null) {
                settings.setTaxDeviceParams(devConfig.taxDiskParams);
                settings.setTaxServerParams(devConfig.taxServerParams);
                // 设置税控设备参数及服务器参数
                Response<String> taxParamsRes = device.request(new TaxParamsSetting.TaxParamsSettingArgs(devConfig.taxDiskParams, devConfig.taxServerParams), 30 * 1000);
                if (taxParamsRes.error.hasError()) {
                    return new Response<>(taxParamsRes.error);
                }
            }
        } else {
            return new Response<>(skpCxRes.error);
        }
        // false reports a successful fresh query, not a failure. loadSettings then skips the
        // authorization re-query that applies only to a matched disk.
        return new Response<>(false);
    }

    /**
     * 获取该设备下的授权信息
     *
     * @return ErrorInfo
     * @apiNote 设备查询
     */
    private ErrorInfo loadSqInfo() {
        TaxDiskInfo savedDevInfo = settings.getTaxDiskInfo();
        boolean isSqInfoSynced = DateUtils.isToday(savedDevInfo.getDate().getTime());
        // 在已知授权信息与最新匹配的时候直接返回
        if (savedDevInfo.isSqInfoValid() && isSqInfoSynced) {
            return ErrorInfo.OK;
        }

        // Reached when saved authorization info is invalid or not dated today. The result is
        // stored on the same disk-info object, which both the device and settings receive.
        SqInfoQuery.SqInfoQueryArgs sqArgs = new SqInfoQuery.SqInfoQueryArgs(1);
        Response<SqInfo> sqSumRes = device.request(sqArgs);
        if (sqSumRes.error.isOK()) {
            savedDevInfo.setSqInfo(sqSumRes.value);
            device.setTaxDiskInfo(savedDevInfo);
            settings.setTaxDiskInfo(savedDevInfo); // 暂存，可能会重复设置该信息
            return ErrorInfo.OK;
        }
        return sqSumRes.error;
    }

    /**
     * 加载发票类型信息
     *
     * @return ErrorInfo
     * @apiNote 设备查询
     */
    private ErrorInfo loadFpLxInfos(final TaxDeviceSettings.LoadListener loadListener) {
        TaxDiskInfo devInfo = device.getTaxDiskInfo();
        List<String> fpLxDmList = devInfo.getFpLxDmList();
        ErrorInfo err;
        if (!fpLxDmList.isEmpty()) {
            String fpDm = settings.getFpLxDm();

            // A saved code missing from the list or empty is replaced by the first entry, and retries
            // start at index 1 to skip it. A listed saved code is tried first, then every entry
            // from index 0, so it may be tried twice. The last code tried stays in settings even
            // if all fail.
            int i = 0;
            // 保存的发票类型不在列表中时，改用第一个发票类型
            if (!fpLxDmList.contains(fpDm) || fpDm.isEmpty()) {
                fpDm = fpLxDmList.get(0);
                settings.setFpLxDm(fpDm);
                i = 1;
            }

            // Example: with list [A, B, C] and saved code X, it tries A, then B, then C. With
            // saved code B, it tries B, then A, B and C, until one succeeds.
            err = loadFpLxInfo(fpDm, loadListener);

            // 加载失败时，依次尝试其它发票类型
            for (; err.hasError() && i < fpLxDmList.size(); i++) {
                fpDm = fpLxDmList.get(i);
                settings.setFpLxDm(fpDm);
                err = loadFpLxInfo(fpDm, loadListener);
            }
        } else {
            // With no invoice types on the device's disk info, -3 is returned and the listener
            // gets no step 3 to 5 events.
            err = new ErrorInfo(-3, "无发票类型数据");
        }
        return err;
    }

    /**
     * 已保存的企业信息有效时直接返回，
     * 否则查询企业信息并保存
     *
     * @return ErrorInfo
     */
    private ErrorInfo loadEnterpriseInfo() {
        // 请求企业信息
        EnterpriseInfo savedEnterprise = settings.getEnterpriseInfo();
        if (savedEnterprise.isValid()) {
            return ErrorInfo.OK;
        }

        TaxDiskInfo diskInfo = device.getTaxDiskInfo();

        EnterpriseInfoQuery.EnterpriseInfoQueryArgs enterpriseQueryArgs = new EnterpriseInfoQuery.EnterpriseInfoQueryArgs();
        Response<EnterpriseInfo> enterpriseRes = device.request(enterpriseQueryArgs);
        ErrorInfo err = enterpriseRes.error;
        if (err.isOK()) {
            EnterpriseInfo factEnterprise = enterpriseRes.value;
            // Taxpayer number and name come from the device's disk info and override the reply.
            // The drawer is copied from the saved record so it survives the refresh. Nothing is
            // saved on error.
            factEnterprise.nsrsbh = diskInfo.nsrSbh;
            factEnterprise.nsrmc = diskInfo.nsrMc;
            factEnterprise.drawer = savedEnterprise.drawer.copy();
            settings.setEnterpriseInfo(factEnterprise);
        }
        return err;
    }

    /**
     * 通过xml做税率查询
     *
     * @param fpLxDm 发票类型代码
     * @return Response
     * @apiNote 设备查询
     */
    private Response<Float> queryTaxRates(String fpLxDm) {
        TaxDiskParams devInfo = device.getTaxDeviceInfo();

        // A build error returns before any device call. Otherwise the raw reply goes straight to
        // the parser, which supplies the list that becomes taxRates.
        Response<String> arg = SqslXml.buildSQSLCXXml(devInfo, device.getTaxDiskInfo().nsrSbh, fpLxDm);
        if (arg.error.hasError()) {
            return new Response<>(arg.error);
        }
        String res = device.requestByXml(arg.value);
        return SqslXml.parseSQSLCXResult(res);
    }

    /**
     * 开票时段查询
     *
     * @param fpLxDm 发票类型代码
     * @return Response
     * @apiNote 设备查询：按发票类型获取
     */
    private Response<JkSj> queryJkSj(String fpLxDm) {
        JkSjQuery.JkSjParam args = new JkSjQuery.JkSjParam(fpLxDm);
        return device.request(args);
    }

    /**
     * 查询当前发票信息
     *
     * @param fpLxDm 发票类型代码
     * @return Response
     * @apiNote 税控盘查询
     */
    private Response<CurrentInvoiceInfo> queryCurrentInvoice(String fpLxDm) {
        TaxDiskParams devInfo = device.getTaxDeviceInfo();

        String sndXml = TaxDeviceXml.buildTCDQFPXXXml(devInfo, device.getTaxDiskInfo().nsrSbh, fpLxDm);
        // A missing request or an empty reply becomes ErrorInfo.FAILED, which loadFpLxInfo passes
        // through instead of turning it into ERR_NO_INVOICE.
        if (sndXml == null) {
            return new Response<>(ErrorInfo.FAILED);
        }
        String rcvXml = device.requestByXml(sndXml);

        if (rcvXml == null || rcvXml.isEmpty()) {
            return new Response<>(ErrorInfo.FAILED);
        }
        return TaxDeviceXml.parseTCDQFPXXResult(rcvXml);
    }
}
