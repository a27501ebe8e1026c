/*
 * Hosts a single page: the activity sets up a back-enabled toolbar with no title, then builds the
 * page fragment, an empty BspInfo and a presenter that binds itself to that fragment, and shows
 * the fragment as the first page. Once the first page is shown, the fragment's onPageSelected is
 * queued on the toolbar so it runs on a later pass of the main thread.
 */
package com.bralevex.tcbox.flashdrawer.taxation.checkin.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.query.BspInfoHolder;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.query.BspInfoProvider;
import com.bralevex.tcbox.taxdevice.model.BspInfo;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public class ChaoBaoActivity extends ViewFragmentActivity {

    private BspInfoProvider checkinUseCase;

    public ChaoBaoActivity() {
        checkinUseCase = new BspInfoHolder();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chao_bao;
    }

    private Toolbar setupToolbar(boolean canBack) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Both the toolbar title and the activity title are cleared, so no title text shows.
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);
        setTitle(null);

        getSupportActionBar().setDisplayHomeAsUpEnabled(canBack);
        getSupportActionBar().setElevation(0);

        return toolbar;
    }

    @Override
    protected void onInitData(Context context, Bundle bundle) {
        setupToolbar(true);
    }

    @Override
    protected void onCreateFragments(Context context, Bundle bundle, IPageDirector.Writer writer) {
        final ChaoBaoFragment2 fragment = ChaoBaoFragment2.newInstance();
        BspInfo taxDevice = new BspInfo();
        // The presenter is kept only through the fragment, because its constructor calls
        // setPresenter on the view.
        ChaoBaoPresenterImpl pagePresenter = new ChaoBaoPresenterImpl(BaseAppContext.getInstance().getUseCaseHub(), fragment, taxDevice);
        writer.setFirstPage(fragment);
        getScene().showFirstPage();

        findViewById(R.id.toolbar).post(new Runnable() {
            @Override
            public void run() {
                fragment.onPageSelected();
            }
        });
    }
}
