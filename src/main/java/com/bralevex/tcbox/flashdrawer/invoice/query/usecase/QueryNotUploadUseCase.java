/*
 * Asks the tax device how many invoices of one type code are not yet uploaded, as a use case that
 * reports through its callback. doRun checks that the disk gives a taxpayer identification number
 * and then calls the static queryNotUploadInvoice. UploadInvoiceUseCase reuses that method.
 * onCancel forwards to taxDevice.cancelRequest.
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
 * 查询未上传发票
 */
public class QueryNotUploadUseCase extends UseCase<QueryNotUploadUseCase.QueryRequest, QueryNotUploadUseCase.QueryResult> {

    private TaxDevice taxDevice;

    public QueryNotUploadUseCase(TaxDevice taxDevice) {
        //维持一个同一个的TaxDevice
        this.taxDevice = taxDevice;
    }

    @Override
    protected void doRun(QueryRequest values) {
            //检查纳税识别号
        //直接从税盘上获取
        TaxDiskInfo diskInfo = taxDevice.getTaxDiskInfo();
        // Missing disk info or an empty taxpayer number ends the run with error -1 before any
        // query is built.
        if (diskInfo == null || diskInfo.nsrSbh.isEmpty()) {
            getUseCaseCallback().onError(-1, "纳税人识别号为空");
            return;
        }

        // Passing getRunningState lets the static helper see cancellation between requests.
        Response<Counter> ret = queryNotUploadInvoice(taxDevice, values.fplxdm, getRunningState());

        //返回成功
        if (ret.error.isOK()) {
            getUseCaseCallback().onSuccess(new QueryResult(ret.value));
        } else {
            getUseCaseCallback().onError(ret.error.code, ret.error.text);
        }
    }

    /**
     * Makes up to three attempts. Each builds the request XML, sends it and, unless the run was
     * cancelled, parses a non-empty reply; an OK result stops the loop. An empty reply on the
     * third attempt returns a timeout error. Any other failed attempt is followed by a 5 second
     * sleep. If no attempt parses OK, the last parsed failure is returned; an interrupt during the
     * sleep ends the loop with the result so far.
     */
    public static Response<Counter> queryNotUploadInvoice(TaxDevice taxDevice, String fplxdm, RunningState runningState) {
        //重新构造参数请求
        TaxDiskParams diskParams = taxDevice.getTaxDeviceInfo();
        TaxDiskInfo diskInfo = taxDevice.getTaxDiskInfo();

        Response<Counter> rs = new Response<>(ErrorInfo.FAILED);
        for (int i = 3; i > 0; i--) {
            String reqXml = TaxDeviceXml.buildQueryNoSendInvoice(diskParams, fplxdm, diskInfo.nsrSbh);
            String resXml = taxDevice.requestByXml(reqXml);
            // Cancellation is checked after the request returns and takes priority over any reply.
            if (runningState.isCanceled()) return new Response<>(new ErrorInfo(-21, "查询已经取消"));

            if (resXml.isEmpty()) {
                //请求结果为空
                if (i == 1) return new Response<>(new ErrorInfo(-1, "通信超时，请检查网络"));
            } else {
                //解析查询结果
                rs = TaxDeviceXml.parseTcWscFpCxResult(resXml);
                if (rs.error.isOK()) break;
            }
            //请求失败,等待5秒后再继续请求。
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        return rs;
    }

    @Override
    public void onCancel() {
        taxDevice.cancelRequest();
    }

    public final static class QueryRequest implements RequestValues {
        public String fplxdm;

        public QueryRequest(String fplxdm) {
            this.fplxdm = fplxdm;
        }
    }

    public final static class QueryResult implements ResponseValues {

        public final Counter wscFpInfo;

        public QueryResult(Counter wscFpInfo) {
            this.wscFpInfo = wscFpInfo;
        }
    }
}
