/*
 * Connects CashierMainFragment to its layout. The constructor looks up each view by id, assigns it
 * to the fragment's field, and attaches click listeners that forward to tvChooseGoods, tvSelet and
 * btnPay. The three clickable views are also kept here so that unbind can detach their listeners.
 * Every lookup is required, so a layout missing any of these ids fails during binding, and unbind
 * may run only once.
 */
package com.bralevex.tcbox.flashdrawer.pay.cashier.ui;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.ui.widget.ClearEditText;

public final class CashierMainFragment_ViewBinding implements Unbinder {
    private CashierMainFragment target;

    private View goodsChooseView;
    private View selectView;
    private View payButtonView;

    @UiThread
    public CashierMainFragment_ViewBinding(final CashierMainFragment target, View source) {
        this.target = target;

        target.mGoodsItemLayout = Utils.findRequiredViewAsType(source, R.id.goodsItemLayout, "field 'mGoodsItemLayout'", LinearLayout.class);
        target.mGoodsListLayout = Utils.findRequiredViewAsType(source, R.id.goodsListLayout, "field 'mGoodsListLayout'", LinearLayout.class);
        target.mGoodsName = Utils.findRequiredViewAsType(source, R.id.goods_name, "field 'mGoodsName'", TextView.class);
        target.mAmountField = Utils.findRequiredViewAsType(source, R.id.amount, "field 'mAmountField'", ClearEditText.class);

        // The choose-goods view is both a field and a click target, so it is looked up once and
        // then cast to TextView.
        View goodsChooseView = Utils.findRequiredView(source, R.id.choose_goods, "field 'mChooseGoods' and method 'tvChooseGoods'");
        target.mChooseGoods = Utils.castView(goodsChooseView, R.id.choose_goods, "field 'mChooseGoods'", TextView.class);
        this.goodsChooseView = goodsChooseView;
        // ButterKnife's DebouncingOnClickListener suppresses rapid repeated clicks before calling
        // doClick.
        goodsChooseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.tvChooseGoods();
            }
        });

        target.mGoodListView = Utils.findRequiredViewAsType(source, R.id.goodsList, "field 'mGoodListView'", RecyclerView.class);
        target.tvSeleted = Utils.findRequiredViewAsType(source, R.id.tv_seleted, "field 'tvSeleted'", TextView.class);

        View selectView = Utils.findRequiredView(source, R.id.tv_selet, "field 'tvSelet' and method 'tvSelet'");
        target.tvSelet = Utils.castView(selectView, R.id.tv_selet, "field 'tvSelet'", TextView.class);
        this.selectView = selectView;
        selectView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.tvSelet();
            }
        });

        // The pay button has no field on the fragment; only its click is bound.
        View payButtonView = Utils.findRequiredView(source, R.id.to_pay, "method 'btnPay'");
        this.payButtonView = payButtonView;
        payButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.btnPay();
            }
        });
    }

    @Override
    public void unbind() {
        // target is set to null first, so a second call finds it null and throws.
        CashierMainFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mGoodsItemLayout = null;
        target.mGoodsListLayout = null;
        target.mGoodsName = null;
        target.mAmountField = null;
        target.mChooseGoods = null;
        target.mGoodListView = null;
        target.tvSeleted = null;
        target.tvSelet = null;

        // Removing the listeners stops the detached views from calling back into the fragment.
        goodsChooseView.setOnClickListener(null);
        goodsChooseView = null;

        selectView.setOnClickListener(null);
        selectView = null;

        payButtonView.setOnClickListener(null);
        payButtonView = null;
    }
}
