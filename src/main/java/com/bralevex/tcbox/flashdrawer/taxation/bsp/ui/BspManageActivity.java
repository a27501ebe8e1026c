/*
 * Hosts three paged screens for the tax device's invoices and keeps one BspInfoHolder as their
 * shared state. onInitData seeds its fplxdm from the app context, and createFragments pairs each
 * fragment with a presenter that receives the store or its BspInfo. The toolbar popup changes
 * fplxdm through onFpLxChanged. On every resume the activity waits 200 ms and queries the device
 * number. An empty number or an error shows a dialog that either retries or closes the activity,
 * while a found number refreshes the selected page.
 */
package com.bralevex.tcbox.flashdrawer.taxation.bsp.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.widget.FpLxListener;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.InvoiceTypePopup;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.ui.ChaoBaoFragment;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.ui.ChaoBaoPresenterImpl;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.query.BspInfoHolder;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.query.BspInfoProvider;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.query.BspInvoicePresenter;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.query.InvoiceInfoFragment;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.query.InvoiceInfoPresenter;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.query.InvoiceListFragment;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SkSbBhQueryUseCase;
import com.bralevex.tcbox.ui.base.ViewPagerActivity;

import java.util.List;


public class BspManageActivity extends ViewPagerActivity implements FpLxListener{

    private InvoiceTypePopup fplxDialog;

    private ChaoBaoFragment checkinFragment;

    /**
     * Passed to both query presenters by reference; the fplxdm and bspbh written here go into the
     * BspInfo it holds.
     */
    private BspInfoProvider bspStore = new BspInfoHolder();

    @Override
    protected void onInitData(Context context, Bundle args) {
        bspStore.getBspInfo().fplxdm = BaseAppContext.getInstance().getFpLxDm();
    }

    @Override
    protected void createFragments(List<Fragment> fgs, List<String> titles) {

        InvoiceInfoFragment fgInvoiceInfo = InvoiceInfoFragment.newInstance();
        new InvoiceInfoPresenter(BaseAppContext.getInstance().getUseCaseHub(), fgInvoiceInfo, bspStore);

        InvoiceListFragment fgInvoiceList = InvoiceListFragment.newInstance();
        new BspInvoicePresenter(BaseAppContext.getInstance().getUseCaseHub(), fgInvoiceList, bspStore);

        checkinFragment = ChaoBaoFragment.newInstance();
        // This presenter gets bspStore.getBspInfo() as it is at this point, not the store itself.
        new ChaoBaoPresenterImpl(BaseAppContext.getInstance().getUseCaseHub(), checkinFragment, bspStore.getBspInfo());

        // The fragment order must match the title order below: list, then info, then check-in.
        fgs.add(fgInvoiceList);
        fgs.add(fgInvoiceInfo);
        fgs.add(checkinFragment);
        titles.add("发票分发");
        titles.add("发票收回");
        titles.add("发票抄报");
    }

    @Override
    protected void initToolbar(TextView txtView, TextView txtRight) {
        txtView.setText("报税盘发票管理");
        fplxDialog = new InvoiceTypePopup(this, txtRight);
        // The app context is added as a listener too, so a popup choice reaches it as well as this
        // activity.
        fplxDialog.addListener(BaseAppContext.getInstance());

        txtRight.setOnClickListener(v -> fplxDialog.show(txtRight) );

        fplxDialog.addListener(this);
    }

    @Override
    protected boolean onPageSelected(int position, Fragment selectedFragment, String selectedTitle) {
        // The right label opens the type popup, so it is hidden on the check-in page and shown on
        // the others.
        if (selectedFragment == checkinFragment) {
            rightLabel.setVisibility(View.GONE);
        } else {
            rightLabel.setVisibility(View.VISIBLE);
        }
        return false;
    }

    @Override
    public void onFpLxChanged(String fplxdm) {
        // Only the shared BspInfo and the currently selected fragment are updated; other pages are
        // not told of the change here.
        bspStore.getBspInfo().fplxdm = fplxdm;
        Fragment selectFg = getSelectedFragment();
        if (selectFg instanceof FpLxListener) {
            ((FpLxListener) selectFg).onFpLxChanged(fplxdm);
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Runs on every resume, including the first, so the device check repeats whenever the
        // activity comes back to the front.
        viewPager.postDelayed(() -> {
            //也会导致界面刷新
            queryBsp();
        }, 200);
    }


    private void queryBsp() {
        //先检查是否有报税盘
        setWaitingDialogDelayShow(300);
        showWaitingDialog("正在检测报税盘...", 11);
        //查询报税盘卡号
        SkSbBhQueryUseCase.SkSbBhQueryRequest request = new SkSbBhQueryUseCase.SkSbBhQueryRequest(BaseAppContext.getInstance().getDeviceInfo());
        BaseAppContext.getInstance().getUseCaseHub().execute(request, new UseCase.UseCaseCallback<SkSbBhQueryUseCase.SkSbBhQueryResult>() {
            @Override
            public void onSuccess(SkSbBhQueryUseCase.SkSbBhQueryResult response) {
                hideWaitingDialog();
                // The number is stored even when empty; together with onError, this means every
                // check leaves its outcome in the store.
                String bspbh = response.getSkSbBhInfo().bspbh;
                bspStore.getBspInfo().bspbh =  bspbh;
                if (TextUtils.isEmpty(bspbh)) {
                    viewPager.post(() -> showNoBspDialog());
                } else {
                    // Replays the current fplxdm through onFpLxChanged so the selected page
                    // reloads with the number just found.
                    viewPager.post(() -> onFpLxChanged(bspStore.getBspInfo().fplxdm));
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                hideWaitingDialog();
                // A failed query clears bspbh so that pages do not keep a number from an earlier
                // check.
                bspStore.getBspInfo().bspbh = "";
                showNoBspDialog();
            }
        });
    }

    @Override
    protected void cancelAction(int action) {
        // The action code is not checked; any cancel stops the device-number query and closes the
        // activity.
        BaseAppContext.getInstance().getUseCaseHub().cancel(SkSbBhQueryUseCase.class);
        finish();
    }


    private void showNoBspDialog() {
        new SimpleDialog(this, false, false)
                .setTitle("报税盘检测")
                .setContent(getString(R.string.no_bsp_tips))
                .setButtonLeft("取消")
                .setButtonRight("重新检测")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                        queryBsp();
                    }
                }).show();

    }
}
