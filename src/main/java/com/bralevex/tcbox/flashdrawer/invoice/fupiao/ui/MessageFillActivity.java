/*
 * Opens the fill screen for a message application. It sets up the title and toolbar, then reads a
 * MessageApplyInfo from the intent extras. It builds an InvoiceFillFragment, connects a
 * RubricApplyPresenter to that fragment and the message, registers the pages with the writer and
 * shows the first one.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.domain.model.MessageApplyInfo;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public class MessageFillActivity extends ViewFragmentActivity {

    public MessageFillActivity() {
        // Picks the screen layout through the inherited mRootLayout field.
        mRootLayout = R.layout.activity_messagefill;
    }

    @Override
    protected void onInitData(Context context, Bundle savedInstanceState) {
    }

    @Override
    protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer writer) {
        ((TextView)findViewById(R.id.id_title)).setText(getString(R.string.red_message_fill));


        // The toolbar title is cleared both before and after setSupportActionBar. The visible
        // title comes from the id_title text view instead, shown with an up button and no
        // elevation.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setElevation(0);

        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras, because getExtras returns null otherwise. The entry under
        // "message" goes to the presenter.
        MessageApplyInfo message = (MessageApplyInfo)bundle.getSerializable("message");

        InvoiceFillFragment invoiceFillFragment = InvoiceFillFragment.newInstance();

        // The presenter is not kept in a field. It receives the use case hub, the fill fragment
        // and the message.
        new RubricApplyPresenter(
                BaseAppContext.getInstance().getUseCaseHub(),
                invoiceFillFragment,message
        );

        // Pages must be registered through writer before showFirstPage is called.
        writer.setFirstPage(invoiceFillFragment);
        writer.addPage(RedInvoiceQueryFragment.class,invoiceFillFragment);
        getScene().showFirstPage();
    }


}
