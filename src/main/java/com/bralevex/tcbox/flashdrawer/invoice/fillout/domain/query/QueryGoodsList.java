/*
 * Loads the goods list from the shared CachingGoodsService, optionally refreshing it first. It
 * reports either the service's error or its value list.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query;

import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.goods.model.GoodsInfo;
import com.bralevex.tcbox.goods.service.CachingGoodsService;

import java.util.List;

/**
 * <h2> 获取商品列表 </h2>
 */
public class QueryGoodsList extends UseCase<QueryGoodsList.Request, QueryGoodsList.Response> {

    @Override
    protected void doRun(Request request) {
        CachingGoodsService goodsService = CachingGoodsService.getInstance(null);

        // A refresh, when requested, runs before the fetch below.
        if (request.doRefresh) {
            goodsService.refreshGoods();
        }

        com.bralevex.tcbox.base.result.Response<GoodsInfo> result = goodsService.getGoodList(0, 1000);  //默认一次性加载1000种商品

        // Errors are forwarded with the service's own code and text.
        if (result.error.hasError()) {
            getUseCaseCallback().onError(result.error.code,result.error.text);
        } else {
            getUseCaseCallback().onSuccess(new Response(result.valueList));
        }

    }

    public static final class Request implements RequestValues {

        public final String keyword;
        public final boolean doRefresh;

        /**
         * The one-argument constructor never refreshes; doRefresh is false.
         */
        public Request(String keyword) {
            this.keyword = keyword;
            this.doRefresh = false;
        }

        public Request(String keyword, boolean doRefresh) {
            this.keyword = keyword;
            this.doRefresh = doRefresh;
        }
    }

    public static final class Response implements ResponseValues {

        private final List<GoodsInfo> goods;

        public Response(List<GoodsInfo> goods) {
            this.goods = goods;
        }

        public List<GoodsInfo> getGoodsList() {
            return goods;
        }
    }
}
