/*
 * Runs the first-time setup wizard as a chain of fragment pages that share one SetupWizardState.
 * onInitData fills that state from the stored tax device settings and marks it configured when the
 * stored device parameters are valid. onCreateFragments gives each page the activity's scene and a
 * presenter over the same state and use-case hub. It then links the pages in order: device
 * parameters, server parameters, enterprise info, drawer info. A password page is also registered
 * whose previous page is the device-parameters page. onCreate keeps the screen on while the wizard
 * is visible and then shows the first page.
 */
package com.bralevex.tcbox.flashdrawer.device.setupwizard.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.ChangePasswordFragment;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.UpdatePasswordPresenter;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public class SetupWizardActivity extends ViewFragmentActivity {
    /**
     * A single instance is passed to every presenter below, so values entered on one page are
     * visible to the later ones.
     */
    private final SetupWizardState state = new SetupWizardState();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getScene().showFirstPage();
    }

    @Override
    protected void onInitData(Context context, Bundle bundle) {
        // The fully qualified type is needed because the imported TaxDeviceSettings is a different
        // class with the same simple name; its instance is used here through the api type.
        com.bralevex.tcbox.taxdevice.api.TaxDeviceSettings settings = TaxDeviceSettings.getInstance();
        state.setTaxDeviceParams(settings.getTaxDeviceParams());
        state.setTaxServerParams(settings.getTaxServerParams());
        state.setEnterpriseInfo(settings.getEnterpriseInfo());
        // A wizard started with valid saved device parameters begins in the configured state.
        state.setConfigured(settings.getTaxDeviceParams().isValid());
    }

    @Override
    protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer writer) {
        UseCaseRegistry useCaseHub = BaseAppContext.getInstance().getUseCaseHub();

        TaxDeviceParamsFragment fragTaxDeviceParams = TaxDeviceParamsFragment.newInstance();
        fragTaxDeviceParams.setSceneDirector(getScene());
        new DeviceSetupPresenter(useCaseHub, fragTaxDeviceParams, state);
        writer.setFirstPage(fragTaxDeviceParams);

        TaxServerParamsFragment fragTaxServerParams = TaxServerParamsFragment.newInstance();
        fragTaxServerParams.setSceneDirector(getScene());
        new TaxServerParamsPresenter(useCaseHub, fragTaxServerParams, state);
        writer.addPage(TaxServerParamsFragment.class, fragTaxServerParams);

        EnterpriseInfoFragment fragEnterpriseInfo = EnterpriseInfoFragment.newInstance();
        fragEnterpriseInfo.setSceneDirector(getScene());
        new EnterprisePresenter(useCaseHub, fragEnterpriseInfo, state);
        writer.addPage(EnterpriseInfoFragment.class, fragEnterpriseInfo);

        DrawerInfoFragment fragDrawerInfo = DrawerInfoFragment.newInstance();
        fragDrawerInfo.setSceneDirector(getScene());
        // The drawer page gets its own EnterprisePresenter rather than sharing the enterprise
        // page's; the two share data only through the state object.
        new EnterprisePresenter(useCaseHub, fragDrawerInfo, state);
        writer.addPage(DrawerInfoFragment.class, fragDrawerInfo);

        // 页面的前一页与后一页
        writer.addPage(TaxDeviceParamsFragment.class, null, fragTaxServerParams);
        writer.addPage(TaxServerParamsFragment.class, fragTaxDeviceParams, fragEnterpriseInfo);
        writer.addPage(EnterpriseInfoFragment.class, fragTaxServerParams, fragDrawerInfo);
        writer.addPage(DrawerInfoFragment.class, fragEnterpriseInfo, null);

        ChangePasswordFragment fragPassword = ChangePasswordFragment.newInstance(1);
        fragPassword.setSceneDirector(getScene());
        new UpdatePasswordPresenter(useCaseHub, fragPassword, state);
        writer.addPage(ChangePasswordFragment.class, fragPassword);
        // The password page goes back to the device-parameters page and has no next page.
        writer.addPage(ChangePasswordFragment.class, fragTaxDeviceParams, null);
    }
}
