/*
 * Hosts the app's main screen: a bottom navigation bar tied to a ViewPager that holds the home,
 * invoice and settings pages, built from onCreateFragments. After creation it first asks for app
 * update info and, only when none comes back, checks for a new device system version, showing the
 * matching dialog. While started it listens for online state and network changes, and a lost
 * connection raises a single dialog that points to system settings. A second back press within two
 * seconds finishes the activity and ends the process.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.model.VersionInfo2;
import com.bralevex.tcbox.base.network.NetworkState;
import com.bralevex.tcbox.base.network.NetworkUtils;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.FlashDrawerApp;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.device.otaupdater.UpdaterActivity;
import com.bralevex.tcbox.flashdrawer.mainpage.ApkUpdater;
import com.bralevex.tcbox.flashdrawer.mainpage.home.MainPageFragment;
import com.bralevex.tcbox.flashdrawer.mainpage.home.MainPresenter;
import com.bralevex.tcbox.flashdrawer.mainpage.page.InvoicePage;
import com.bralevex.tcbox.flashdrawer.mainpage.page.MainPagePresenterImpl;
import com.bralevex.tcbox.flashdrawer.mainpage.page.SettingPage;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo.StaffUserInfoHolder;
import com.bralevex.tcbox.flashdrawer.staff.session.UserSession;
import com.bralevex.tcbox.flashdrawer.update.ui.ConfigStore;
import com.bralevex.tcbox.flashdrawer.update.ui.UpdateDialog;
import com.bralevex.tcbox.flashdrawer.update.ui.model.VersionInfo;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.OnPageSelectedListener;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;
import com.bralevex.tcbox.ui.base.ViewUtils;
import com.bralevex.tcbox.ui.widget.BottomNavigationViewEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 主APP页面
 */

public class MainActivity extends ViewFragmentActivity {
    private static final String logTag = MainActivity.class.getSimpleName();

    private StaffUserInfoHolder userListPresenter = new StaffUserInfoHolder();
    private MainPagePresenterImpl homePage;

    private MainPresenter statePresenter;
    private UpdateDialog upgradeDialogHelper;
    /**
     * Registered in onStart and removed in onStop, so disconnect dialogs from this listener appear
     * only while the activity is started.
     */
    private NetworkState.NetworkStateListener networkListener = new NetworkState.NetworkStateListener() {
        @Override
        public void onNetworkChanged(NetworkState networkState) {
            if (!networkState.isConnected()) {
                showNetworkDialog();
            }
        }
    };
    /**
     * Holds the network dialog once it is shown; showNetworkDialog returns early while this is
     * non-null.
     */
    private SimpleDialog networkDialog = null;
    /**
     * Time of the last back press in milliseconds. Starting at 0 means the first press always
     * shows the hint instead of exiting.
     */
    private long lastBackPressTime = 0; //退出APP

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id is assigned before super.onCreate, so it is already set during that call.
        mRootLayout = R.layout.page_main_navigation;

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onInitData(Context context, Bundle savedInstanceState) {

    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // onPostCreate runs after onCreate and onStart, so the update checks start once per
        // creation of the activity.
        checkVersion();
    }

    private void checkVersion() {
        ApkUpdater.instance(this).getVersionInfo(new ApkUpdater.VersionInfoListener() {
            @Override
            public void GetVersionInfoListener(final VersionInfo versionInfo) {

                // A non-null result means app update info arrived, and the app dialog is shown.
                // The system version check runs only for a null result.
                if (versionInfo != null) {
                    // runOnUiThread runs the block on the main thread, whichever thread delivers
                    // this callback, which the dialog code needs.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUpdateDialog(versionInfo);
                        }
                    });
                }else {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ApkUpdater.instance(MainActivity.this).checkHasNewSystemVersion(new ApkUpdater.SystemVersionListener() {
                                @Override
                                public void GetSystemVersionInfoListener(VersionInfo2 systemVersion) {
                                    // The reported system version is saved into the stored
                                    // DeviceInfo every time, whether or not an upgrade is
                                    // available.
                                    DeviceInfo deviceInfo = TaxDeviceSettings.getInstance().getDeviceInfo();
                                    deviceInfo.sver=systemVersion.version;
                                    TaxDeviceSettings.getInstance().setDeviceInfo(deviceInfo);
                                    if (systemVersion.hasNewVersion()) {
                                        MainActivity.this.runOnUiThread(()-> showSystemUpgradeDialog(systemVersion.isMustUpgrade()));
                                    }
                                }
                            });
                        }
                    });

                }
            }
        });
    }

    @Override
    protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer pageWriter) {
        initPages(pageWriter);

        getScene().showFirstPage();
    }

    /**
     * Builds the navigation, the pager, the presenters and the pages; initPages calls it from
     * onCreateFragments.
     */
    protected void cancelLoadingDialog() {
        BottomNavigationViewEx navigation = (BottomNavigationViewEx) findViewById(R.id.bottomNavigationBar);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        navigation.enableAnimation(false);
        navigation.enableShiftingMode(false);
        navigation.enableItemShiftingMode(false);
        navigation.setTextSize(11);
        // Ties the navigation bar to the pager that is configured below.
        navigation.setupWithViewPager(viewPager);

        UseCaseRegistry useCaseHub = FlashDrawerApp.getInstance().getUseCaseHub();

        SettingPage settingPage = new SettingPage();
        homePage = new MainPagePresenterImpl(useCaseHub, settingPage);

        MainPageFragment homeFragment = new MainPageFragment();

        // This presenter is registered for network changes here and unregistered only in
        // onDestroy. The field is also read by registerOnlineListeners in onStart, so both
        // presenters must already be set before onStart runs.
        final MainPresenter statePresenter = new MainPresenter(useCaseHub, homeFragment
                , FlashDrawerApp.getInstance().getTaxHost());
        BaseAppContext.getInstance().registerNetworkStateChanged(statePresenter);
        this.statePresenter = statePresenter;

        final List<Fragment> pages = new ArrayList();

        // The order of the list fixes the pager positions: 0 is home, 1 is invoice and 2 is
        // settings.
        pages.add(homeFragment);
        pages.add(new InvoicePage());
        pages.add(settingPage);

        // A limit equal to the page count, 3, keeps all three pages created while the user moves
        // between them.
        viewPager.setOffscreenPageLimit(pages.size());

        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Fragment getItem(int position) {
                // getItem returns the prebuilt instances from the list instead of creating new
                // fragments.
                return pages.get(position);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The current item is read from the pager rather than from the position argument.
                // Only pages that implement OnPageSelectedListener and are currently added get the
                // callback.
                Fragment fragment = pages.get(viewPager.getCurrentItem());
                if (fragment instanceof OnPageSelectedListener) {
                    if (fragment.isAdded()) {
                        ((OnPageSelectedListener) fragment).onPageSelected();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Pairs with unregisterOnlineListeners in onStop. Both presenters must have been created in
     * cancelLoadingDialog before this runs.
     */
    private void registerOnlineListeners() {
        UserSession userManager = FlashDrawerApp.getInstance().getUserManager();

        userManager.registerOnlineListener(homePage);
        userManager.registerOnlineListener(statePresenter);
    }

    private void unregisterOnlineListeners() {
        UserSession userManager = FlashDrawerApp.getInstance().getUserManager();

        userManager.unregisterOnlineListener(homePage);
        userManager.unregisterOnlineListener(statePresenter);
    }

    private void initPages(IPageDirector.Writer pageWriter) {
        cancelLoadingDialog();
    }

    private void showSystemUpgradeDialog(boolean isMustUpgrade) {
        String promotContent = "发现设备有新的系统版本，是否去更新？";
        // A mandatory upgrade swaps in the stricter prompt and passes null for the left button
        // label instead of the cancel text.
        if (isMustUpgrade) {
            promotContent = "发现设备有新的系统版本，此版本必须更新，请先更新系统。";
        }
        new SimpleDialog(this, false, false).setTitle("设备系统更新提示")
                .setContent(promotContent)
                .setButtonLeft(isMustUpgrade ? null : "取消")
                .setButtonRight("更新")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        // The right button always leads to UpdaterActivity, for both optional and
                        // mandatory upgrades.
                        Intent intent=new Intent(MainActivity.this,UpdaterActivity.class);
                        startActivity(intent);
                    }
                })
                .show();
    }
    private void showUpdateDialog(final VersionInfo versionInfo) {
        // The MD5 of the first update list entry is stored under APKMD5. The list must hold at
        // least one entry, or get(0) throws.
        ConfigStore.put(this, "APKMD5",
                ((VersionInfo.UpdateListBean) versionInfo.getUpdateList().get(0)).getMd5sum());

        upgradeDialogHelper = new UpdateDialog(this);
        upgradeDialogHelper.setVersionInFo(versionInfo);
        // The dialog starts in a state that reflects whether a download has already completed.
        upgradeDialogHelper.updateStatus(ApkUpdater.instance(getApplicationContext()).checkisHasDownComplete());


        // Progress and failure callbacks are set up here. The OK handler below calls startDownLoad
        // when no finished download exists.
        ApkUpdater.instance(getApplicationContext()).downLoadNewVersion(versionInfo, new ApkUpdater.DownLoadListener() {
            @Override
            public void DownLoadProgressListener(final long length, final long progress, final boolean checkFailed) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed check resets the dialog to 0/100 and re-enables it, so the user
                        // can download again.
                        if (checkFailed) {
                            ViewUtils.showShortToast("文件校验失败,请重新下载");
                            upgradeDialogHelper.setMaxProgress(100);
                            upgradeDialogHelper.setCurrentProgressForPb(0);
                            upgradeDialogHelper.setCurrentProgressForTv("0/100");
                            upgradeDialogHelper.setEnabled(true);
                            upgradeDialogHelper.updateNoStatus();
                        } else {
                            upgradeDialogHelper.setMaxProgress((int) length);
                            upgradeDialogHelper.setCurrentProgressForPb((int) progress);
                            // The percentage rounds half up: progress 1 of length 3 gives 33.3 +
                            // 0.5, cast to 33, and progress 2 of 3 gives 66.7 + 0.5, cast to 67.
                            int progressPercent = (int) ((progress * 100.0f / length) + 0.5f);
                            upgradeDialogHelper.setCurrentProgressForTv(progressPercent + "/100");
                            if (length == 100) {
                                ApkUpdater.instance(getApplicationContext()).installApk();
                                upgradeDialogHelper.dismiss();
                            }
                        }
                    }
                });
            }

            @Override
            public void DownLoadFailListener() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed download resets the progress to 0/100 and re-enables the
                        // dialog, but unlike a failed check it does not call updateNoStatus.
                        ViewUtils.showShortToast("文件下载失败,请重试");
                        upgradeDialogHelper.setMaxProgress(100);
                        upgradeDialogHelper.setCurrentProgressForPb(0);
                        upgradeDialogHelper.setCurrentProgressForTv("0/100");
                        upgradeDialogHelper.setEnabled(true);
                    }
                });
            }
        });
        upgradeDialogHelper.setOnBtnClickListener(new UpdateDialog.UpdateDialogListener() {
            @Override
            public void onBtnCancelClick(View view) {
                upgradeDialogHelper.dismiss();
                ApkUpdater.instance(getApplicationContext()).completeDownLoad();
            }

            @Override
            public void onBtnOkClick(View view) {
                // OK first tries the app market path, and a true return simply dismisses the
                // dialog. Otherwise a finished download is installed and the process exits, while
                // an unfinished one disables the button and starts downloading.
                if (!ApkUpdater.showUpdateByAppMarket(MainActivity.this.getApplicationContext(), versionInfo)) {

                    if (ApkUpdater.instance(getApplicationContext()).isDownLoadSuccess()) {

                        ApkUpdater.instance(getApplicationContext()).installApk();
                        exitApp();
                    } else {
                        view.setEnabled(false);

                        ApkUpdater.instance(getApplicationContext()).startDownLoad();
                    }
                } else {
                    upgradeDialogHelper.dismiss();
                }
            }
        });
        upgradeDialogHelper.show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        registerOnlineListeners();
        if (upgradeDialogHelper != null) {
            // Each start refreshes the dialog's download state, since it may have changed while
            // the activity was stopped.
            upgradeDialogHelper.updateStatus(ApkUpdater.instance(getApplicationContext()).checkisHasDownComplete());
        }
        BaseAppContext.getInstance().registerNetworkStateChanged(networkListener);
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterOnlineListeners();
        BaseAppContext.getInstance().unregisterNetworkStateChanged(networkListener);
    }

    @Override
    public void onDestroy() {
        // statePresenter stays null if cancelLoadingDialog never ran, so this check skips
        // unregistering in that case.
        if (statePresenter != null) {
            BaseAppContext.getInstance().unregisterNetworkStateChanged(statePresenter);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume checks connectivity directly, which covers disconnects that happened while
        // the listener was unregistered.
        if (!NetworkUtils.getInstance().isNetworkConnected()) {
            showNetworkDialog();
        }
    }

    private void showNetworkDialog() {
        if (networkDialog != null) {
            return;
        }
        networkDialog = new SimpleDialog(this, false, false).setTitle("连接网络")
                .setContent("手机的网络已经断开，将无法使用设备，请先把手机连接到正常可用的网络")
                .setButtonLeft("")
                .setButtonRight("确定")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        MainActivity.this.startActivity(new Intent(Settings.ACTION_SETTINGS));
                        // Clearing the field after the user goes to settings lets a later
                        // disconnect show the dialog again.
                        networkDialog = null;
                    }
                });
        networkDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Example: a press at 10,000 ms after a last press at 0 differs by more than 2000, so
            // it shows the hint and records 10,000. A press at 11,500 then differs by 1,500 and
            // exits.
            if ((System.currentTimeMillis() - this.lastBackPressTime) > 2000) {
                ViewUtils.showShortToast(getString(R.string.again_loginout)+getString(R.string.app_name) );
                this.lastBackPressTime = System.currentTimeMillis();
            } else {
                exitApp();
            }
            // Back is consumed in both cases, so the default back handling never runs.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void exitApp() {
        finish();
        // finish alone would close only this activity; System.exit(0) right after it also ends the
        // whole process.
        System.exit(0);
    }
}
