/*
 * Adds one goods record through the shared CachingGoodsService and reports the result through the
 * use-case callback. The params carry the GoodsInfo and a list index. On success the same
 * GoodsInfo object is returned in the result. On failure onError gets code -1 and the service's
 * error text.
 */
package com.bralevex.tcbox.flashdrawer.goods.goodsmanager.usecase;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.goods.service.CachingGoodsService;
import com.bralevex.tcbox.goods.model.GoodsInfo;

public class AddGoods extends UseCase<AddGoods.AddGoodsParams, AddGoods.AddGoodsResult> {

    @Override
    protected void doRun(AddGoodsParams requestValues) {
        CachingGoodsService contacts = CachingGoodsService.getInstance(null);
        GoodsInfo goodsInfo = requestValues.getGoodsModel();
        Response response = contacts.addGoods(goodsInfo);
        // Any error from the service is reported as code -1, so callers cannot tell failures apart
        // by code, only by text.
        if (response.error.hasError()) {
            getUseCaseCallback().onError(-1, response.error.text);
        } else {
            getUseCaseCallback().onSuccess(new AddGoodsResult(requestValues.getGoodsModel()));
        }
    }


    public static final class AddGoodsParams implements RequestValues {
        private final GoodsInfo goodsModel;
        /**
         * Stored with the params and exposed by getIndex. doRun itself does not read it.
         */
        private final int index;

        public AddGoodsParams(GoodsInfo goodsInfo, int index) {
            this.goodsModel = goodsInfo;
            this.index = index;
        }

        public GoodsInfo getGoodsModel() {
            return goodsModel;
        }

        public int getIndex() {
            return index;
        }
    }

    public static final class AddGoodsResult implements ResponseValues {
        private GoodsInfo goodsSku;

        public AddGoodsResult(GoodsInfo goodsSku) {
            this.goodsSku = goodsSku;
        }

        public GoodsInfo getGoodsSku() {
            return goodsSku;
        }
    }
}
