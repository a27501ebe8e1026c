/*
 * Shows one tax-management page, with its presenter built from the app's UseCaseHub. The screen is
 * kept on while the activity is visible.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.bralevex.tcbox.flashdrawer.base.AppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCaseHub;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public class CertificatePwdActivity extends ViewFragmentActivity {

    // <========= Life Cycles =========>

    @Override
    protected void onInitData(Context context, Bundle savedInstanceState) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag stops the screen from sleeping only while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getScene().showFirstPage();
    }

    @Override
    protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer writer) {

        UseCaseHub useCaseHub = AppContext.getInstance().getUseCaseHub();

        TaxManagePage taxManagePage = TaxManagePage.newInstance(1);
        // Hands the page this activity's scene, the same object whose showFirstPage is called in
        // onCreate.
        taxManagePage.setSceneDirector(getScene());

        // The presenter is not stored here and is reachable only through what it registers with
        // the page.
        new TaxManagePresenter(useCaseHub, taxManagePage);

        writer.setFirstPage(taxManagePage);
    }
}
