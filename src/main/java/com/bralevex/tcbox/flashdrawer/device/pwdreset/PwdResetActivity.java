/*
 * Runs the password-reset screen as a single-page activity. onCreateFragments builds the reset
 * fragment, attaches a presenter backed by the app's use-case hub and registers the fragment as
 * the first page. onCreate then shows that page once the base setup has run.
 */
package com.bralevex.tcbox.flashdrawer.device.pwdreset;

import android.content.Context;
import android.os.Bundle;

import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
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
    protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer editor) {
        PwdResetFragment fragPwdReset = PwdResetFragment.newInstance();
        // The presenter is not kept here; its constructor calls setPresenter on the fragment, so
        // the fragment holds the only reference to it.
        new PwdResetPresenter(BaseAppContext.getInstance().getUseCaseHub(), fragPwdReset);
        editor.setFirstPage(fragPwdReset);
    }
}
