/*
 * Hosts the update screen. It builds the fragment, pairs it with a new OtaUpdatePresenter that
 * receives the app-wide use-case hub and current device info, and makes the fragment the first
 * page. It also keeps the screen awake while the window is visible.
 */
package com.bralevex.tcbox.flashdrawer.device.otaupdater;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public class UpdaterActivity extends ViewFragmentActivity
{
    @Override
    protected void onInitData(Context context, Bundle bundle)
    {

    }

    @Override
    protected void onCreateFragments(Context context, Bundle bundle, IPageDirector.Writer pageWriter)
    {
        OtaUpdateFragment fragment = OtaUpdateFragment.newInstance();

        // The presenter is not stored in a field here; the fragment reaches it only through
        // setPresenter.
        new OtaUpdatePresenter(
                BaseAppContext.getInstance().getUseCaseHub(),
                fragment,
                BaseAppContext.getInstance().getDeviceInfo()
        );

        pageWriter.setFirstPage(fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeping the screen on stops the display from sleeping during long downloads,
        // verification and the wait for the device to return.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getScene().showFirstPage();
    }
}
