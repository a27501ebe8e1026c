/*
 * Fetches the application records for one fpLxDm over an optional date range from the tax device.
 * doRun turns ApplyListParams into an InvoiceApplyQuery request. On success it copies the
 * response's value list into an ApplyListResult; otherwise it forwards the error code and text to
 * the callback.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.invoicequery.InvoiceApplyQuery;
import com.bralevex.tcbox.taxdevice.model.InvoiceApplyInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 查询用户申领记录
 */

public final class QueryApplyListUseCase extends UseCase<QueryApplyListUseCase.ApplyListParams, QueryApplyListUseCase.ApplyListResult> {

    private final TaxDevice host;

    /**
     * 构造函数
     * @param taxDiskHost 税盘主机
     */
    public QueryApplyListUseCase(@NonNull TaxDevice taxDiskHost) {
        host = Preconditions.checkNotNull(taxDiskHost, "taxDiskHost cannot be null!");
    }

    @Override
    protected void doRun(ApplyListParams values) {
        Response<InvoiceApplyInfo> retData = host.request(new InvoiceApplyQuery.InvoiceApplyParam(values.fpLxDm, values.beginDate, values.endDate));
        if (retData.error.isOK()) {
            // The success path reads valueList rather than value, because the records arrive as
            // list entries.
            getUseCaseCallback().onSuccess(new ApplyListResult(retData.valueList));
        } else {
            getUseCaseCallback().onError(retData.error.code, retData.error.text);
        }
    }

    public class ApplyListResult implements UseCase.ResponseValues {
        /**
         * A fresh list filled by copying, so later changes to the response's list do not reach
         * this result.
         */
        public final List<InvoiceApplyInfo> applyInfoList = new ArrayList<>();

        /**
         * 构造函数
         */
        public ApplyListResult(final List<InvoiceApplyInfo> applyList) {
            applyInfoList.addAll(applyList);
        }
    }

    public static class ApplyListParams implements UseCase.RequestValues {
        public final String fpLxDm;
        public final Date beginDate;
        public final Date endDate;

        /**
         * 构造函数
         */
        public ApplyListParams(String fplxdm) {
            // Passes null for both dates; how a missing range is treated is left to the query
            // object built in doRun.
            this(fplxdm, null, null);
        }

        /**
         * 构造函数
         */
        public ApplyListParams(String fplxdm, Date timeBegin, Date timeEnd) {
            // All three values are stored as given, with no check that the begin date precedes the
            // end date.
            fpLxDm = fplxdm;
            beginDate = timeBegin;
            endDate = timeEnd;
        }
    }
}
