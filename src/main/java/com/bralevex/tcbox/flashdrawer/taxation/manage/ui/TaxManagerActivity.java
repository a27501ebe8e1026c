/*
 * Hosts device management: a parameters page as the first page and the password page as a second
 * one. Both are backed by one TaxDeviceStoreImpl, which onInitData fills from the tax device
 * settings.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import android.content.Context;
import android.os.Bundle;

import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public class TaxManagerActivity extends ViewFragmentActivity {
    private MachineParamsFragment infoPage;
    /**
     * Shared by the parameters page and the password presenter, so both work from the same device,
     * server and enterprise records.
     */
    private final TaxDeviceStoreImpl configData = new TaxDeviceStoreImpl();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getScene().showFirstPage();
    }

    @Override
    protected void onInitData(Context context, Bundle data) {
        // Copies device parameters, server parameters and the enterprise record from the settings
        // singleton into the shared store.
        com.bralevex.tcbox.taxdevice.api.TaxDeviceSettings dataProvider = TaxDeviceSettings.getInstance();
        configData.setTaxDeviceParams(dataProvider.getTaxDeviceParams());
        configData.setTaxServerParams(dataProvider.getTaxServerParams());
        configData.setEnterpriseInfo(dataProvider.getEnterpriseInfo());
    }

    @Override
    protected void onCreateFragments(Context context, Bundle bundle, IPageDirector.Writer writer) {
        UseCaseRegistry useCaseHub = BaseAppContext.getInstance().getUseCaseHub();
        infoPage = new MachineParamsFragment();
        new MachineParamsPresenterImpl(infoPage, useCaseHub);
        infoPage.setmConfigData(configData);
        writer.setFirstPage(infoPage);

        // The page is registered under its own class, and onBackPressed recognises it with an
        // instanceof check.
        ChangePasswordFragment passwordFragment = ChangePasswordFragment.newInstance(ChangePasswordFragment.SHOW_SINGLE);
        new UpdatePasswordPresenter(useCaseHub, passwordFragment, configData);
        writer.addPage(ChangePasswordFragment.class, passwordFragment);
    }

    @Override
    public void onBackPressed() {
        // Back from the password page returns to the parameters page instead of leaving; any other
        // page gets the default back handling.
        if (getCurrentFragment() instanceof ChangePasswordFragment) {
            getScene().showFirstPage();
        } else {
            super.onBackPressed();
        }
    }
}
