/*
 * Shows the invoice purchase screen as a three-page pager: apply records, distribution and
 * inventory. Each page's fragment is paired with a presenter, and all presenters share the app's
 * use-case registry. A BspInfoHolder session holds the current fplxdm. It is seeded from the app
 * context in onInitData and rewritten whenever the toolbar's InvoiceTypePopup reports a new type.
 * The activity forwards a type change only to the page that is selected at that moment.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.base.widget.FpLxListener;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.InvoiceTypePopup;
import com.bralevex.tcbox.flashdrawer.taxation.apply.ui.list.InvoiceApplyFragment;
import com.bralevex.tcbox.flashdrawer.taxation.apply.ui.list.InvoiceApplyPresenterImpl;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.query.BspInfoHolder;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.query.BspInfoProvider;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.query.InvoiceInfoFragment;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.query.InvoiceInfoPresenter;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.query.NetworkGetFragment;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.query.NetworkGetPresenter;
import com.bralevex.tcbox.ui.base.ViewPagerActivity;

import java.util.List;

/**
 * 网络发票相关
 */
public class InvoicePurchaseActivity extends ViewPagerActivity implements FpLxListener {

    private InvoiceTypePopup fplxPicker;
    /**
     * Handed to the inventory presenter, so that page reads the same fplxdm the activity writes
     * here on start and on every type change.
     */
    private BspInfoProvider session=new BspInfoHolder();

    @Override
    protected boolean onPageSelected(int position, Fragment fragment, String title) {
        return false;
    }

    @Override
    protected void onInitData(Context context, Bundle savedInstanceState) {
        session.getBspInfo().fplxdm= BaseAppContext.getInstance().getFpLxDm();
    }

    @Override
    protected void createFragments(List<Fragment> fragmentList, List<String> titleList) {

        UseCaseRegistry useCaseRegistry= BaseAppContext.getInstance().getUseCaseHub();
        //发票领购页
        InvoiceApplyFragment invoiceApplyFragment=new InvoiceApplyFragment();
        // The presenter is not kept here: its constructor calls setPresenter on the fragment,
        // which then holds the only reference.
        new InvoiceApplyPresenterImpl(useCaseRegistry,invoiceApplyFragment);
        //发票分发页
        NetworkGetFragment networkGetFragment=NetworkGetFragment.newInstance();
        new NetworkGetPresenter(useCaseRegistry,networkGetFragment);
        //发票库存页
        InvoiceInfoFragment invoiceInfoFragment=InvoiceInfoFragment.newInstance();
        new InvoiceInfoPresenter(useCaseRegistry,invoiceInfoFragment,session);

        // Pages and titles are added in the same order, so index 0, 1 and 2 pair each fragment
        // with its tab title.
        fragmentList.add(invoiceApplyFragment);
        fragmentList.add(networkGetFragment);
        fragmentList.add(invoiceInfoFragment);

        titleList.add("发票申领");
        titleList.add("发票分发");
        titleList.add("发票库存");

    }

    @Override
    protected void initToolbar(TextView titleView, TextView actionView) {
        titleView.setText("发票领购");
        fplxPicker=new InvoiceTypePopup(this,actionView);
        // The app context is registered before this activity, so its stored type code follows the
        // popup as well.
        fplxPicker.addListener(BaseAppContext.getInstance());

        actionView.setOnClickListener(v->fplxPicker.show(actionView));

        fplxPicker.addListener(this);
    }

    @Override
    public void onFpLxChanged(String fpLxDm) {
        session.getBspInfo().fplxdm=fpLxDm;

        // Only the visible page is told. The apply page still picks up the new code on its next
        // query, because its presenter rereads BaseAppContext each time.
        Fragment fragment=getSelectedFragment();
        if (fragment instanceof FpLxListener){
            ((FpLxListener)fragment).onFpLxChanged(fpLxDm);
        }
    }
}
