/*
 * Shows one invoice's details as a single-page screen. onCreate sets the layout before calling the
 * base activity. onCreateFragments turns the toolbar into the action bar with an up arrow. It then
 * copies the invoice, list position and type from the launching intent into the arguments of a new
 * InvoiceDetailFragment. A presenter is built around that fragment before the fragment is set as
 * the first page and shown.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

/**
 * 发票详情查看
 */
public class InvoiceDetailActivity extends ViewFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mRootLayout = R.layout.activity_invoice_detail;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onInitData(Context context, Bundle args) {
    }

    @Override
    protected void onCreateFragments(Context context, Bundle args, IPageDirector.Writer writer) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        Intent intent = getIntent();
        // The key "invoce_detail" matches the one QueryRecycleView uses when it starts an
        // activity; a missing extra gives null, which is passed on to both the fragment and the
        // presenter.
        TaxInvoice mTaxInvoice = (TaxInvoice) intent.getSerializableExtra("invoce_detail");

        InvoiceDetailFragment  mInvoicedetailFragment = new InvoiceDetailFragment();
        Bundle dataBundle = new Bundle();
        dataBundle.putSerializable("invoce_detail", mTaxInvoice);
        // Position and type fall back to -1 when the launching intent does not carry them.
        dataBundle.putInt("INNOICE_POSITION", getIntent().getIntExtra("INNOICE_POSITION", -1));
        dataBundle.putInt("TYPE",getIntent().getIntExtra("TYPE",-1));
        mInvoicedetailFragment.setArguments(dataBundle);
        UseCaseRegistry registry = BaseAppContext.getInstance().getUseCaseHub();
        // The presenter is not kept in a field here; it is given the registry, the invoice and the
        // fragment.
        new InvoiceQueryPresenter(registry,mTaxInvoice, mInvoicedetailFragment);
        writer.setFirstPage(mInvoicedetailFragment);
        getScene().showFirstPage();
    }
}
