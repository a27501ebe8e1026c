/*
 * Submits a TCSJCB request built from the device parameters, cblx and the BspInfo fields, then
 * parses the reply. For any cblx other than 1, it follows with a TCCBZTSZ status request, and that
 * status text becomes the success message. Each check that fails ends the run with a single
 * onError.
 */
package com.bralevex.tcbox.flashdrawer.taxation.checkin.usecase;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.BspInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.xml.TaxDeviceXml;

public class ReportUseCase extends UseCase<ReportUseCase.Request, ReportUseCase.Result> {
    public final static class Request implements RequestValues {
        public final BspInfo bspInfo;
        public final int cblx;

        public Request(BspInfo bspInfo, int cblx) {
            this.bspInfo = bspInfo;
            this.cblx = cblx;
        }
    }

    public final static class Result implements ResponseValues {
        /**
         * Holds the text of whichever ErrorInfo was parsed last, either the TCSJCB result or the
         * status result.
         */
        private final String message;

        public Result(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private TaxDevice host;

    public ReportUseCase(@NonNull TaxDevice taxDevice) {
        this.host = Preconditions.checkNotNull(taxDevice, "taxDiskHost cannot be null!");
    }

    @Override
    protected void doRun(Request requestValues) {
        TaxDiskInfo taxDiskInfo = host.getTaxDiskInfo();
        TaxDiskParams taxDiskParams = host.getTaxDeviceInfo();
        // The run needs disk info with a non-empty nsrSbh. Otherwise it fails with -1 and the
        // taxpayer_number string resource.
        if (taxDiskInfo == null || taxDiskInfo.nsrSbh.isEmpty()) {
            getUseCaseCallback().onError(-1, BaseAppContext.getInstance().getContext().getString(R.string.taxpayer_number));
            return;
        }
        BspInfo bspInfo = requestValues.bspInfo;
        String xml = TaxDeviceXml.buildTCSJCBXml(taxDiskParams, requestValues.cblx, bspInfo.fplxdm, bspInfo.bspbh, bspInfo.bspkl);
        String respXml = host.requestByXml(xml, 80000);
        // Cancellation is checked only after this first request. The status request that follows
        // does not check for it.
        if (isCanceled()) {
            getUseCaseCallback().onError(-21, "抄报已经取消");
            return;
        }
        // TextUtils.isEmpty treats a null response and an empty one alike, as a communication
        // failure.
        if (TextUtils.isEmpty(respXml)) {
            getUseCaseCallback().onError(-1, "通信失败，请检查网络");
            return;
        }
        ErrorInfo errorInfo = TaxDeviceXml.parseTCSJCBResult(respXml);
        if (errorInfo.hasError()) {
            getUseCaseCallback().onError(errorInfo.code, errorInfo.text);
            return;
        }

        //cblx 为 1 时直接返回抄报结果，不再查询状态
        if (requestValues.cblx == 1) {
            getUseCaseCallback().onSuccess(new Result(errorInfo.text));
            return;
        }

        xml = TaxDeviceXml.buildTCCBZTSZXml(taxDiskParams, bspInfo.fplxdm, 1);
        respXml = host.requestByXml(xml);
        if (TextUtils.isEmpty(respXml)) {
            getUseCaseCallback().onError(-1, "通信失败，请检查网络");
            return;
        }

        // Only the status part of the reply is parsed, and its text becomes the success message.
        ErrorInfo statusErrorInfo = TaxDeviceXml.parseOnlyStatusResult(respXml);
        if (statusErrorInfo.hasError() == false) {
            getUseCaseCallback().onSuccess(new Result(statusErrorInfo.text));
        } else {
            getUseCaseCallback().onError(statusErrorInfo.code, statusErrorInfo.text);
        }
    }

    @Override
    protected void onCancel() {
        // Cancels the device request in progress. When that happens during the first request, the
        // isCanceled check reports it as error -21.
        host.cancelRequest();
    }
}
