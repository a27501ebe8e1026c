/*
 * Looks up stores by name for the signed-in user's merchant. doRun checks the session user and
 * builds the store query from the user's merchant id and the requested name. It returns the
 * server's StoreInfo list in a QueryStoresResponse, or forwards the server error. Exactly one
 * callback method runs on each path.
 */
package com.bralevex.tcbox.flashdrawer.staff.manage.usecase;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.AccountApi;
import com.bralevex.tcbox.client.model.StoreInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.client.service.registry.StoreManageRequest;
import com.bralevex.tcbox.flashdrawer.base.UseCase;

import java.util.List;

public final class QueryStoresUseCase
        extends UseCase<QueryStoresUseCase.QueryStoresRequest, QueryStoresUseCase.QueryStoresResponse> {

    private final AccountApi session;

    public QueryStoresUseCase(AccountApi session) {
        this.session = session;
    }

    @Override
    protected void doRun(QueryStoresRequest request) {
        UserInfo  logined = session.getUserInfo();
        // This gives the same -20 not-logged-in result as the other staff use cases, and nothing
        // is sent.
        if(logined == null || !logined.hasLogined()) {
            getUseCaseCallback().onError(-20, "用户没有登录");
            return;
        }
        Response dataList = session.request(
                StoreManageRequest.Params.queryStores(logined.merchantId, request.storeName));
        if(dataList.error.hasError()) {
            getUseCaseCallback().onError(dataList.error.code, dataList.error.text);
            return;
        }
        // valueList is passed through without conversion, unlike QueryStaffUseCase, which maps
        // each entry to a StaffInfo.
        getUseCaseCallback().onSuccess(new QueryStoresResponse(dataList.valueList));
    }


    public static class QueryStoresRequest implements RequestValues {
        final String storeName;

        public QueryStoresRequest(String storeName) {
            this.storeName = storeName;
        }
    }


    public class QueryStoresResponse implements ResponseValues {
        public final List<StoreInfo> storeList;

        public QueryStoresResponse(List<StoreInfo> storeList) {
            this.storeList = storeList;
        }
    }
}
