/*
 * Loads one page of goods, set by startNum and count, from CachingGoodsService and delivers it
 * through the callback. In MODE_REFRESH, when the service marks the cached page as needing a
 * refresh, the cached page is delivered first with isLastReturn false. The service is then
 * refreshed and queried again, and the second page is delivered with isLastReturn true. Otherwise
 * a single delivery with isLastReturn true is made. Each delivery first checks for cancellation.
 */
package com.bralevex.tcbox.flashdrawer.goods.goodsmanager.usecase;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.goods.service.CachingGoodsService;
import com.bralevex.tcbox.goods.model.GoodsInfo;

import java.util.List;

public class QueryGoodsList extends UseCase<QueryGoodsList.QueryGoodsListParams, QueryGoodsList.QueryGoodsListResult> {

    /**
     * These are mode values for QueryGoodsListParams. Any mode other than MODE_REFRESH gets the
     * single cached delivery.
     */
    public static int MODE_CACHE = 0;
    public static int MODE_REFRESH = 1;

    @Override
    protected void doRun(QueryGoodsListParams requestValues) {
        CachingGoodsService contacts = CachingGoodsService.getInstance(null);
        Response<GoodsInfo> response = contacts.getGoodList(requestValues.getStartNum(), requestValues.getCount());

        // Deliver the cached list first, then refresh and deliver the final list
        if (requestValues.mode == MODE_REFRESH && needsRefresh(response)) {
            // For example, in MODE_REFRESH with a stale cache, the callback gets onSuccess(cached,
            // false) here and later onSuccess(fresh, true). Callers must expect two results.
            deliverResult(response, false);
            contacts.refreshGoods();

            response = contacts.getGoodList(requestValues.getStartNum(), requestValues.getCount());
        }

        deliverResult(response, true);
    }

    /**
     * Reads the response attachment as a Boolean refresh flag. A null attachment means no refresh.
     */
    private boolean needsRefresh(Response<GoodsInfo> response){
        if(response.attachment == null)
            return false;
        return (Boolean)response.attachment;
    }

    /**
     * Shared error with code -21, reported in place of any result once the use case has been
     * cancelled.
     */
    private static final ErrorInfo cancelError = new ErrorInfo(-21, "用户取消了操作");
    private void deliverResult(Response<GoodsInfo> response, boolean isLastReturn) {
        // Cancellation is checked at every delivery, so a cancel during refreshGoods turns the
        // final result into this error, even though the interim result was already sent.
        if (isCanceled()) {
            getUseCaseCallback().onError(cancelError.code, cancelError.text);
        } else {

            if (response.error.hasError()) {
                getUseCaseCallback().onError(response.error.code, response.error.text);
            } else {
                getUseCaseCallback().onSuccess(new QueryGoodsListResult(response.valueList, isLastReturn));
            }
        }
    }

    public static final class QueryGoodsListParams implements RequestValues {
        private int startNum;
        private int count;
        private int mode;

        public QueryGoodsListParams(int mode, int startNum, int count) {
            this.startNum = startNum;
            this.count = count;
            this.mode = mode;
        }

        public int getStartNum() {
            return startNum;
        }

        public int getCount() {
            return count;
        }
    }

    public static final class QueryGoodsListResult implements ResponseValues {
        private List<GoodsInfo> goodsModelList;
        private boolean isLastReturn;

        public QueryGoodsListResult(List<GoodsInfo> goodsModelList, boolean isLastReturn) {
            this.goodsModelList = goodsModelList;
            this.isLastReturn = isLastReturn;
        }

        public List<GoodsInfo> getGoodsModelList() {
            return goodsModelList;
        }

        public boolean getIsLastReturn(){
            return isLastReturn;
        }
    }
}
