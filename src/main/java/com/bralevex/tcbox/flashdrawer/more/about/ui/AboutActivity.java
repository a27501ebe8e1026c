/*
 * Hosts the about page as the only page of a fragment scene. It creates the fragment and its
 * presenter, registers the fragment as the first page, then shows it.
 */
package com.bralevex.tcbox.flashdrawer.more.about.ui;

import android.content.Context;
import android.os.Bundle;

import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

/**
 * 关于: hosts AboutFragment with its presenter.
 */
public class AboutActivity extends ViewFragmentActivity {

    @Override
    protected void onInitData(Context context, Bundle bundle) {
    }

    @Override
    protected void onCreateFragments(Context context, Bundle bundle, IPageDirector.Writer pageWriter) {
        AboutFragment fragment = new AboutFragment();
        // Created only for what its constructor does; no reference is kept here.
        new AboutPresenterImpl(fragment);
        pageWriter.setFirstPage(fragment);
        // Must follow setFirstPage, since the scene can only show a page that has been registered.
        getScene().showFirstPage();
    }
}
