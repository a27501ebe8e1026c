/*
 * Hosts the scan-pay screen. It owns one CashierForm, builds a ScanPayFragment as the single first
 * page and attaches a CashierPresenter to it using the app's use-case hub and tax context. The
 * first page is shown after setup.
 */
package com.bralevex.tcbox.flashdrawer.pay.cashier.ui;

import android.content.Context;
import android.os.Bundle;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.FlashDrawerApp;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.invoice.model.InvoiceForm;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public class ScanPayActivity extends ViewFragmentActivity {
    /**
     * The presenter keeps this form object and reads its fields on every use. Replacing the fields
     * in onInitData is therefore seen by the presenter.
     */
    private final CashierForm form = new CashierForm();

    @Override
    protected void onInitData(Context context, Bundle intent) {
        form.invoiceForm = new InvoiceForm();
        form.defaultGoods = new TaxGoodsModel("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id is assigned before super.onCreate runs, and the first page is shown only
        // after that call returns.
        mRootLayout = R.layout.activity_viewpager_container;

        super.onCreate(savedInstanceState);

        getScene().showFirstPage();
    }

    @Override
    protected void onCreateFragments(Context context, Bundle intent, IPageDirector.Writer pageWriter) {
        ScanPayFragment fragment = new ScanPayFragment();
        // the presenter registers itself on the fragment
        new CashierPresenter(FlashDrawerApp.getInstance().getUseCaseHub(), fragment,
            FlashDrawerApp.getInstance().getTaxContext(), form);
        fragment.setSceneDirector(getScene());
        pageWriter.setFirstPage(fragment);
    }
}
