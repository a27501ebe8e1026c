/*
 * Hosts the negative-invoice screens and rebuilds its fragment pages whenever the invoice type
 * changes. onInitData caches the tax context. onCreateFragments sets up the toolbar and creates an
 * InvoiceTypePopup tied to the right button. It registers the app context and an inner listener
 * with the popup, then builds the first pages from the type stored in TaxDeviceSettings.
 * applyInvoiceType chooses the page set: FP_ZHUAN_PIAO gets the rubric query and apply pages, and
 * every other type gets RedInvoiceQueryFragment. If the fitting query page is already current, the
 * pages are left as they are.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.widget.FpLxListener;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.InvoiceTypePopup;
import com.bralevex.tcbox.taxation.model.InvoiceTaxSettings;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public class InvoiceGoRedActivity extends ViewFragmentActivity {

    private TextView titleView;
    private TextView rightButton;
    private InvoiceTypePopup typePopup;
    private InvoiceTaxSettings taxContext;

    public InvoiceGoRedActivity() {
        // Set in the constructor, so the layout id is already in place when the lifecycle
        // callbacks run.
        mRootLayout = R.layout.activity_invoice_chong_hong;
    }

    @Override
    protected void onInitData(Context context, Bundle bundle) {
        // Read once and used later by RedInvoicePresenter in setupFormPages. setupRedPages fetches
        // the tax context again itself.
        taxContext = BaseAppContext.getInstance().getTaxContext();
    }

    @Override
    protected void onCreateFragments(Context context, Bundle bundle, IPageDirector.Writer pageCreator) {
        titleView = (TextView) findViewById(R.id.id_title);
        titleView.setText("负数发票");
        rightButton = (TextView) findViewById(R.id.id_right);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        typePopup = new InvoiceTypePopup(this, rightButton);
        typePopup.addListener(BaseAppContext.getInstance());
        // Forwards the new type to the current fragment if that fragment implements FpLxListener.
        // It then posts applyInvoiceType to the button's message queue, so the pages are rebuilt
        // after this callback returns and after the fragment has seen the change.
        typePopup.addListener(new FpLxListener() {
            @Override
            public void onFpLxChanged(final String fpLxDm) {
                Fragment currFragment = getCurrentFragment();
                if (currFragment instanceof FpLxListener) {
                    ((FpLxListener) currFragment).onFpLxChanged(fpLxDm);
                }

                rightButton.post(new Runnable() {
                    @Override
                    public void run() {
                        applyInvoiceType(fpLxDm);
                    }
                });
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment currFragment = getCurrentFragment();
                // The popup opens only on the two query pages. On RubricApplyFragment the button
                // does nothing.
                if (currFragment instanceof RedInvoiceQueryFragment || currFragment instanceof RubricQueryFragment) {
                    typePopup.show(findViewById(R.id.id_right));
                }
            }
        });

        TaxDeviceSettings fpInfo = TaxDeviceSettings.getInstance();
        // Builds the starting pages from the invoice type saved in TaxDeviceSettings.
        applyInvoiceType(fpInfo.getFpLxDm());
    }

    private void applyInvoiceType(String fpType) {
        Fragment currFragment = getCurrentFragment();
        // Example: choosing FP_ZHUAN_PIAO while RedInvoiceQueryFragment is shown rebuilds with the
        // rubric pages. Choosing it again while RubricQueryFragment is current returns early and
        // keeps that page's state. While RubricApplyFragment is current, the pages are rebuilt and
        // the first page is shown.
        if (AppConfig.FP_ZHUAN_PIAO.equals(fpType)) {
            if (currFragment instanceof RubricQueryFragment) {
                return;
            }
            setupRedPages(getSceneWriter());
        } else {
            if (currFragment instanceof RedInvoiceQueryFragment) {
                return;
            }
            setupFormPages(getSceneWriter());
        }
        getScene().showFirstPage();
    }

    private void setupFormPages(IPageDirector.Writer pageCreator) {
        // Clearing first removes the previous type's pages before the new set is added.
        pageCreator.clearPage();

        RedInvoiceQueryFragment queryFragment = RedInvoiceQueryFragment.newInstance();
        RedInvoicePresenter queryPresenter = new RedInvoicePresenter(BaseAppContext.getInstance().getUseCaseHub(),
                taxContext, queryFragment);
        // Registers the presenter with the popup so it receives later type changes too.
        typePopup.addListener(queryPresenter);

        pageCreator.setFirstPage(queryFragment);
        pageCreator.addPage(RedInvoiceQueryFragment.class, queryFragment);
    }

    private void setupRedPages(IPageDirector.Writer pageCreator) {
        pageCreator.clearPage();

        BaseAppContext appContext = BaseAppContext.getInstance();
        RubricQueryFragment queryFragment = RubricQueryFragment.newInstance();
        // These presenters are created against their fragments but, unlike RedInvoicePresenter,
        // are not registered with typePopup.
        RubricInvoicePresenter presenter = new RubricInvoicePresenter(appContext.getUseCaseHub(), queryFragment);

        RubricApplyFragment applyFragment = RubricApplyFragment.newInstance();
        InvoiceQueryPresenter applyPresenter = new InvoiceQueryPresenter(appContext.getUseCaseHub(),
                appContext.getTaxContext(), applyFragment);

        pageCreator.setFirstPage(queryFragment);
        pageCreator.addPage(RubricQueryFragment.class, queryFragment);
        pageCreator.addPage(RubricApplyFragment.class, applyFragment);
    }
}
