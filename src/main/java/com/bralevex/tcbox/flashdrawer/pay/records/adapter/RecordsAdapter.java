/*
 * Holds a list of OrderResult rows for display. The constructor hands dataManager to
 * addDataManager and the item binder to registerBinder, and setDate replaces the held rows. Click
 * listeners pass through to that one RecordsItemBinder.
 */
package com.bralevex.tcbox.flashdrawer.pay.records.adapter;

import android.content.Context;

import com.a.a.f;
import com.a.a.k;
import com.bralevex.tcbox.flashdrawer.pay.result.OrderResult;

import java.util.List;

public class RecordsAdapter extends k {
    private static final String TAG = "a";
    private RecordsItemBinder itemBinder =  new RecordsItemBinder();
    private f<OrderResult> dataManager = new f<>(this);

    public RecordsAdapter(Context context) {
        addDataManager(dataManager);
        registerBinder(itemBinder);
    }

    public void setOnItemClickListener(RecordsItemBinder.OnItemClickListener onItemClickListener) {
        itemBinder.setOnItemClickListener(onItemClickListener);
    }

    public void setDate(List<OrderResult> orderResults) {
        // Clearing before set makes the new list replace the old one rather than add to it.
        // Callers pass an empty list to blank the screen.
        dataManager.clear();
        dataManager.set(orderResults);
    }
}
