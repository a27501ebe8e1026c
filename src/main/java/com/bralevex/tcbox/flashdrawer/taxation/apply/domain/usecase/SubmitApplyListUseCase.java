/*
 * Sends a prepared InvoiceApplyRequest for one fpLxDm and slXh, carrying a list of
 * InvoiceApplyInfo.SlJgMx entries, to the tax device. It reports success or the device's error
 * code and text. The request object is built when SubmitParams is constructed, and doRun passes it
 * on unchanged.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.invoicequery.InvoiceApplyRequest;
import com.bralevex.tcbox.taxdevice.model.InvoiceApplyInfo;

import java.util.List;

/**
 * 发票申请/领用用例
 */

public final class SubmitApplyListUseCase extends UseCase<SubmitApplyListUseCase.SubmitParams, SubmitApplyListUseCase.SubmitResult> {

    private final TaxDevice host;

    /**
     * 构造函数
     * @param taxDiskHost 税盘主机
     */
    public SubmitApplyListUseCase(@NonNull TaxDevice taxDiskHost) {
        host = Preconditions.checkNotNull(taxDiskHost, "taxDiskHost cannot be null!");
    }

    @Override
    protected void doRun(SubmitParams requestValues) {
        // The response type is Void, so success carries no data and only the error is checked.
        Response<Void> result = host.request(requestValues.values);
        if (result.error.isOK()) {
            getUseCaseCallback().onSuccess(new SubmitResult());
        } else {
            getUseCaseCallback().onError(result.error.code, result.error.text);
        }
    }

    public class SubmitResult implements UseCase.ResponseValues {
        /**
         * Holds no data; receiving it through onSuccess is the whole signal.
         */
        public SubmitResult() {
            super();
        }
    }

    public static class SubmitParams implements UseCase.RequestValues {
        public final InvoiceApplyRequest.InvoiceApplyParams values;

        /**
         * 构造函数
         */
        public SubmitParams(String fplxdm, String slxh, List<InvoiceApplyInfo.SlJgMx> applyList) {
            // Built once here, so the same request object is sent each time these params are run.
            values = new InvoiceApplyRequest.InvoiceApplyParams(fplxdm, slxh, applyList);
        }
    }
}
