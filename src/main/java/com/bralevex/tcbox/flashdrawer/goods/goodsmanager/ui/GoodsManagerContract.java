/*
 * Declares the edit page's view and presenter pair. View2 receives results to show: the goods
 * being edited with its list index, save success or failure, tax-rate and preferential-policy
 * lists, and the loading state of the code lookup. It also answers whether a name is acceptable.
 * Presenter takes the form's GoodsModel to check, save or hold on pause, and supports title
 * updates, code lookup, and cancelling the load or the save.
 */
package com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.model.GoodsModel;
import com.bralevex.tcbox.flashdrawer.goods.spbm.domain.model.ISpbmModel;
import com.bralevex.tcbox.spbm.model.BmYhzc;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;

public interface GoodsManagerContract {

    interface View2 extends BaseView<Presenter> {
        void showEditGoods(GoodsModel model, int index);

        void showSaveSuccess();
        void showSaveError(String errInfo);
        void updateTaxRateList(String ratelist);
        void setYhzlList(List<BmYhzc> yhzcs);

        /**
         * The presenter asks the view to check the name, so the check on the entered name stays in
         * the view.
         */
        boolean isNameOK(String name);

        void showSpbmLoading();
        void showLoadSpbmSuccess();
        void showLoadSpbmFailed(String err);
    }

    interface Presenter extends BasePresenter {
        void onPause(GoodsModel goodModel, int position);
        ErrorInfo checkGoodsInfo(GoodsModel goodModel);
        void saveGoodsInfo(GoodsModel goodModel, int position);
        void upFragmentTitle(String title);
        void updateYhzcTaxrateList(List<Float> taxrateList);

        void updateSpbm(ISpbmModel spbmModel);

        String getSpbmsNameByCode(String code);

        void cancelLoadSpbm();

        void cancelSaveGoods();
    }
}
