/*
 * Reads the HandlerInfo entries the tax device holds for one fpLxDm and returns a copy of that
 * list through the callback, or forwards the device's error code and text.
 * QueryInvoiceSetupUseCase sends the same OperatorQuery as its second step.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.invoicequery.OperatorQuery;
import com.bralevex.tcbox.taxdevice.model.HandlerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询经办人信息用例
 */

public final class QueryHandlersUseCase extends UseCase<QueryHandlersUseCase.HandlersParams, QueryHandlersUseCase.HandlersResult> {

    private final TaxDevice host;

    /**
     * 构造函数
     * @param taxDiskHost 税盘主机
     */
    public QueryHandlersUseCase(@NonNull TaxDevice taxDiskHost) {
        host = Preconditions.checkNotNull(taxDiskHost, "taxDiskHost cannot be null!");
    }

    @Override
    protected void doRun(HandlersParams values) {
        // Every doRun goes to the device; nothing is cached here, unlike QueryInvoiceSetupUseCase.
        Response<HandlerInfo> retInfo = host.request(new OperatorQuery.OperatorQueryParams(values.fpLxDm));
        if (retInfo.error.isOK()) {
            getUseCaseCallback().onSuccess(new HandlersResult(retInfo.valueList));
        } else {
            getUseCaseCallback().onError(retInfo.error.code, retInfo.error.text);
        }

    }

    public class HandlersResult implements UseCase.ResponseValues {
        /**
         * Filled by copying valueList, so the result stays as it was even if the response list
         * changes later.
         */
        public final List<HandlerInfo> jbrInfoList = new ArrayList<>();

        /**
         * 构造函数
         */
        public HandlersResult(final List<HandlerInfo> infoList) {
            jbrInfoList.addAll(infoList);
        }
    }

    public static class HandlersParams implements UseCase.RequestValues {
        public final String fpLxDm;

        /**
         * 构造函数
         */
        public HandlersParams(String fplxdm) {
            // Stored unchecked; a null passes straight into OperatorQueryParams.
            fpLxDm = fplxdm;
        }
    }
}
