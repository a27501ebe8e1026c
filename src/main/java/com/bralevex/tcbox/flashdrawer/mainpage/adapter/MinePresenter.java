/*
 * Builds the "mine" page list from three f data managers, added in this order: account info,
 * MainItem entries and strings. Three binders go with them, each built with its own decoration
 * made from the context. setDataList fills the item and string groups together, and
 * updateAccountInfo keeps a single account entry. The remaining methods pass footer visibility and
 * click listeners on to the binders.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.adapter;

import android.content.Context;

import com.a.a.f;
import com.a.a.k;
import com.bralevex.tcbox.flashdrawer.mainpage.MainItem;
import com.bralevex.tcbox.flashdrawer.mainpage.mine.AccountBinder;
import com.bralevex.tcbox.flashdrawer.mainpage.mine.AccountInfo;
import com.bralevex.tcbox.flashdrawer.mainpage.mine.LineDecoration;
import com.bralevex.tcbox.flashdrawer.mainpage.mine.MarginDecoration;
import com.bralevex.tcbox.flashdrawer.mainpage.mine.SectionDividerDecoration;
import com.bralevex.tcbox.flashdrawer.mainpage.mine.SettingBinder;
import com.bralevex.tcbox.flashdrawer.mainpage.mine.SettingFooterBinder;

import java.util.List;

public class MinePresenter extends k {

    private f<MainItem> mainItemDataManager;
    private f<String> tabDataManager;
    private f<AccountInfo> accountDataManager;
    private SettingBinder settingBinder;
    private SettingFooterBinder settingFooterBinder;
    private AccountBinder accountBinder;

    public MinePresenter(Context context) {
        mainItemDataManager = new f<>(this);
        tabDataManager = new f<>(this);
        accountDataManager = new f<>(this);
        settingBinder = new SettingBinder(new LineDecoration(context));
        settingFooterBinder = new SettingFooterBinder(new MarginDecoration(context));
        accountBinder = new AccountBinder(new SectionDividerDecoration(context));
        addDataManager(accountDataManager);
        addDataManager(mainItemDataManager);
        addDataManager(tabDataManager);
        registerBinder(accountBinder);
        registerBinder(settingBinder);
        registerBinder(settingFooterBinder);
    }

    /**
     * Both lists are replaced in one call; there is no setter for either one alone.
     */
    public void setDataList(List<MainItem> mainItems, List<String> tab) {
        mainItemDataManager.set(mainItems);
        tabDataManager.set(tab);
    }

    /**
     * Changes only the account binder; no data manager is touched here.
     */
    public void setFooterVisible(boolean visible) {
        accountBinder.setFooterVisible(visible);
    }

    public void setItemClickListener1(SettingFooterBinder.SettingFooterItemClickListener itemClickListener1) {
        settingFooterBinder.setOnItemClickListener(itemClickListener1);
    }

    public void setItemClickListener(SettingBinder.SettingItemClickListener itemClickListener) {
        settingBinder.setOnItemClickListener(itemClickListener);
    }

    public void setAccountListener(AccountBinder.AccountItemClickListener itemClickListener) {
        accountBinder.setListener(itemClickListener);
    }

    public void setAccountFooterClickListener(AccountBinder.AccountFooterClickListener accountFooterClickListener) {
        accountBinder.setmOnFootClickListener(accountFooterClickListener);
    }

    public void updateAccountInfo(AccountInfo info) {
        // Keeps at most one account entry. The first call adds it, and later calls replace index 0
        // only when the new info is not equal to the current one, so passing an equal AccountInfo
        // a second time makes no set call.
        if (accountDataManager.getCount() == 0) {
            accountDataManager.add(info);
        } else {
            if (accountDataManager.get(0).equals(info))
                return;
            accountDataManager.set(0, info);
        }
    }
}
