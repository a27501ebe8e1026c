/*
 * Hosts the invoice fill-out flow: it builds one shared invoice draft from the launch extras and
 * the tax disk, then sets up a two-page scene of an entry page and a confirm page. Which page pair
 * is used depends on the invoice type code: the roll-ticket pages for AppConfig.FP_JUAN_PIAO and
 * the normal pages for any other code. Every presenter created here receives the same
 * invoiceDraft, so edits made on the entry page are what the confirm page shows and makes.
 * Choosing a new type in the type popup updates the draft and rebuilds the pages. When either page
 * reports cancel or completion, the activity finishes.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.widget.FpLxListener;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.goods.spbm.domain.usecase.LoadSpbmTreeUseCase;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.normal.FilloutPresenter;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.normal.NormalInvoiceFragment;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.normal.NormalInvoiceFragment2;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxInvoiceModel;
import com.bralevex.tcbox.invoice.model.InvoiceForm;
import com.bralevex.tcbox.invoice.model.InvoiceView;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.invoice.model.title.InvoiceTitle;
import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

import java.util.List;

/**
 * Fragments that find this activity as their InvoiceMakeListener end the flow through
 * onUserCanceled or onMakeDone.
 */
public class FillOutActivity extends ViewFragmentActivity implements InvoiceMakeListener {
    /**
     * Created in onInitData and then filled by cancelLoadingDialog, so it must exist before
     * onCreateFragments runs.
     */
    private InvoiceView invoiceDraft;

    private TextView titleView;
    private InvoiceTypePopup typePopup;
    private TextView typeButton;

    /**
     * Only the roll-ticket entry presenter receives payeeData, and only the normal entry presenter
     * receives drawerData.
     */
    private MutableLiveData<EnterpriseInfo> payeeData = new MutableLiveData<>();
    private MutableLiveData<EnterpriseInfo> drawerData = new MutableLiveData<>();

    //是否可以编辑商品明细。
    private boolean goodsEditable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id and goodsEditable are both set before super.onCreate is called, so they
        // already hold when the base activity's creation code runs.
        mRootLayout = R.layout.activity_fillout;

        Intent intent = getIntent();
        // A missing intent or a missing "isrubricmessage" extra leaves goods editable. The flag is
        // applied later, and only to the normal entry presenter.
        if (intent != null && intent.getBooleanExtra("isrubricmessage", false)) {
            goodsEditable = false;
        } else {
            goodsEditable = true;
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * 从启动参数中读取发票或抬头、商品数据，并填入税盘信息。
     */
    private void cancelLoadingDialog(){
        Intent intent = getIntent();
        if (intent != null){
            TaxInvoice invoiceForm;
            // The "isrubricmessage" flag is tested before "copy_invoice_mode", so when both are
            // set the invoice is read from "invoiceForm", not "copy_invoice".
            if (intent.getBooleanExtra("isrubricmessage", false)) {
                invoiceForm = (TaxInvoice) intent.getSerializableExtra("invoiceForm");
            } else if (intent.getBooleanExtra("copy_invoice_mode", false)) {
                invoiceForm = (TaxInvoice) intent.getSerializableExtra("copy_invoice");
            } else {
                invoiceForm = (TaxInvoice) intent.getSerializableExtra("invoiceForm");
            }
            // A full invoice takes precedence. "purchaserTitle" and "goodsList" are read only when
            // the chosen invoice extra is absent, and goodsList replaces the draft's goods instead
            // of appending to them.
            if (invoiceForm != null){
                fillInvoice(invoiceForm);
            } else {
                InvoiceTitle purchaserTitle = (InvoiceTitle) intent.getSerializableExtra("purchaserTitle");
                if (purchaserTitle != null) {
                    fillTitle(purchaserTitle);
                }
                List goodsList = (List) intent.getSerializableExtra("goodsList");
                if (goodsList != null) {
                    invoiceDraft.getTaxGoods().clear();
                    invoiceDraft.getTaxGoods().addAll(goodsList);
                }
            }
        }


        // These fields are written after any invoice has been copied in, so the tax disk number,
        // tax id and name always come from the current device.
        TaxDiskInfo diskInfo = BaseAppContext.getInstance().getTaxHostInfo().getTaxDiskInfo();
        invoiceDraft.setSkSbBh(diskInfo.skSbBh);
        invoiceDraft.setNsrSbh(diskInfo.nsrSbh);
        invoiceDraft.setNsrMc(diskInfo.nsrMc);
    }

    /**
     * Maps a saved purchaser title onto the draft's buyer fields; a null title leaves the draft
     * unchanged.
     */
    private void fillTitle(InvoiceTitle purchaserTitle) {
        if (purchaserTitle == null){
            return;
        }
        invoiceDraft.filloutTitle(purchaserTitle.name, purchaserTitle.taxCode);
        invoiceDraft.setGfSjh(purchaserTitle.mobile);
        invoiceDraft.setGfKhhZh(purchaserTitle.bankInfo);
        invoiceDraft.setGfDzDh(purchaserTitle.address);
    }

    private void fillInvoice(TaxInvoice invoiceForm) {
        if (invoiceForm == null) {
            return;
        }
        invoiceDraft.setFpLxDm(invoiceForm.fplxdm);
        invoiceDraft.setKpLx(invoiceForm.kpLx);
        // When sqsm is "N4" or "Y", the seller's name and tax number fill the title; for any other
        // value the buyer's do.
        if ((invoiceForm.sqsm.equals("N4") || invoiceForm.sqsm.equals("Y"))) {
            invoiceDraft.filloutTitle(invoiceForm.xfNsrMc, invoiceForm.xfNsrSbh);
        } else {
            invoiceDraft.filloutTitle(invoiceForm.gfNsrMc, invoiceForm.gfNsrSbh);
        }
        // The buyer mobile is cleared rather than copied, while the bank and address fields are
        // taken from the source invoice.
        invoiceDraft.setGfSjh("");
        invoiceDraft.setGfKhhZh(invoiceForm.gfKhhZh);
        invoiceDraft.setGfDzDh(invoiceForm.gfDzDh);
        invoiceDraft.getTaxGoods().clear();
        invoiceDraft.getTaxGoods().addAll(invoiceForm.goodsList);
        invoiceDraft.setYfpDm(invoiceForm.yfpDm);
        invoiceDraft.setYfpHm(invoiceForm.yfpHm);
        invoiceDraft.setYkFsJe(invoiceForm.ykFsJe);
        invoiceDraft.setXxbbh(invoiceForm.xxbbh);
        invoiceDraft.setRemark(invoiceForm.remark);
        // For a draft that is not ZhengShuPiao, the limit is the source amount plus ykFsJe; for
        // example, an amount of 100 with ykFsJe of 20 gives 120.
        if (!invoiceDraft.isZhengShuPiao()) {
            invoiceDraft.setDzKpXe(invoiceForm.amount.add(invoiceForm.ykFsJe));
        }
        // Runs last, after the goods and amounts have been replaced, so the totals reflect the
        // copied data.
        invoiceDraft.updateAmount();
    }

    @Override
    protected void onInitData(Context applicationContext, Bundle savedInstanceState) {
        invoiceDraft = new InvoiceForm();
        // The draft starts with the default type code from settings. onCreateFragments falls back
        // to this default again if a copied invoice leaves the code empty.
        invoiceDraft.setFpLxDm(TaxDeviceSettings.getInstance().getFpLxDm()); //发票种类为：默认。

        EnterpriseInfo drawerInfo = TaxDeviceSettings.getInstance().getEnterpriseInfo().copy();
        UserInfo userInfo = BaseAppContext.getInstance().getUserManager().getOnlineUser();
        // The settings' drawer name is replaced only when a user is logged in and has a non-empty
        // name.
        if (userInfo != null && userInfo.hasLogined() && !TextUtils.isEmpty(userInfo.name)) {
            drawerInfo.drawer.drawer = userInfo.name;
        }
        drawerData.setValue(drawerInfo);

        // The payee info is derived from drawerInfo after its drawer name was set, and its payee
        // is then set to the same user name under the same condition.
        EnterpriseInfo payeeInfo = drawerInfo.copy();
        if (userInfo != null && userInfo.hasLogined() && !TextUtils.isEmpty(userInfo.name)) {
            payeeInfo.drawer.payee = userInfo.name;
        }
        payeeData.setValue(payeeInfo);


        //预先加载商品分类，编码
        BaseAppContext.getInstance().getUseCaseHub().execute(new LoadSpbmTreeUseCase.Request(), new UseCase.UseCaseCallback<LoadSpbmTreeUseCase.Response>() {
            @Override
            public void onSuccess(LoadSpbmTreeUseCase.Response data) {

            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    @Override
    protected void onCreateFragments(Context applicationContext, Bundle savedInstanceState, IPageDirector.Writer sceneWriter) {
        // Must run first so that the title and type checks below see the kpLx and type code taken
        // from the extras.
        cancelLoadingDialog();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);
        // Show the Up button in the action bar.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        getSupportActionBar().setElevation(0);

        titleView = (TextView) findViewById(R.id.id_title);
        // A kpLx of 0 shows the normal issuing title; any other value shows the negative-invoice
        // title.
        if (invoiceDraft.getKpLx() == 0) {
            titleView.setText("发票开具");
        } else {
            titleView.setText("负数发票");
        }

        typeButton = (TextView) findViewById(R.id.id_right);
        typePopup = new InvoiceTypePopup(this, typeButton);
        // The popup gets two listeners: the application context here, and the page-switching
        // listener registered below.
        typePopup.addListener(BaseAppContext.getInstance());
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type popup opens only for a normal (kpLx 0) draft, and only while the
                // current page is not a View2 confirm page.
                if (invoiceDraft.getKpLx() == 0 && !(getCurrentFragment() instanceof InvoiceFillOutContract.View2)){
                    typePopup.show(typeButton);
                }
            }
        });

        typePopup.addListener(new FpLxListener() {
            @Override
            public void onFpLxChanged(String type) {
                // The change is forwarded to the current fragment first, then stored in the draft.
                // The page rebuild is posted to titleView so that it runs after this callback has
                // returned.
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof FpLxListener) {
                    ((FpLxListener) fragment).onFpLxChanged(type);
                }

                invoiceDraft.setFpLxDm(type);
                titleView.post(new Runnable() {
                    @Override
                    public void run() {
                        applyFpLx(invoiceDraft.getFpLxDm());
                    }
                });
            }
        });

        if (invoiceDraft.getFpLxDm().isEmpty()) {
            invoiceDraft.setFpLxDm(TaxDeviceSettings.getInstance().getFpLxDm());
        }
        // Keeps the popup's selection in step with the draft before the first page set is built.
        typePopup.setType(invoiceDraft.getFpLxDm());

        applyFpLx(invoiceDraft.getFpLxDm());
    }

    /**
     * Picks the page pair for the type code and then shows the scene's first page.
     */
    private void applyFpLx(String fpLx){
        getCurrentFragment();
        IPageDirector.Writer writer = getSceneWriter();
        if (AppConfig.FP_JUAN_PIAO.equals(fpLx)) {
            setupJuanPiaoPages(writer);
        } else {
            setupNormalPages(writer);
        }
        getScene().showFirstPage();
    }

    private void setupJuanPiaoPages(IPageDirector.Writer sceneWtiter) {

        // If the current page is already a MakeInvoiceFragment with a presenter, the existing
        // pages are kept and nothing is rebuilt.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof MakeInvoiceFragment && ((MakeInvoiceFragment) fragment).hasPresenter()){
            return;
        }
        //卷票开具
        MakeInvoiceFragment makeInvoiceFragment =
                (MakeInvoiceFragment) getFragment(MakeInvoiceFragment.class);
        new FillOutPresenter(
                BaseAppContext.getInstance().getUseCaseHub(),
                BaseAppContext.getInstance().getTaxContext(),
                invoiceDraft,
                payeeData,
                makeInvoiceFragment);

        if (fragment instanceof InvoiceConfirmFragment && ((InvoiceConfirmFragment) fragment).hasPresenter()){
            return;
        }

        //开具确认
        InvoiceConfirmFragment confirmFragment =
                (InvoiceConfirmFragment) getFragment(InvoiceConfirmFragment.class);
        new InvoiceFillOutPresenter(
                BaseAppContext.getInstance().getUseCaseHub(),
                invoiceDraft,
                confirmFragment);

        // The entry page is given confirmFragment in the last slot, and the confirm page is given
        // makeInvoiceFragment in the middle slot, which pairs the two pages. The two-argument
        // calls then register each fragment under its class.
        sceneWtiter.setFirstPage(makeInvoiceFragment);
        sceneWtiter.addPage(MakeInvoiceFragment.class, null, confirmFragment);
        sceneWtiter.addPage(InvoiceConfirmFragment.class, makeInvoiceFragment, null);

        sceneWtiter.addPage(MakeInvoiceFragment.class, makeInvoiceFragment);
        sceneWtiter.addPage(InvoiceConfirmFragment.class, confirmFragment);
    }

    /**
     * Mirrors setupJuanPiaoPages with the normal fragments. It passes drawerData instead of
     * payeeData, gives both pages the scene director, and applies goodsEditable.
     */
    private void setupNormalPages(IPageDirector.Writer sceneWtiter) {

        Fragment fragment = getCurrentFragment();
        if (fragment instanceof NormalInvoiceFragment2 && ((NormalInvoiceFragment2) fragment).hasPresenter()){
            return;
        }

        //普通发票开具
        NormalInvoiceFragment2 makeInvoiceFragment =
                (NormalInvoiceFragment2) getFragment(NormalInvoiceFragment2.class);
        makeInvoiceFragment.setSceneDirector(getScene());
        FilloutPresenter makeInvoicePresenter = new FilloutPresenter(
                BaseAppContext.getInstance().getUseCaseHub(),
                BaseAppContext.getInstance().getTaxContext(),
                invoiceDraft,
                drawerData,
                makeInvoiceFragment);
        makeInvoicePresenter.setGoodsEditEnable(goodsEditable);

        if (fragment instanceof NormalInvoiceFragment && ((NormalInvoiceFragment)fragment).hasPresenter()){
            return;
        }

        //开具确认
        NormalInvoiceFragment confirmFragment =
                (NormalInvoiceFragment) getFragment(NormalInvoiceFragment.class);
        confirmFragment.setSceneDirector(getScene());
        new InvoiceFillOutPresenter(
                BaseAppContext.getInstance().getUseCaseHub(),
                invoiceDraft,
                confirmFragment);

        sceneWtiter.setFirstPage(makeInvoiceFragment);
        sceneWtiter.addPage(NormalInvoiceFragment2.class, null, confirmFragment);
        sceneWtiter.addPage(NormalInvoiceFragment.class, makeInvoiceFragment, null);

        sceneWtiter.addPage(NormalInvoiceFragment2.class, makeInvoiceFragment);
        sceneWtiter.addPage(NormalInvoiceFragment.class, confirmFragment);
    }


    /**
     * Cancel and completion both just close the activity; neither passes a result back.
     */
    @Override
    public void onUserCanceled() {
        finish();
    }

    @Override
    public void onMakeDone(TaxInvoiceModel invoiceForm) {
        finish();
    }
}
