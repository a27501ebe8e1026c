/*
 * Hosts the refund-order page as its first and only page, with no presenter. The fragment runs its
 * own bill query.
 */
package com.bralevex.tcbox.flashdrawer.pay.refundorder.ui;

import android.content.Context;
import android.os.Bundle;

import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public class RefundorderAcitivy extends ViewFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getScene().showFirstPage();
    }

    @Override
    protected void onInitData(Context context, Bundle bundle) {

    }

    @Override
    protected void onCreateFragments(Context context, Bundle bundle, IPageDirector.Writer writer) {
        RefundorderFragment fragment = new RefundorderFragment();
        // The fragment receives the scene director before it is registered as the first page.
        fragment.setSceneDirector(getScene());
        writer.setFirstPage(fragment);
    }
}
