/*
 * Fetches the monthly invoice summary for one invoice type from the tax device and reports it
 * through the use-case callback. doRun checks for a taxpayer id, builds the query XML from the
 * device info, the taxpayer id and Params, sends it, and parses the reply into a Response whose
 * ErrorInfo selects onError or onSuccess. cancel marks the use case canceled and aborts the device
 * request, so a run that returns after cancel reports -21 instead of the parsed result.
 */
package com.bralevex.tcbox.flashdrawer.taxation.statictics.summary;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxation.model.InvoiceStatistics;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.xml.FpHzXml;

public final class InvoiceSummaryUseCase extends UseCase<InvoiceSummaryUseCase.Params,
        InvoiceSummaryUseCase.Result> {

    /**
     * 税控盘驱动
     */
    private final TaxDevice taxDiskHost;

    public InvoiceSummaryUseCase(TaxDevice host) {
        taxDiskHost = Preconditions.checkNotNull(host, "taxDiskHost cannot be null!");
    }

    @Override
    protected void doRun(Params requestValues) {

        // 1. 拼装发票汇总信息查询 xml 指令
        TaxDiskInfo taxDiskInfo = taxDiskHost.getTaxDiskInfo();
        // Without a taxpayer id no query is sent; the caller gets -1.
        if (taxDiskInfo == null || taxDiskInfo.nsrSbh.isEmpty()) {
            getUseCaseCallback().onError(-1, "纳税人识别号为空");
            return;
        }

        String strXml = FpHzXml.buildTCFPHZXXXml(
                taxDiskHost.getTaxDeviceInfo(),
                taxDiskInfo.nsrSbh,
                requestValues.fplxdm,
                requestValues.tjnd,
                requestValues.ssyf);

        // 2. 发票汇总信息查询
        String ret = taxDiskHost.requestByXml(strXml);
        // Parsing happens even when the run was canceled meanwhile; the isCanceled check below
        // decides whether the parsed result is used at all.
        Response<InvoiceStatistics> response = FpHzXml.parseTCFPHZXXResult(ret);

        // 3. 通过 UseCaseCallback 反馈请求结果给 presenter
        // 3. 注意：控件状态判断，此地方需要仔细考虑
        if (isCanceled()) {
            getUseCaseCallback().onError(-21, "查询操作已经取消");
        } else {
            ErrorInfo error = response.error;
            if (error.hasError()) {
                getUseCaseCallback().onError(error.code, error.text);
            } else {
                getUseCaseCallback().onSuccess(new Result(response.value));
            }
        }
    }

    @Override
    public void cancel() {
        // Marking the state before aborting means that when requestByXml returns because of
        // cancelRequest, doRun already sees isCanceled and reports -21.
        super.cancel();
        taxDiskHost.cancelRequest();
    }

    /**
     * Public final fields; tjnd is the year and ssyf the month, passed as ints straight to the XML
     * builder.
     */
    public static class Params implements RequestValues {

        // 发票种类代码
        public final String fplxdm;

        public final int tjnd; // 统计年份
        public final int ssyf; // 统计月份

        public Params(String fplxdm, int tjnd, int ssyf) {
            this.fplxdm = fplxdm;
            this.tjnd = tjnd;
            this.ssyf = ssyf;
        }
    }

    public static class Result implements ResponseValues {

        public final InvoiceStatistics fpHzXx;  // 发票汇总信息

        public Result(InvoiceStatistics fpHzXx) {
            this.fpHzXx = fpHzXx;
        }
    }
}
