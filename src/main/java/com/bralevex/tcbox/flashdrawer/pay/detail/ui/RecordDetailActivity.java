/*
 * Hosts the record detail page. onCreateFragments builds a RecordDetailFragment, wires it to a new
 * RecordDetailPresenter and to the scene director, and registers it as the first page, which
 * onCreate then shows.
 */
package com.bralevex.tcbox.flashdrawer.pay.detail.ui;

import android.content.Context;
import android.os.Bundle;

import com.bralevex.tcbox.flashdrawer.pay.usecase.UseCaseProvider;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public class RecordDetailActivity extends ViewFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getScene().showFirstPage();
    }

    @Override
    protected void onInitData(Context context, Bundle savedInstanceState) {
    }

    @Override
    protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer writer) {
        RecordDetailFragment orderDetailFragment = new RecordDetailFragment();
        // The presenter registers itself with the fragment.
        new RecordDetailPresenter(orderDetailFragment, UseCaseProvider.provideUseCaseHandler());
        // Nothing here keeps the presenter; the fragment holds the only reference, through
        // setPresenter.
        orderDetailFragment.setSceneDirector(getScene());
        writer.setFirstPage(orderDetailFragment);

    }
}
