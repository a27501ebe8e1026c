/*
 * Defines the list page's view and presenter: the view receives catalogs, item lists, a search
 * keyword and load error or done signals, while the presenter takes catalog navigation, keyword
 * search and load commands from it.
 */
package com.bralevex.tcbox.flashdrawer.goods.spbm.ui;

import com.bralevex.tcbox.flashdrawer.goods.spbm.domain.model.ISpbmModel;
import com.bralevex.tcbox.flashdrawer.goods.spbm.ui.model.SpbmCatalog;
import com.bralevex.tcbox.spbm.model.SpbmItem;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;

public interface SpbmListContract {

    interface  ListView2 extends BaseView<ListPresenter> {

        void updateSpbmCatalog(List<SpbmCatalog> catalog);

        void updateSpbmList(List<SpbmItem> spbmItems);

        void showSearchKeyword(String string);

        void loadSpbmError();

        void showLoadSpbmDone();

    }

    interface ListPresenter extends BasePresenter {

        void spbmCatalogChanged(SpbmItem item, int level, int offset);

        void findSpbmWith(String content);

        void clearFindKeyword();

        void loadSpbmTree();

        void cancelLoadSpbm();

        void selectCatalog(SpbmItem item);

        boolean upToParent();

        /**
         * Converts an SpbmItem into the ISpbmModel type that the detail presenter exposes through
         * getSpbm.
         */
        ISpbmModel selectSpbm(SpbmItem model);
    }

}
