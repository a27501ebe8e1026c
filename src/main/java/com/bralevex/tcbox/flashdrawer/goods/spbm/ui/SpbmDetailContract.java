/*
 * Pairs the detail view with a presenter whose one added method hands the view the ISpbmModel it
 * displays.
 */
package com.bralevex.tcbox.flashdrawer.goods.spbm.ui;

import com.bralevex.tcbox.flashdrawer.goods.spbm.domain.model.ISpbmModel;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

public interface SpbmDetailContract {

    interface DetailView extends BaseView<DetailPresenter> {

    }

    interface DetailPresenter extends BasePresenter {

        ISpbmModel getSpbm();
    }


}
