/*
 * Reads the current invoice info for a type code from a tax device and returns its invoice code,
 * number, date and syfs value. doRun first checks that the device parameters and disk info are
 * valid, then delegates to the static query. query builds an XML request, sends it through
 * requestByXml, parses the reply and retries on one error code. Cancellation reaches query through
 * the RunningState passed in, and an OK reply with no usable info becomes ERR_NO_INVOICE.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.invoice.model.CurrentInvoiceInfo;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.xml.TaxDeviceXml;

import java.util.Date;

public class QueryRemainingInvoice extends UseCase<QueryRemainingInvoice.Request, QueryRemainingInvoice.Response> {

    /**
     * Error code returned by query when the device replies OK but the info is null or empty.
     */
    public static final int ERR_NO_INVOICE = 538001;

    private final TaxDevice taxDiskHost;

    public QueryRemainingInvoice(@NonNull TaxDevice taxDiskHost) {
        this.taxDiskHost = Preconditions.checkNotNull(taxDiskHost, "taxDiskHost cannot be null!");
    }

    @Override
    protected void doRun(Request request) {
        if (!taxDiskHost.getTaxDeviceInfo().isValid()) {
            getUseCaseCallback().onError(-1, "无效的税控盘参数");
            return;
        }

        if (!taxDiskHost.getTaxDiskInfo().isValid()) {
            getUseCaseCallback().onError(-1, "无效的税控盘信息");
            return;
        }

        com.bralevex.tcbox.base.result.Response<CurrentInvoiceInfo> result;
        // Passing getRunningState lets query notice a cancel after each attempt.
        result = query(taxDiskHost, request.fplxdm, getRunningState());
        if (result.error.hasError())
            getUseCaseCallback().onError(result.error.code,result.error.text);
        else {
            CurrentInvoiceInfo info = result.value;
            // Maps dqfpdm, dqfphm, dqsz and syfs onto invoiceCode, invoiceNumber, date and syfs,
            // in that order.
            getUseCaseCallback().onSuccess(new Response(info.dqfpdm, info.dqfphm, info.dqsz, info.syfs));
        }
    }

    /**
     * Being static, it uses only its arguments and can be called outside doRun with any
     * RunningState.
     */
    public static com.bralevex.tcbox.base.result.Response<CurrentInvoiceInfo> query(TaxDevice taxDiskHost, String fplxdm, RunningState runningState) {
        com.bralevex.tcbox.taxdevice.model.TaxDiskParams taxDeviceInfo = taxDiskHost.getTaxDeviceInfo();
        TaxDiskInfo diskInfo = taxDiskHost.getTaxDiskInfo();

        //出现537005错误时自动重试
        ErrorInfo error;
        com.bralevex.tcbox.base.result.Response<CurrentInvoiceInfo> result;
        // Code 537005 allows at most three requests. count goes from 3 to 2 to 1, with a 5-second
        // sleep after each of the first two, and a third 537005 with count 1 returns that error.
        int count = 3;
        while (count > 0) {
            result = TaxDeviceXml.parseTCDQFPXXResult(taxDiskHost.requestByXml(TaxDeviceXml.buildTCDQFPXXXml(taxDeviceInfo, diskInfo.nsrSbh, fplxdm)));
            // This is checked after each reply and before its error, so a cancel takes precedence
            // over any result and returns code -21.
            if (runningState.isCanceled()) {
                return new com.bralevex.tcbox.base.result.Response<>(new ErrorInfo(-21, "查询操作已取消"));
            }
            error = result.error;
            if (error.code == 537005) {
                if (count < 2) {
                    return new com.bralevex.tcbox.base.result.Response<>(error);
                }
                try {
                    Thread.sleep(5000);
                    count--;
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    // An interrupted sleep ends the retries and returns the last 537005 error.
                    return new com.bralevex.tcbox.base.result.Response<>(error);
                }
            } else {
                if (error.hasError()) {
                    return new com.bralevex.tcbox.base.result.Response<>(error);
                } else {
                    CurrentInvoiceInfo value = result.value;

                    if (value == null || value.isEmpty()) {
                        return new com.bralevex.tcbox.base.result.Response<>(new ErrorInfo(ERR_NO_INVOICE, "没有可以使用的发票了"));
                    } else {
                        return result;
                    }
                }
            }
        }
        return new com.bralevex.tcbox.base.result.Response<>(ErrorInfo.FAILED);//没有重试成功
    }

    public static final class Request implements RequestValues {

        private String fplxdm;

        public String getFplxdm() {
            return fplxdm;
        }

        public void setFplxdm(String fplxdm) {
            this.fplxdm = fplxdm;
        }

        public Request(String fplxdm) {
            this.fplxdm = fplxdm;
        }
    }

    public static final class Response implements ResponseValues {
        public final String invoiceCode;
        public final String invoiceNumber;
        public final Date date;
        public final int syfs;

        public Response(String invoiceCode, String invoiceNumber, Date date, int syfs) {
            this.invoiceCode = invoiceCode;
            this.invoiceNumber = invoiceNumber;
            this.date = date;
            this.syfs = syfs;
        }
    }
}
