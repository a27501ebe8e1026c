/*
 * Uploads the not-yet-uploaded invoices of one type code, as a use case that reports through its
 * callback. doRun checks for a taxpayer number, then calls the static uploadInvoice. That method
 * alternates between QueryNotUploadUseCase's count query and an upload request for that many
 * invoices. It stops when none are left, the count repeats or a step fails. cancel runs the base
 * cancel and then taxDevice.cancelRequest.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.usecase;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.invoice.model.Counter;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.xml.TaxDeviceXml;

/**
 * 上传发票
 */
public class UploadInvoiceUseCase extends UseCase<UploadInvoiceUseCase.UploadRequest, UploadInvoiceUseCase.UploadResult> {

    private TaxDevice taxDevice;

    public UploadInvoiceUseCase(TaxDevice taxDevice) {
        //维持一个同一个的TaxDevice
        this.taxDevice = taxDevice;
    }

    @Override
    protected void doRun(UploadRequest values) {
        TaxDiskInfo diskInfo = taxDevice.getTaxDiskInfo();
        // Same taxpayer-number check as the query use case; a failure returns -1 before any device
        // request.
        if (diskInfo == null || diskInfo.nsrSbh.isEmpty()) {
            getUseCaseCallback().onError(-1, "纳税人识别号为空");
            return;
        }

        ErrorInfo errorInfo = uploadInvoice(taxDevice, values.fplxdm, getRunningState());
        if (errorInfo.hasError()) {
            getUseCaseCallback().onError(errorInfo.code, errorInfo.text);
        } else {
            getUseCaseCallback().onSuccess(new UploadResult());
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        taxDevice.cancelRequest();
    }

    /**
     * Trace: a first query returns 5, so 5 invoices are requested for upload. The next query
     * returns 2, which differs, so 2 are requested. If the following query still returns 2, the
     * method fails with -21 naming 2 left. A query returning 0 ends with the query's own OK error.
     */
    public static ErrorInfo uploadInvoice(TaxDevice taxDevice, String fplxdm, RunningState runningState) {

        ErrorInfo rs = ErrorInfo.OK;
        int lastCount = 0;
        // The loop continues while the last upload status is OK; three failed upload attempts
        // leave rs failed and end it.
        while (rs.isOK()) {
            Response<Counter> ret = QueryNotUploadUseCase.queryNotUploadInvoice(taxDevice, fplxdm, runningState);

            if (ret.error.hasError()) return ret.error;

            if (lastCount != 0 && lastCount == ret.value.count) // 数量不变，无法上传了
                return new ErrorInfo(-21, String.format("上传发票失败，剩余%d 张", ret.value.count));

            //0.判断是否还有未上传发票
            if (ret.value.count == 0) {
                //没有待上传的发票,返回成功
                return ret.error;
            }
            lastCount = ret.value.count;
            //1.重新构造参数请求
            TaxDiskParams diskParams = taxDevice.getTaxDeviceInfo();
            for (int i = 3; i > 0; i--) {
                // Each attempt asks for lastCount invoices; an empty reply on the third attempt is
                // a timeout, and other failures wait 5 seconds before retrying.
                String reqXml = TaxDeviceXml.buildTcSdFpScXml(diskParams, fplxdm, lastCount);

                String resXml = taxDevice.requestByXml(reqXml);
                // Cancellation is checked after the request returns, before the reply is read.
                if (runningState.isCanceled()) return new ErrorInfo(-21, "操作已经取消");
                if (resXml.isEmpty()) {
                    //请求结果为空
                    if (i == 1) return new ErrorInfo(-1, "通信超时，请检查网络");
                } else {

                    //解析上传状态
                    rs = TaxDeviceXml.parseOnlyStatusResult(resXml);
                    if (rs.isOK()) break;
                }
                //等待5秒后再继续请求。
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt during the wait is reported as a cancellation, whereas the
                    // query step keeps its last result instead.
                    return new ErrorInfo(-21, "操作已经取消");
                }
            }
        }
        return rs;
    }

    public final static class UploadRequest implements RequestValues {

        public final String fplxdm;
        public final int count;

        public UploadRequest(String fplxdm, int count) {
            this.fplxdm = fplxdm;
            this.count = count;
        }
    }

    public final static class UploadResult implements ResponseValues {

    }
}
