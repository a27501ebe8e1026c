/*
 * Pairs the about page's view and presenter: the view calls getVersionInfo with a check type, and
 * the presenter answers through versionResponse with that same type, passing null info when there
 * is no update.
 */
package com.bralevex.tcbox.flashdrawer.more.about.ui;

import android.content.Context;

import com.bralevex.tcbox.flashdrawer.update.ui.model.VersionInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

public interface AboutContract {


    interface AboutView extends BaseView<AboutPresenter> {

        void versionResponse(VersionInfo info,int type);

    }

    interface AboutPresenter extends BasePresenter {

        void getVersionInfo(Context context,int type);

    }
}
