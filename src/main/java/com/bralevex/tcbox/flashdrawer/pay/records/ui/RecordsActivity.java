/*
 * Hosts the records page. It builds a RecordsFragment, pairs it with a RecordsPresenter and shows
 * it as the first page.
 */
package com.bralevex.tcbox.flashdrawer.pay.records.ui;

import android.content.Context;
import android.os.Bundle;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.pay.usecase.UseCaseProvider;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public class RecordsActivity extends ViewFragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base creation
        // runs.
        mRootLayout = R.layout.activity_viewpager_container;
        super.onCreate(savedInstanceState);
        getScene().showFirstPage();
    }

    @Override
    protected void onInitData(Context context, Bundle bundle) {

    }

    @Override
    protected void onCreateFragments(Context context, Bundle bundle, IPageDirector.Writer writer) {
        RecordsFragment fragment = new RecordsFragment();
        // The presenter is not kept here. Its constructor calls fragment.setPresenter, so the
        // fragment holds the reference.
        RecordsPresenter presenter = new RecordsPresenter(UseCaseProvider.provideUseCaseHandler(),fragment);
        fragment.setSceneDirector(getScene());
        writer.setFirstPage(fragment);
    }
}
