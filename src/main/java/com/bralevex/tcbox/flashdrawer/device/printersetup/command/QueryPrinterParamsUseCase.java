/*
 * Reads one printer's current parameters from the tax device. doRun builds the query XML for the
 * requested printer number and sends it synchronously. It then reports cancellation (-21), an
 * empty reply (-1) or the parser's error, in that order. Only a clean parse reaches onSuccess,
 * carrying the parsed PrinterConfig.
 */
package com.bralevex.tcbox.flashdrawer.device.printersetup.command;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.PrinterConfig;
import com.bralevex.tcbox.taxdevice.xml.TcdyXml;

public final class QueryPrinterParamsUseCase extends UseCase<QueryPrinterParamsUseCase.QueryParamsRequest, QueryPrinterParamsUseCase.QueryParamsResponse> {
    private final TaxDevice service;

    public QueryPrinterParamsUseCase(@NonNull TaxDevice service) {
        this.service = service;
    }

    @Override
    protected void doRun(QueryParamsRequest requestValues) {
        String xml = TcdyXml.buildTCDYSZCXXml(requestValues.printer);
        String result = service.requestByXml(xml);

        // Checked after the blocking call, so a cancelled query still waits for the device and its
        // answer is dropped.
        if (isCanceled()) {
            getUseCaseCallback().onError(-21, "操作已经取消");
            return;
        }

        if (result.isEmpty()) {
            getUseCaseCallback().onError(-1, "通信失败，请检查网络");
            return;
        }

        Response<PrinterConfig> response = TcdyXml.parseTCDYSZCXResult(result);
        // The device's own error code and text pass straight through to the callback.
        if (response.error.hasError()) {
            getUseCaseCallback().onError(response.error.code, response.error.text);
        } else {
            // The parsed config is handed on as is to whoever receives the response.
            getUseCaseCallback().onSuccess(new QueryParamsResponse(response.value));
        }
    }

    public static class QueryParamsRequest implements UseCase.RequestValues {
        public final int printer;

        public QueryParamsRequest(int printer) {
            this.printer = printer;
        }
    }

    public static class QueryParamsResponse implements UseCase.ResponseValues {
        public final PrinterConfig params;

        public QueryParamsResponse(PrinterConfig params) {
            this.params = params;
        }
    }
}
