/*
 * Builds a four-step setup wizard plus a tax management page inside one fragment activity, then
 * shows the first step. onCreateFragments creates each page, gives it the activity's scene
 * director, attaches a presenter that shares one WizardData instance, and registers it. A second
 * round of addPage calls then links each page class to the page before and after it. onCreate
 * keeps the screen on and shows the page chosen as first.
 */
package com.bralevex.tcbox.flashdrawer.more.setupwizard.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.bralevex.tcbox.flashdrawer.base.AppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCaseHub;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.TaxManagePage;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.TaxManagePresenter;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public class SetupWizardActivity extends ViewFragmentActivity {

    /**
     * Created with the activity and passed to every wizard presenter, so data entered on one step
     * is visible on later steps; the tax page presenter does not receive it.
     */
    private final WizardData wizardData = new WizardData();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this activity's window is visible, so the device does not
        // sleep during a long step.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getScene().showFirstPage();
    }

    @Override protected void onInitData(Context context, Bundle savedBundle) {
    }

    @Override protected void onCreateFragments(Context context, Bundle savedBundle, IPageDirector.Writer scene) {
        UseCaseHub useCaseHub = AppContext.getInstance().getUseCaseHub();

        SetupIntroPage introPage = SetupIntroPage.newInstance();
        introPage.setSceneDirector(getScene());
        new SetupIntroPresenter(useCaseHub, introPage, wizardData);
        scene.setFirstPage(introPage);

        SetupSecondPage secondPage = SetupSecondPage.newInstance();
        secondPage.setSceneDirector(getScene());
        new SetupSecondPresenter(useCaseHub, secondPage, wizardData);
        scene.addPage(SetupSecondPage.class,secondPage);

        SetupThirdPage thirdPage = SetupThirdPage.newInstance();
        thirdPage.setSceneDirector(getScene());
        new SetupThirdPresenter(useCaseHub, thirdPage,wizardData);
        scene.addPage(SetupThirdPage.class,thirdPage);

        SetupFinalPage finalPage = SetupFinalPage.newInstance();
        finalPage.setSceneDirector(getScene());
        new SetupThirdPresenter(useCaseHub, finalPage,wizardData);
        scene.addPage(SetupFinalPage.class,finalPage);

        // The links run intro, second, third, final, with null marking the wizard's start and end;
        // the tax page links back to the intro page only.
        scene.addPage(SetupIntroPage.class,null, secondPage);
        scene.addPage(SetupSecondPage.class, introPage, thirdPage);
        scene.addPage(SetupThirdPage.class, secondPage, finalPage);
        scene.addPage(SetupFinalPage.class, thirdPage, null);

        TaxManagePage taxManagePage = TaxManagePage.newInstance(1);
        taxManagePage.setSceneDirector(getScene());
        new TaxManagePresenter(useCaseHub, taxManagePage);
        scene.addPage(TaxManagePage.class, taxManagePage);
        scene.addPage(TaxManagePage.class, introPage, null);
    }
}
