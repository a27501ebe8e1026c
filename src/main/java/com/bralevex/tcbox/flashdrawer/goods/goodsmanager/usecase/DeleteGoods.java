/*
 * Deletes a batch of goods one at a time through CachingGoodsService and removes each success from
 * the list it was given. After the loop it reports success with the count of items still in that
 * list, which is the number that failed. Because the params hold the caller's own list, the caller
 * is left holding only the failed items.
 */
package com.bralevex.tcbox.flashdrawer.goods.goodsmanager.usecase;

import android.content.Context;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.model.GoodsModel;
import com.bralevex.tcbox.goods.service.CachingGoodsService;

import java.util.ArrayList;
import java.util.List;

public class DeleteGoods extends UseCase<DeleteGoods.DeleteGoodsParams, DeleteGoods.DeleteGoodsResult> {

    @Override
    protected void doRun(DeleteGoodsParams requestValues) {
        CachingGoodsService contacts = CachingGoodsService.getInstance(null);
        List<GoodsModel> goodsSkuItems = requestValues.goodsSkuItems;
        // Successfully deleted items are removed; the remaining ones failed
        for (GoodsModel model : new ArrayList<>(requestValues.goodsSkuItems)) {
            // The first argument joins taxSku and zxbm as strings, and taxSku is also passed on
            // its own.
            Response response = contacts.deleteGoods(model.taxSku + model.zxbm, model.taxSku);
            if (response.error.hasError()) {
                Context context = BaseAppContext.getInstance().getContext();
                // onError fires once for each failed item and does not stop the loop. With 5 items
                // of which 2 fail, the callback gets two onError calls and then onSuccess with
                // size 2.
                getUseCaseCallback().onError(-1, context.getString(R.string.delete_goods_fail));
            } else {
                goodsSkuItems.remove(model);
            }
        }
        // onSuccess always runs after the loop, even when every item failed. The size, not the
        // callback type, tells whether everything was deleted.
        getUseCaseCallback().onSuccess(new DeleteGoodsResult(goodsSkuItems.size()));
    }


    public static final class DeleteGoodsParams implements RequestValues {
        private List<GoodsModel> goodsSkuItems;

        public DeleteGoodsParams(List<GoodsModel> goodsSkuItems) {
            this.goodsSkuItems = goodsSkuItems;
        }
    }

    public static final class DeleteGoodsResult implements ResponseValues {
        public int size;

        public DeleteGoodsResult(int size) {
            this.size = size;
        }
    }
}
