/*
 * Submits one invoice application to the tax device and reports the outcome through the use case
 * callback. doRun copies every field of the InvoiceApplyData held in ApplyParams into a single
 * InvoiceSubmit request. It then passes either the returned date and slXh or the device's error
 * code and text to the callback.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.model.InvoiceApplyData;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.invoicequery.InvoiceSubmit;

import java.util.Date;

/**
 * 发票领用用例
 */

public final class ApplyInvoiceUseCase extends UseCase<ApplyInvoiceUseCase.ApplyParams, ApplyInvoiceUseCase.ApplyResult> {

    private final TaxDevice host;

    /**
     * 构造函数
     * @param taxDiskHost 税盘主机
     */
    public ApplyInvoiceUseCase(@NonNull TaxDevice taxDiskHost) {
        host = Preconditions.checkNotNull(taxDiskHost, "taxDiskHost cannot be null!");
    }

    @Override
    protected void doRun(ApplyParams info) {
        // Arguments are positional, so their order must match the SubmitParam constructor; a null
        // data object in ApplyParams fails here with a NullPointerException.
        Response<InvoiceSubmit.SubmitResult> result = host.request(new InvoiceSubmit.SubmitParam(
                info.info.fpLxDm, info.info.fpZlDm, info.info.quantity, info.info.date,
                info.info.zjLx, info.info.zjHm, info.info.jbrXm, info.info.lpFs,
                info.info.slSm,info.info.sjr));
        if (result.error.isOK()) {
            getUseCaseCallback().onSuccess(new ApplyResult(result.value.date, result.value.slXh));
        } else {
            getUseCaseCallback().onError(result.error.code, result.error.text);
        }
    }

    /**
     * Non-static inner class, so it can only be built through a use case instance, as doRun does.
     */
    public class ApplyResult implements UseCase.ResponseValues {
        public final Date date;
        public final String slXh;

        /**
         * 构造函数
         */
        public ApplyResult(final Date date, final String slxh) {
            this.date = date;
            this.slXh = slxh;
        }
    }

    public static class ApplyParams implements UseCase.RequestValues {
        final InvoiceApplyData info;

        public ApplyParams(final InvoiceApplyData data) {
            // Keeps the caller's object rather than a copy, so field changes made before doRun
            // runs are what gets sent.
            info = data;
        }
    }
}
