/*
 * Sends a test-page print request to the tax device as XML and reports the outcome through the
 * use-case callback. doRun builds the request from the request's printer config, page number and
 * fpgg value, then sends it with a blocking requestByXml call. The reply is judged in a fixed
 * order: cancellation first (-21), then an empty reply (-1), then the parsed error info. Each run
 * ends in exactly one onError or onSuccess, and the success response carries no data.
 */
package com.bralevex.tcbox.flashdrawer.device.printersetup.command;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.PrinterConfig;
import com.bralevex.tcbox.taxdevice.xml.TcdyXml;

public final class PrintTestPageUseCase extends UseCase<PrintTestPageUseCase.PrintTestPageRequest, PrintTestPageUseCase.PrintTestPageResponse> {
    private final TaxDevice service;

    public PrintTestPageUseCase(@NonNull TaxDevice service) {
        this.service = service;
    }

    @Override
    protected void doRun(PrintTestPageUseCase.PrintTestPageRequest requestValues) {
        String requestPrint = TcdyXml.buildTCDYCSYXml(requestValues.params, requestValues.page, requestValues.fpgg);
        String resultPrint = service.requestByXml(requestPrint);

        // Cancellation is checked only after the device call returns, so a cancelled run still
        // waits for the reply and then discards it.
        if (isCanceled()) {
            getUseCaseCallback().onError(-21, "操作已经取消");
            return;
        }

        // An empty reply counts as a communication failure and is never handed to the parser.
        if (resultPrint.isEmpty()) {
            getUseCaseCallback().onError(-1, "通信失败，请检查网络");
            return;
        }

        ErrorInfo errorInfo = TcdyXml.parseTCDYCSYResult(resultPrint);
        if (errorInfo.hasError()) {
            getUseCaseCallback().onError(errorInfo.code, errorInfo.text);
        } else {
            getUseCaseCallback().onSuccess(new PrintTestPageResponse());
        }
    }

    public static class PrintTestPageRequest implements UseCase.RequestValues {
        public final PrinterConfig params;
        public final int page;
        public final String fpgg;

        public PrintTestPageRequest(PrinterConfig params, int page, String fpgg) {
            this.params = params;
            this.page = page;
            this.fpgg = fpgg;
        }
    }

    public static class PrintTestPageResponse implements UseCase.ResponseValues {
        public PrintTestPageResponse() {
        }
    }
}
