/*
 * Declares the goods list screen's presenter and view: the presenter pages through goods, removes
 * items, reads and sets a default item, and passes an item and its position on for editing; the
 * view receives full or updated lists, whether more pages exist, errors, and the result of setting
 * the default.
 */
package com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui;

import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.model.GoodsModel;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;

public interface GoodsManagerContract2 {

    interface Presenter extends BasePresenter {
        void queryGoodsList(int operType, int pageIndex, boolean isAppend);

        void removeGoods(GoodsModel goods, int pos);

        GoodsModel getDefaultGoodsItem();

        void setDefaultGoodsItem(GoodsModel goods);

        void setEditItem(GoodsModel goods, int pos);

        void upFragmentTitle(String title);

        void cancelQueryGoodsList();
    }

    interface View2 extends BaseView<Presenter> {

        /**
         * hasMore tells the view whether another page can be requested.
         */
        void setGoodsList(List<GoodsModel> goodsList, boolean hasMore);

        void updateGoodsList(List<GoodsModel> goodsList);

        @Override
        boolean isActive();
        //显示出错信息
        void showErrorInfo(String error);

        //显示获取列表出错信息
        void showGetListError(String error);

        //设置默认商品结果
        void showSetDefaultGoodsResponse(boolean success, String message);

        //通知更新视图
        void notifyUpdateView();


    }
}
