/*
 * Asks the tax device for the state of one earlier application, identified by fpLxDm and slXh. It
 * hands the returned integer to the callback as a StateResult, or forwards the error code and
 * text.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.invoicequery.InvoiceCountQuery;

/**
 * 查询发票申领状态
 */

public final class QueryApplyStateUseCase extends UseCase<QueryApplyStateUseCase.StateParams, QueryApplyStateUseCase.StateResult> {

    private final TaxDevice host;

    /**
     * 构造函数
     * @param taxDiskHost 税盘主机
     */
    public QueryApplyStateUseCase(@NonNull TaxDevice taxDiskHost) {
        host = Preconditions.checkNotNull(taxDiskHost, "taxDiskHost cannot be null!");
    }

    @Override
    protected void doRun(StateParams requestValues) {
        Response<Integer> result = host.request(new InvoiceCountQuery.InvoiceCountParam(requestValues.fpLxDm, requestValues.slXh));
        if (result.error.isOK()) {
            // result.value is an Integer unboxed into the int constructor parameter, so a null
            // value on success would throw a NullPointerException here.
            getUseCaseCallback().onSuccess(new StateResult(result.value));
        } else {
            getUseCaseCallback().onError(result.error.code, result.error.text);
        }
    }

    public class StateResult implements UseCase.ResponseValues {
        /**
         * Number as returned by the device, passed through without any mapping.
         */
        public final int state;

        /**
         * 构造函数
         */
        public StateResult(int state) {
            this.state = state;
        }
    }

    public static class StateParams implements UseCase.RequestValues {
        public final String fpLxDm;
        public final String slXh;

        /**
         * 构造函数
         * @param fpLxDm       发票类型代码
         * @param slXh 受理序号
         */
        public StateParams(final String fpLxDm, final String slXh) {
            // Both values are stored as given; no null or format check happens before they reach
            // the device request.
            this.fpLxDm = fpLxDm;
            this.slXh = slXh;
        }
    }
}
