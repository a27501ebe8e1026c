/*
 * Hosts the cashier screen as a single page. onInitData fills a CashierData with a new invoice
 * form and the default goods item mapped to a tax goods model. onCreateFragments then wires one
 * CashierPage to a presenter that receives that data together with the app's use-case hub and tax
 * context.
 */
package com.bralevex.tcbox.flashdrawer.pay.ui;

import android.content.Context;
import android.os.Bundle;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppContext;
import com.bralevex.tcbox.flashdrawer.data.goods.DefaultGoodsProvider;
import com.bralevex.tcbox.flashdrawer.sale.goodsmanager.ui.model.GoodsModelMapper;
import com.bralevex.tcbox.invoice.model.InvoiceForm;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

/**
 * 收银界面
 *
 */
public final class CashierActivity extends ViewFragmentActivity {

    private final CashierData cashierData = new CashierData();

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of the base onCreate call; GoodsManagerActivity sets the same field in
        // its constructor instead.
        mRootLayout = R.layout.activity_viewpager_container;
        super.onCreate(savedInstanceState);
        getScene().showFirstPage();
    }

    @Override
    protected void onInitData(Context context, Bundle savedBundle) {
        // Each activity instance starts with an empty invoice form, so nothing carries over from
        // an earlier cashier session held in this object.
        cashierData.invoiceForm = new InvoiceForm();
        cashierData.defaultGoods = GoodsModelMapper.getTaxGoodsModel(DefaultGoodsProvider.getInstance().getDefaultGoodsItem());
    }

    @Override
    protected void onCreateFragments(Context context, Bundle savedBundle, IPageDirector.Writer scene) {
        CashierPage page = CashierPage.newInstance();

        new CashierPresenter(AppContext.getInstance().getUseCaseHub(), page,
            AppContext.getInstance().getTaxContext(), cashierData);
        page.setSceneDirector(getScene());
        scene.setFirstPage(page);
    }
}
