/*
 * Turns one OrderResult into seven label/value FormField rows for the record detail list and
 * passes them to dataManager, whose rows RecordDetailItemBinder draws with a LeftInsetDecoration.
 * RecordDetailFragment calls upDate each time an order query returns.
 */
package com.bralevex.tcbox.flashdrawer.pay.detail.adapter;

import android.content.Context;

import com.a.a.f;
import com.a.a.k;
import com.bralevex.tcbox.flashdrawer.pay.result.OrderResult;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.form.LeftInsetDecoration;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.model.FormField;

import java.util.ArrayList;
import java.util.List;

public class RecordDetailAdapter extends k {
    private f<FormField> dataManager = new f<>(this);

    public RecordDetailAdapter(Context context) {
        addDataManager(dataManager);
        registerBinder(new RecordDetailItemBinder(new LeftInsetDecoration()));
    }

    public void upDate(OrderResult item) {
        List<FormField> list = new ArrayList<>();
        list.add(new FormField("收款金额", "¥" + item.getTotalSrcAmt()));
        list.add(new FormField("支付方式", item.getWalletType()));
        list.add(new FormField("订单状态", item.getTxnStatus()));
        list.add(new FormField("完成时间", item.getCompletedTime()));
        // getDiscountList is compared with the text "null", not with a null reference; that text
        // is shown as "0", and any other value is passed through unchanged.
        list.add(new FormField("优惠金额", item.getDiscountList().equals("null") ? "0" : item.getDiscountList()));
        list.add(new FormField("商户单号", item.getBizOrderNumber()));
        list.add(new FormField("交易单号", item.getWalletSerialNumber()));

        dataManager.clear();
        dataManager.set(list);
    }
}
