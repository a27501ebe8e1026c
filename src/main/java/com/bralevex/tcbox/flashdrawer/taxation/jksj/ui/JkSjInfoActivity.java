package com.bralevex.tcbox.flashdrawer.taxation.jksj.ui;

import android.content.Context;
import android.os.Bundle;

import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

/**
 * Activity for "JKSJ查询" action.
 */
public class JkSjInfoActivity extends ViewFragmentActivity {

    public JkSjInfoActivity() {
    }

    @Override
    protected void onInitData(final Context context, final Bundle extras) {

    }

    /**
     * The presenter is not stored here. Its constructor passes itself to the fragment through
     * setPresenter, so it must be created before the page is shown, because the fragment calls the
     * presenter in onResume.
     */
    @Override
    protected void onCreateFragments(Context context, Bundle extras, IPageDirector.Writer builder) {
        // Create the page fragment set as first page.
        JkSjFragment fragment = JkSjFragment.newInstance();

        // Create the presenter; it registers itself with the fragment.
        new JkSjPresenterImpl(
                BaseAppContext.getInstance().getUseCaseHub(),  fragment);

        // Set fragment to first page
        builder.setFirstPage(fragment);
        // redraw the pages
        getScene().showFirstPage();
    }

}
