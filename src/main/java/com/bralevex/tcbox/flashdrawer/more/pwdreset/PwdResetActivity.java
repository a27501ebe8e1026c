/*
 * Hosts a single password-reset page. onCreateFragments builds the page, attaches a presenter with
 * the app's use-case hub, and registers the page as the first page, which onCreate then shows
 * after the base setup.
 */
package com.bralevex.tcbox.flashdrawer.more.pwdreset;

import android.content.Context;
import android.os.Bundle;

import com.bralevex.tcbox.flashdrawer.base.AppContext;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public class PwdResetActivity extends ViewFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getScene().showFirstPage();
    }

    @Override
    protected void onInitData(Context context, Bundle savedInstanceState) {

    }

    @Override
    protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer writer) {
        PwdResetPage pwdResetPage = PwdResetPage.newInstance();
        new PwdResetPresenter(AppContext.getInstance().getUseCaseHub(), pwdResetPage);
        writer.setFirstPage(pwdResetPage);
    }
}
