/*
 * Settings page with an account header, a list of device and help entries, and an exit footer. As
 * a MainPageView it gets its presenter through setPresenter and asks it for the online user on
 * resume and on page selection. Every result goes through updateUserInfo, which redraws the
 * account header and shows the account footer only for admin or store-manager roles. Taps go
 * through four listener fields: menu rows open their activity, the account header and its footer
 * open staff management, and the exit footer asks for confirmation before leaving.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.page;

import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.FlashDrawerApp;
import com.bralevex.tcbox.flashdrawer.base.RoleRegistry;
import com.bralevex.tcbox.flashdrawer.binding.SettingBinding;
import com.bralevex.tcbox.flashdrawer.device.otaupdater.UpdaterActivity;
import com.bralevex.tcbox.flashdrawer.device.printer.ui.ConfigDeviceActivity;
import com.bralevex.tcbox.flashdrawer.device.printersetup.ui.PrinterSetupActivity;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.mainpage.MainItem;
import com.bralevex.tcbox.flashdrawer.mainpage.adapter.MinePresenter;
import com.bralevex.tcbox.flashdrawer.mainpage.mine.AccountBinder;
import com.bralevex.tcbox.flashdrawer.mainpage.mine.AccountInfo;
import com.bralevex.tcbox.flashdrawer.mainpage.mine.SettingBinder;
import com.bralevex.tcbox.flashdrawer.mainpage.mine.SettingFooterBinder;
import com.bralevex.tcbox.flashdrawer.more.about.ui.AboutActivity;
import com.bralevex.tcbox.flashdrawer.more.direction.DirectionActivity;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.StaffManageActivity;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.SqmSettingActivity;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.TaxManagerActivity;
import com.bralevex.tcbox.ui.base.OnPageSelectedListener;
import com.bralevex.tcbox.ui.base.ViewPage;

import java.util.ArrayList;
import java.util.List;

public class SettingPage extends ViewPage implements MainPageContract.MainPageView, OnPageSelectedListener {

    private MinePresenter adapter;
    private RecyclerView recyclerView;
    /**
     * Null until setPresenter is called, which is why onResume checks it.
     */
    private MainPageContract.MainPagePresenter mPresenter;

    private SettingFooterBinder.SettingFooterItemClickListener footerListener = new SettingFooterBinder.SettingFooterItemClickListener() {
        @Override
        public void onItemClick(View view, String item) {
            exit();
        }
    };

    private SettingBinder.SettingItemClickListener itemListener = new SettingBinder.SettingItemClickListener() {
        @Override
        public void onItemClick(View view, MainItem item) {

            startActivity(new Intent(getContext(), item.clazz));
        }
    };

    /**
     * The tapped AccountInfo is not used, so every account tap leads to the same screen.
     */
    private AccountBinder.AccountItemClickListener accountListener = new AccountBinder.AccountItemClickListener() {
        @Override
        public void onItemClick(AccountInfo item) {

            startActivity(new Intent(getContext(), StaffManageActivity.class));
        }
    };

    private AccountBinder.AccountFooterClickListener accountFooterListener = new AccountBinder.AccountFooterClickListener() {
        @Override
        public void OnFooterClick() {

            Intent intent = new Intent(getContext(), StaffManageActivity.class);
            // This extra is the only difference from a header tap.
            intent.putExtra("IS_FROM_MINE_PAGE", true);
            startActivity(intent);
        }
    };

    @Override
    protected void initView(ViewDataBinding binding) {
        // The cast holds only while getPageLayoutId returns a layout whose binding class is
        // SettingBinding.
        setupView((SettingBinding)binding);
    }

    protected void setupView(SettingBinding binding) {

        recyclerView = binding.recyclerView;

        // The adapter must exist before the data and listeners below are set on it.
        adapter = new MinePresenter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(adapter.getItemDecorationManager());


        List<String> footerItems = new ArrayList<>();

        // This is the only footer entry, and footerListener ignores the label it receives.
        footerItems.add(getResources().getString(R.string.exit));

        adapter.setDataList(buildMenuItems(), footerItems);

        adapter.setItemClickListener(itemListener);
        // setItemClickListener1 carries the exit-footer listener, while setItemClickListener
        // carries the menu-row listener.
        adapter.setItemClickListener1(footerListener);
        adapter.setAccountListener(accountListener);
        adapter.setAccountFooterClickListener(accountFooterListener);
    }


    /**
     * Insertion order is display order, with seven entries from the device page down to the about
     * page.
     */
    private List<MainItem> buildMenuItems() {
        List<MainItem> items = new ArrayList<>();

        items.add(new MainItem(getResources().getString(R.string.mine_device), R.drawable.new_ic_red_my_device, ConfigDeviceActivity.class));
        items.add(new MainItem(getResources().getString(R.string.device_parameter), R.drawable.new_ic_red_params, TaxManagerActivity.class));
        items.add(new MainItem(getResources().getString(R.string.printer_setup), R.drawable.ic_printer_settings, PrinterSetupActivity.class));
        items.add(new MainItem(getResources().getString(R.string.device_register_code), R.drawable.new_ic_red_device_register, SqmSettingActivity.class));

        FlashDrawerApp.getInstance().getDeviceInfo();
        items.add(new MainItem(getResources().getString(R.string.device_update), R.drawable.new_ic_red_device_update, UpdaterActivity.class));

        items.add(new MainItem(getResources().getString(R.string.help_app), R.drawable.new_ic_red_help, DirectionActivity.class));
        items.add(new MainItem(getResources().getString(R.string.about_app), R.drawable.new_ic_red_about, AboutActivity.class));

        return items;
    }

    public void exit() {
        new SimpleDialog(getContext(), false, false)

                .setTitle("退出")
                .setContent("确定退出" + getString(R.string.app_name) + "？")
                .setContentGravity(Gravity.CENTER)
                .setButtonLeft("取消")
                .setButtonRight("确定")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        // Starting the home screen first brings the launcher to the front before
                        // the process ends.
                        Intent HomeIntent = new Intent(Intent.ACTION_MAIN);
                        HomeIntent.addCategory(Intent.CATEGORY_HOME);
                        HomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(HomeIntent);

                        // The process ends at once, so no later lifecycle callbacks of this app
                        // run.
                        Process.killProcess(Process.myPid());
                    }
                })
                .show();
    }


    @Override
    public void onResume() {
        super.onResume();

        // The presenter may not be set yet on the first resume.
        if (mPresenter != null)
            mPresenter.refreshOnlineUser();

        // The list returns to the top on every resume so the account header is visible.
        recyclerView.scrollToPosition(0);
    }


    @Override
    public void onPageSelected() {
        mPresenter.refreshOnlineUser();
    }

    @Override
    public void showOnlineUser(UserInfo userInfo) {
        updateUserInfo(userInfo);
    }

    @Override
    public void showOffline() {
        // An empty UserInfo sends the offline case through the same header and footer update.
        updateUserInfo(new UserInfo());
    }

    private void updateUserInfo(@NonNull UserInfo userInfo) {
        // Kept in the field declared below, which starts as a new UserInfo so it is never null
        // before the first update.
        this.userInfo = userInfo;

        adapter.updateAccountInfo(new AccountInfo(this.userInfo.account, this.userInfo.name, ""));
        // Either role is enough: a user holding only ROLE_STORE_MGR makes this true, and a user
        // with neither role hides the footer.
        boolean footerVisible = this.userInfo.appRoles.contains(RoleRegistry.ROLE_ACCOUNT_ADMIN) ||
                this.userInfo.appRoles.contains(RoleRegistry.ROLE_STORE_MGR);

        if(footerVisible) {
            adapter.setFooterVisible(true);

        } else {
            adapter.setFooterVisible(false);

        }

        // The list scrolls to the top after each account change so the redrawn header is visible.
        recyclerView.scrollToPosition(0);

    }

    public void setPresenter(MainPageContract.MainPagePresenter presenter) {
        mPresenter = presenter;
    }

    private UserInfo userInfo = new UserInfo();


    @Override
    protected int getPageLayoutId() {
        // This layout decides which binding type initView receives.
        return R.layout.page_setting;
    }

    public class SettingPageStub {


    }
}
