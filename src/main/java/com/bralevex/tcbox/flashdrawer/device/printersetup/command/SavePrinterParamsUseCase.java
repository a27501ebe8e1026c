/*
 * Writes printer parameters to the tax device and reports the result through the use-case
 * callback. The config is turned into XML and sent synchronously, and the reply is judged in a
 * fixed order: cancellation (-21), empty reply (-1), then the parsed error info. Success returns
 * an empty response.
 */
package com.bralevex.tcbox.flashdrawer.device.printersetup.command;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.PrinterConfig;
import com.bralevex.tcbox.taxdevice.xml.TcdyXml;

public final class SavePrinterParamsUseCase extends UseCase<SavePrinterParamsUseCase.SaveParamsRequest, SavePrinterParamsUseCase.SaveParamsResponse> {
    private final TaxDevice service;

    public SavePrinterParamsUseCase(@NonNull TaxDevice service) {
        this.service = service;
    }

    @Override
    protected void doRun(SaveParamsRequest requestValues) {
        String xml = TcdyXml.buildTCDYSZXml(requestValues.params);
        String result = service.requestByXml(xml);

        // Because this runs after requestByXml returns, the device may already have applied the
        // settings when a cancel is reported.
        if (isCanceled()) {
            getUseCaseCallback().onError(-21, "操作已经取消");
            return;
        }

        if (result.isEmpty()) {
            getUseCaseCallback().onError(-1, "通信失败，请检查网络");
            return;
        }

        // Any error found in the reply is reported with the device's code and text instead of
        // success.
        ErrorInfo errorInfo = TcdyXml.parseTCDYSZResult(result);
        if (errorInfo.hasError()) {
            getUseCaseCallback().onError(errorInfo.code, errorInfo.text);
        } else {
            getUseCaseCallback().onSuccess(new SaveParamsResponse());
        }
    }

    public static class SaveParamsRequest implements UseCase.RequestValues {
        public final PrinterConfig params;

        public SaveParamsRequest(PrinterConfig params) {
            this.params = params;
        }
    }

    public static class SaveParamsResponse implements UseCase.ResponseValues {
        public SaveParamsResponse() {
        }
    }
}
