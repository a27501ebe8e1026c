/*
 * Runs a single ConsigneeQuery on the tax device for one fpLxDm and returns both lists it yields,
 * the ReceiverInfo entries and the InvoiceQuotaInfo entries, as a RecipientsResult. On failure the
 * error code and text go to the callback. Unlike QueryInvoiceSetupUseCase it neither caches nor
 * rejects an empty quota list.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.invoicequery.ConsigneeQuery;
import com.bralevex.tcbox.taxdevice.model.InvoiceQuotaInfo;
import com.bralevex.tcbox.taxdevice.model.ReceiverInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询收件人信息
 */

public final class QueryRecipientsUseCase extends UseCase<QueryRecipientsUseCase.RecipientsParams, QueryRecipientsUseCase.RecipientsResult> {

    private final TaxDevice host;

    /**
     * 构造函数
     * @param taxDiskHost 税盘主机
     */
    public QueryRecipientsUseCase(@NonNull TaxDevice taxDiskHost) {
        host = Preconditions.checkNotNull(taxDiskHost, "taxDiskHost cannot be null!");
    }

    @Override
    protected void doRun(RecipientsParams values) {
        Response<ConsigneeQuery.ResultData> retData = host.request(new ConsigneeQuery.ConsigneeQueryParams(values.fpLxDm));
        if (retData.error.isOK()) {
            // The receiver list goes first and the quota list second, matching the
            // RecipientsResult constructor.
            getUseCaseCallback().onSuccess(new RecipientsResult(retData.value.sjrInfoList, retData.value.pzHdInfoList));
        } else {
            getUseCaseCallback().onError(retData.error.code, retData.error.text);
        }
    }

    public class RecipientsResult implements UseCase.ResponseValues {
        public final List<ReceiverInfo> sjrInfoList = new ArrayList<>();
        public final List<InvoiceQuotaInfo> pzHdInfoList = new ArrayList<>();

        /**
         * 构造函数
         */
        public RecipientsResult(final List<ReceiverInfo> infoList, final List<InvoiceQuotaInfo> branchList) {
            // Copies both input lists; the second parameter, branchList, fills pzHdInfoList.
            sjrInfoList.addAll(infoList);
            pzHdInfoList.addAll(branchList);
        }
    }

    public static class RecipientsParams implements UseCase.RequestValues {
        public final String fpLxDm;

        /**
         * 构造函数
         */
        public RecipientsParams(String fplxdm) {
            // Stored as given, with no check, before use in ConsigneeQueryParams.
            fpLxDm = fplxdm;
        }
    }
}
