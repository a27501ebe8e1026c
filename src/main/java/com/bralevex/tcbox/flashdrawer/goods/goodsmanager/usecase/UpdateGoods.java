/*
 * Saves changes to an existing goods record through CachingGoodsService and reports the result
 * through the callback. It has the same shape as AddGoods, with params holding a GoodsInfo and
 * index and a result returning the same GoodsInfo, but a failure keeps the service's own error
 * code.
 */
package com.bralevex.tcbox.flashdrawer.goods.goodsmanager.usecase;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.goods.service.CachingGoodsService;
import com.bralevex.tcbox.goods.model.GoodsInfo;

public class UpdateGoods extends UseCase<UpdateGoods.UpdateGoodsParams, UpdateGoods.UpdateGoodsResult> {

    @Override
    protected void doRun(UpdateGoodsParams requestValues) {
        CachingGoodsService contacts = CachingGoodsService.getInstance(null);
        GoodsInfo goodsInfo = requestValues.getGoodsModel();
        Response response = contacts.updateGoods(goodsInfo);
        // Failure is judged by a non-zero error code, and that code is passed through unchanged.
        // AddGoods, by contrast, checks hasError and always reports -1.
        if (response.error.code != 0) {
            getUseCaseCallback().onError(response.error.code, response.error.text);
        } else {
            // The result holds the GoodsInfo that was submitted, not a record read back from the
            // service.
            getUseCaseCallback().onSuccess(new UpdateGoodsResult(requestValues.getGoodsModel()));
        }
    }

    public static final class UpdateGoodsResult implements ResponseValues {
        private GoodsInfo goodsSku;

        public UpdateGoodsResult(GoodsInfo goodsSku) {
            this.goodsSku = goodsSku;
        }

        public GoodsInfo getGoodsSku() {
            return goodsSku;
        }
    }

    public static final class UpdateGoodsParams implements RequestValues {
        private GoodsInfo goodsModel;
        /**
         * Stored with the params and exposed by getIndex. doRun does not read it.
         */
        private int index;

        public UpdateGoodsParams(GoodsInfo goodsInfo, int index) {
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
}
