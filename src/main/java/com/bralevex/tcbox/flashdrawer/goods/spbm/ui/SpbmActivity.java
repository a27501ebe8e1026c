/*
 * Assembles a two-page screen in which a list fragment and a detail fragment are each wired to a
 * presenter and share the one ISpbmModel instance created in onInitData. The "DO_SELECT_SPBM"
 * intent extra, false when absent, is copied into both fragments' arguments, so both pages agree
 * on whether the screen is open for picking an item. onCreateFragments reads the fields that
 * onInitData sets, so it depends on onInitData running first.
 */
package com.bralevex.tcbox.flashdrawer.goods.spbm.ui;

import android.content.Context;
import android.os.Bundle;

import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.goods.spbm.domain.model.ISpbmModel;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public class SpbmActivity extends ViewFragmentActivity {

    private ISpbmModel spbmModel;
    private boolean doSelectSpbm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onInitData(Context context, Bundle savedInstanceState) {
        // A single instance goes to both presenters, so both pages work on the same object.
        spbmModel = new ISpbmModel();
        doSelectSpbm = getIntent().getBooleanExtra("DO_SELECT_SPBM",false);
    }

    @Override
    protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer pageWriter) {

        // SpbmListFragment and its presenter
        SpbmListFragment listFragment;
        {
            Bundle args = new Bundle();
            args.putBoolean("DO_SELECT_SPBM",doSelectSpbm);
            listFragment = new SpbmListFragment();
            listFragment.setArguments(args);
            // Force update is requested only when the screen is not in selection mode.
            new SpbmPresenter(BaseAppContext.getInstance().getUseCaseHub(),
                    spbmModel, listFragment)
                    .setDoForceUpdate(!doSelectSpbm);

        }

        // SpbmDetailFragment and its presenter
        SpbmDetailFragment infoFragment;
        {
            Bundle args = new Bundle();
            args.putBoolean("DO_SELECT_SPBM",doSelectSpbm);
            infoFragment = new SpbmDetailFragment();
            infoFragment.setArguments(args);
            // The presenter's constructor passes itself to the fragment through setPresenter, so
            // the fragment holds the only reference to it.
            new SpbmDetailPresenter(infoFragment, spbmModel);
        }

        pageWriter.setFirstPage(listFragment);
        pageWriter.addPage(SpbmListFragment.class, null, infoFragment);
        pageWriter.addPage(SpbmDetailFragment.class, listFragment, null);

        // move to the first page
        getScene().showFirstPage();
    }

}
