/*
 * Hosts the cashier page. It sets the container layout and fills a shared CashierForm with an
 * empty invoice form and a default goods item. It then builds CashierMainFragment and a
 * CashierPresenter over that same form, and registers the fragment as the first page, which
 * onCreate shows once the base setup has run.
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

public final class CashierActivity extends ViewFragmentActivity {
    /**
     * The single form object handed to the presenter; it lives as long as the activity does.
     */
    private final CashierForm state = new CashierForm();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the layout id is already in place when the base
        // class's onCreate runs.
        mRootLayout = R.layout.activity_viewpager_container;
        super.onCreate(savedInstanceState);
        getScene().showFirstPage();
    }

    @Override
    protected void onInitData(Context context, Bundle savedInstanceState) {
        state.invoiceForm = new InvoiceForm();
        state.defaultGoods = new TaxGoodsModel("");
    }

    @Override
    protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer writer) {
        CashierMainFragment view = CashierMainFragment.newInstance();
        // The presenter is not kept in a field here; it receives the app's use-case hub, the tax
        // context and the shared form, together with the view.
        new CashierPresenter(
                FlashDrawerApp.getInstance().getUseCaseHub(),   // UseCaseHub
                view,                                           // CashierContract.View
                FlashDrawerApp.getInstance().getTaxContext(),   // TaxContext
                state);                                         // CashierForm
        view.setSceneDirector(getScene());
        writer.setFirstPage(view);
    }
}
