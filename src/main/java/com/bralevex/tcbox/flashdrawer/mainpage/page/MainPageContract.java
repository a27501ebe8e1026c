/*
 * Pairs a view that shows either the online user or the offline state with a presenter whose
 * refreshOnlineUser decides which one to show.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.page;

import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

public final class MainPageContract {

    public static interface MainPageView extends BaseView<MainPagePresenter> {

        void showOnlineUser(UserInfo userInfo);

        void showOffline();
    }

    interface MainPagePresenter extends BasePresenter {

        void refreshOnlineUser();
    }
}
