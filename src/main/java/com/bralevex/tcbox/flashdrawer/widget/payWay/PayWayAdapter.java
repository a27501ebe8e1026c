/*
 * Holds a fixed two-entry list of payment options, rendered by PayWayItemBinder with
 * DividerItemDecoration2 spacing. The constructor wires up the data manager and the binder, then
 * fills the list and preselects the second entry. Row clicks are passed on to the binder's
 * listener.
 */
package com.bralevex.tcbox.flashdrawer.widget.payWay;

import android.content.Context;

import com.a.a.f;
import com.a.a.l;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.mainpage.MainItem;
import com.bralevex.tcbox.flashdrawer.pay.usecase.QrcodePay;

import java.util.ArrayList;
import java.util.List;

public class PayWayAdapter extends l {

    private static final String TAG = "a";
    private f<MainItem> dataManager;
    private PayWayItemBinder payWayBinder;

    public PayWayAdapter(Context context) {
        setSelectionMode(1);
        // The manager is built with this adapter and must exist before addDataManager registers
        // it.
        dataManager = new f<>(this);
        payWayBinder = new PayWayItemBinder(new DividerItemDecoration2(context));

        addDataManager(dataManager);
        registerBinder(payWayBinder);
        List<MainItem> w = new ArrayList<>();
        w.add(new MainItem("支付宝", R.drawable.icon_pay_alipay, QrcodePay.QrcodePayRequest.WALLET_ALIPAY));
        w.add(new MainItem("微信", R.drawable.icon_pay_wechat, QrcodePay.QrcodePayRequest.WALLET_WENXIN));
        dataManager.set(w);
        // The selection is set after the list is stored, using the same object from w, so it picks
        // an element the manager already holds.
        dataManager.setSelectedItem(w.get(1));
    }


    public void setOnItemClickListener(PayWayItemBinder.OnItemClickListener listener) {
        payWayBinder.setOnItemClickListener(listener);
    }
}
