/*
 * Hosts the invoice application form as a single page: the fragment is created and handed to a
 * presenter built from the shared use-case hub. The fragment is then registered, made the first
 * page and shown.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.ui;

import android.content.Context;
import android.os.Bundle;

import com.bralevex.tcbox.flashdrawer.base.FlashDrawerComponent;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public final class ApplyInvoiceActivity extends ViewFragmentActivity {
    @Override
    protected void onInitData(Context context, Bundle savedInstanceState) {

    }

    @Override
    protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer writer) {
        ApplyInvoiceFragment fragment = new ApplyInvoiceFragment();
        //MVP
        new ApplyInvoicePresenterImpl(FlashDrawerComponent.getInstance().getUseCaseHub(), fragment);

        writer.addPage(ApplyInvoiceFragment.class, fragment);
        writer.setFirstPage(fragment);

        // Called only after the fragment is registered and set as the first page, so there is a
        // page to show.
        getScene().showFirstPage();
    }
}
