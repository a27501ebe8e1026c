/*
 * Hosts a two-page flow in which a main page and a detail page share one ISpbmModel created in
 * onInitData. Each page gets its own presenter bound to that model. The detail page also gets a
 * flag, taken from the launching intent, that says whether selection is allowed.
 */
package com.bralevex.tcbox.flashdrawer.sale.spbm.ui;

import android.content.Context;
import android.os.Bundle;

import com.bralevex.tcbox.flashdrawer.base.AppContext;
import com.bralevex.tcbox.flashdrawer.sale.spbm.domain.model.ISpbmModel;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public class SpbmActivity extends ViewFragmentActivity {

    private ISpbmModel model;
    private boolean canSelectSpbm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onInitData(Context context, Bundle savedInstanceState) {

        model = new ISpbmModel();
    }

    @Override
    protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer writer) {

        SpbmMainFragment fpage = new SpbmMainFragment();
        new SpbmMainPresenter(AppContext.getInstance().getUseCaseHub(), model, fpage);

        // A missing extra defaults to true, so callers that pass nothing allow selection. The
        // value reaches the detail page through its arguments bundle rather than through the
        // intent.
        canSelectSpbm = getIntent().getBooleanExtra("CAN_SELECT_SPBM", true);
        Bundle args = new Bundle();
        args.putBoolean("CAN_SELECT_SPBM", canSelectSpbm);
        SpbmDetailFragment spage = new SpbmDetailFragment();

        spage.setArguments(args);

        new SpbmDetailPresenter(spage, model);

        // The first page leads to the detail page, which goes back to the first page
        writer.setFirstPage(fpage);
        writer.addPage(SpbmMainFragment.class, null, spage);
        writer.addPage(SpbmDetailFragment.class, fpage, null);

        getScene().showFirstPage();
    }
}
