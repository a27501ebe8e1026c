/*
 * Looks up merchants through the account service by nsrSbh or by merchant id. It hands the
 * returned list, or the error code and text, to the callback. Each of the two factories fills one
 * criterion and leaves the other as an empty string.
 */
package com.bralevex.tcbox.flashdrawer.staff.usecase;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.AccountApi;
import com.bralevex.tcbox.client.model.MerchantInfo;
import com.bralevex.tcbox.client.service.registry.MerchantSearchRequest;
import com.bralevex.tcbox.flashdrawer.base.UseCase;

import java.util.List;

/**
 * 商户查询usecase
 */
public final class QueryMerchantUseCase extends UseCase<QueryMerchantUseCase.MerchantQueryParams, QueryMerchantUseCase.MerchantListResult> {

    private final AccountApi apiClient;

    public QueryMerchantUseCase(AccountApi apiClient) {
        this.apiClient = apiClient;
    }


    @Override
    protected void doRun(MerchantQueryParams merchantQueryParams) {

        final MerchantSearchRequest.MerchantSearchParams params = new MerchantSearchRequest.MerchantSearchParams(merchantQueryParams.nsrSbh, merchantQueryParams.merchantId);

        // Uses the request overload that takes no user argument.
        Response resp = apiClient.request(params);

        if (resp.error.hasError()) {
            getUseCaseCallback().onError(resp.error.code, resp.error.text);
            return;
        }

        // The response's valueList is handed over as is. A successful empty result still reaches
        // onSuccess.
        getUseCaseCallback().onSuccess(new MerchantListResult(resp.valueList));
    }

    public static class MerchantQueryParams implements RequestValues {

        public final String nsrSbh;
        public final String merchantId;

        /**
         * The public constructor accepts both criteria at once. The factories are shortcuts that
         * set only one of them.
         */
        public MerchantQueryParams(String nsrSbh, String merchantId) {
            this.nsrSbh = nsrSbh;
            this.merchantId = merchantId;
        }

        public static MerchantQueryParams searchByNsrSbh(String nsrSbh) {
            return new MerchantQueryParams(nsrSbh, "");
        }
        public static MerchantQueryParams searchById(String id) {
            return new MerchantQueryParams("", id);
        }
    }

    public class MerchantListResult implements ResponseValues {

        public final List<MerchantInfo> merchantInfoList;

        public MerchantListResult(List<MerchantInfo> merchantInfoList) {
            this.merchantInfoList = merchantInfoList;
        }
    }

}
