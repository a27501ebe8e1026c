/*
 * Sends one report request for the range given by fpdm, qshm and fpfs, and turns the first parsed
 * entry into the result. doRun requires a non-empty nsrSbh from the disk and takes fplxdm, bspbh
 * and bspkl from the request's BspInfo. It makes a single requestByXml call with no retry and no
 * cancel check.
 */
package com.bralevex.tcbox.flashdrawer.taxation.bsp.domain.usecase;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.BspInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.xml.InvoiceRequestXml;

import java.util.List;

public class ReportInvoice extends UseCase<ReportInvoice.ReportRequest, ReportInvoice.ReportResult> {

    private TaxDevice taxHost;

    public ReportInvoice(TaxDevice taxHost) {
        this.taxHost = taxHost;
    }

    @Override
    protected void doRun(ReportRequest requestValues) {
        //从税盘中读取公司的纳税人识别号
        TaxDiskParams dparam = taxHost.getTaxDeviceInfo();
        TaxDiskInfo tinfo = taxHost.getTaxDiskInfo();
        if (tinfo == null || tinfo.nsrSbh.isEmpty())
        {
            getUseCaseCallback().onError(-1, BaseAppContext.getInstance().getContext().getString(R.string.taxpayer_number));
            return;
        }

        // Argument order differs from the distribution request: fplxdm comes before fpdm, and
        // bspbh and bspkl come last.
        String xml = InvoiceRequestXml.buildBSPFPSHXml(dparam, tinfo.nsrSbh, requestValues.bspInfo.fplxdm,
                requestValues.fpdm, requestValues.qshm,
                requestValues.fpfs, requestValues.bspInfo.bspbh, requestValues.bspInfo.bspkl);

        String result = taxHost.requestByXml(xml);

        // An empty reply ends the run with -1 before any parsing.
        if (result.isEmpty()) {
            getUseCaseCallback().onError(-1, "请求失败");
            return;
        }
        List<TaxInvoice> taxInvoices = InvoiceRequestXml.parseBSPFPSHResult(result);
        // Only the first parsed entry is inspected. With errorNo 0, its code and errorMessage
        // become the result, so the message text is returned as invoice info even on success.
        TaxInvoice first = taxInvoices.get(0);
        if (first.errorNo == 0) {
            getUseCaseCallback().onSuccess(new ReportResult(first.code, first.errorMessage));
        } else {
            getUseCaseCallback().onError(first.errorNo, first.errorMessage);
        }
    }

    public final static class ReportRequest implements UseCase.RequestValues{
        public final BspInfo bspInfo;
        public final String fpdm;
        public final String qshm;
        /**
         * An int here, unlike the String fpfs of DistributeRequest.
         */
        public final int fpfs;

        public ReportRequest(BspInfo bspInfo, String fpdm, String qshm, int fpfs) {
            this.bspInfo = bspInfo;
            this.fpdm = fpdm;
            this.qshm = qshm;
            this.fpfs = fpfs;
        }
    }

    /**
     * Read-only holder; getmInvoiceCode and getmInvoiceInfo return the two values given to the
     * constructor.
     */
    public final static class ReportResult implements UseCase.ResponseValues {
        private final String invoiceCode;
        private final String invoiceInfo;
        public ReportResult(String invoiceCode, String invoiceInfo) {
            this.invoiceCode = invoiceCode;
            this.invoiceInfo = invoiceInfo;
        }

        public String getmInvoiceCode() {
            return invoiceCode;
        }

        public String getmInvoiceInfo() {
            return invoiceInfo;
        }
    }
}
