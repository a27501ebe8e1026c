/*
 * Holds a settings list as one f manager of MainItem entries, shown through a single SettingBinder
 * decorated with a PayDecoration. setmDataListManager replaces the whole list, and
 * setItemClickListener passes the listener on to the binder.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.adapter;

import android.content.Context;

import com.a.a.f;
import com.a.a.k;
import com.bralevex.tcbox.flashdrawer.mainpage.MainItem;
import com.bralevex.tcbox.flashdrawer.mainpage.mine.SettingBinder;
import com.bralevex.tcbox.flashdrawer.mainpage.page.PayDecoration;

import java.util.List;

public class SettingPresenter extends k {

    private f<MainItem> mainItemDataManager;
    private SettingBinder settingBinder;

    /**
     * The manager is created with this presenter and added before the binder is registered, the
     * same order the other presenters use.
     */
    public SettingPresenter(Context context) {
        mainItemDataManager = new f<>(this);
        settingBinder = new SettingBinder(new PayDecoration(context));
        addDataManager(mainItemDataManager);
        registerBinder(settingBinder);
    }

    public void setmDataListManager(List<MainItem> dataList) {
        mainItemDataManager.set(dataList);
    }

    public void setItemClickListener(SettingBinder.SettingItemClickListener itemClickListener) {
        settingBinder.setOnItemClickListener(itemClickListener);
    }

}
