/*
 * Looks up the summary record of an original invoice on the tax device, keyed by type code plus
 * original code and number, and reports it through the use-case callback. doRun blocks on
 * taxDevice.request and checks for cancellation before reading the result, so a cancelled run
 * reports error -21 instead of any result. onCancel passes the cancellation on to
 * taxDevice.cancelRequest().
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.domain.usecase;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxation.model.InvoiceSummaryRecord;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.api.request.InvoiceSummaryService;

/**
 * 查询开票原信息
 */
public final class QueryOriginalInvoice extends UseCase<QueryOriginalInvoice.QueryOriginalInvoiceRequest, QueryOriginalInvoice.QueryOriginalInvoiceResponse> {
    private final TaxDevice taxDevice;

    public QueryOriginalInvoice(TaxDevice taxDevice) {
        // checkNotNull throws NullPointerException for a null device, so the failure happens at
        // construction rather than later in doRun.
        this.taxDevice = Preconditions.checkNotNull(taxDevice);
    }

    @Override
    protected void doRun(QueryOriginalInvoiceRequest requestValues) {
        Response<InvoiceSummaryRecord> result = taxDevice.request(
                new InvoiceSummaryService.SummaryParam(
                        requestValues.fplxdm,
                        requestValues.yfpdm,
                        requestValues.yfphm));

        // 查询过程中可能被取消，取消时报告错误并直接返回
        if (isCanceled()) {
            getUseCaseCallback().onError(-21, "查询已经取消");
            return;
        }

        ErrorInfo e = result.error;
        if (e.isOK()) {
            // 补充原发票代码和号码
            result.value.fpDm = requestValues.yfpdm;
            result.value.fpHm = requestValues.yfphm;
            getUseCaseCallback().onSuccess(new QueryOriginalInvoiceResponse(result.value));
        } else {
            getUseCaseCallback().onError(e.code, e.text);
        }
    }

    @Override
    public void onCancel() {
        taxDevice.cancelRequest();
    }

    public static final class QueryOriginalInvoiceRequest implements RequestValues {
        public final String fplxdm;
        public final String yfphm;
        public final String yfpdm;

        /**
         * Arguments come in type, code, number order, unlike the field declarations above.
         * Swapping yfpdm and yfphm still compiles but queries the wrong invoice.
         */
        public QueryOriginalInvoiceRequest(
                String fplxdm,
                String yfpdm,
                String yfphm) {
            this.fplxdm = fplxdm;
            this.yfpdm = yfpdm;
            this.yfphm = yfphm;
        }
    }

    public static final class QueryOriginalInvoiceResponse implements ResponseValues {
        public final InvoiceSummaryRecord hzJeInfo;

        public QueryOriginalInvoiceResponse(InvoiceSummaryRecord summaryRecord) {
            this.hzJeInfo = summaryRecord;
        }
    }
}
