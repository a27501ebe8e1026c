/*
 * Sends one distribution request to the tax device and maps the reply to success or error. doRun
 * reads the device params and disk info and requires a non-empty nsrSbh. It builds the XML from
 * that value plus the request's fpdm, qshm, fpfs and bspInfo, then makes a single requestByXml
 * call with no retry and no cancel check.
 */
package com.bralevex.tcbox.flashdrawer.taxation.bsp.domain.usecase;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.BspInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.xml.InvoiceRequestXml;

public class DistributeInvoice extends UseCase<DistributeInvoice.DistributeRequest, DistributeInvoice.DistributeResult> {

    private TaxDevice taxHost;

    public DistributeInvoice(TaxDevice taxHost) {
        this.taxHost = taxHost;
    }

    @Override
    protected void doRun(DistributeRequest requestValues) {

        //从税盘中读取公司的纳税人识别号
        TaxDiskParams dparam = taxHost.getTaxDeviceInfo();
        // Device params are read before the nsrSbh check, so they are fetched even when the run
        // stops with -1.
        TaxDiskInfo tinfo = taxHost.getTaxDiskInfo();
        if (tinfo == null || tinfo.nsrSbh.isEmpty())
        {
            getUseCaseCallback().onError(-1, BaseAppContext.getInstance().getContext().getString(R.string.taxpayer_number));
            return;
        }

        String xml = InvoiceRequestXml.buildBSPFPFFXml(dparam, tinfo.nsrSbh, requestValues.fpdm, requestValues.qshm,
                requestValues.fpfs, requestValues.bspInfo);
        String result = taxHost.requestByXml(xml);

        // An empty reply is reported as code -1 without parsing. Otherwise parseBSPFPFFResult
        // decides, and on failure its code and text are passed through unchanged.
        if (result.isEmpty()) {
            getUseCaseCallback().onError(-1, "请求失败");
            return;
        }
        ErrorInfo errorInfo = InvoiceRequestXml.parseBSPFPFFResult(result);
        if (errorInfo.isOK()) {
            getUseCaseCallback().onSuccess(new DistributeResult());
        } else {
            getUseCaseCallback().onError(errorInfo.code, errorInfo.text);
        }
    }

    /**
     * Immutable input; fpfs is a String here, while ReportInvoice takes it as an int.
     */
    public final static class DistributeRequest implements UseCase.RequestValues{
        public final BspInfo bspInfo;
        public final String fpdm;
        public final String qshm;
        public final String fpfs;

        public DistributeRequest(BspInfo bspInfo, String fpdm, String qshm, String fpfs) {
            this.bspInfo = bspInfo;
            this.fpdm = fpdm;
            this.qshm = qshm;
            this.fpfs = fpfs;
        }
    }

    /**
     * Carries no data; reaching onSuccess is itself the result.
     */
    public static final class DistributeResult implements UseCase.ResponseValues {

        public DistributeResult() {
        }
    }
}
