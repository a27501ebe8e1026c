/*
 * Shows printer settings behind a warning dialog. Building the fragments sets up the toolbar and
 * raises the warning; its back button finishes the activity and its continue button builds the
 * tabs. The tabs always hold a flat-feed page, and a roll page placed first only when the device
 * model starts with CT100. Each page gets its own presenter and the scene director. Pages that
 * implement OnPageChangeListener are told when they become selected, including the page shown
 * first.
 */
package com.bralevex.tcbox.flashdrawer.more.printersetup.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppContext;
import com.bralevex.tcbox.flashdrawer.widget.MessageDialog;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.OnPageChangeListener;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印机设置
 */
public class PrinterSetupActivity extends ViewFragmentActivity {

    /**
     * Set only once setupTabs runs, so it is null until the user presses continue.
     */
    private List<String> tabTitles;
    private List<Fragment> tabFragments;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mRootLayout = R.layout.activity_viewpager_container;  // 注意，在 super 实现之前设置
        super.onCreate(savedInstanceState);
        getScene().showFirstPage();
    }

    @Override
    protected void onInitData(Context context, Bundle savedInstanceState) {

    }

    @Override
    protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer writer) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.title)).setText("打印机设置");
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);  // 返回键
        actionBar.setElevation(0f);
        actionBar.setTitle(null);

        // No tabs exist until the dialog's right button is pressed, so the pager stays empty while
        // the warning is open.
        showWarningDialog();
    }

    private void showWarningDialog() {
        new MessageDialog(this, false, false)
                .setTitle("设置警告")
                .setContent(getString(R.string.printer_setup_warning))
                .setButtonLeft("返回")
                .setButtonRight("继续")
                .setOnButtonClickListener(new MessageDialog.ButtonListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                        // The left button closes the whole screen, not just the dialog.
                        finish();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        setupTabs();
                    }
                })
                .show();
    }

    private void setupTabs() {
        FlatPage flatPage = FlatPage.newInstance();
        flatPage.setSceneDirector(getScene());
        // Both presenters are created even when the roll page is not added to the tabs.
        new PrinterSetupPresenter(AppContext.getInstance().getUseCaseHub(), flatPage);

        RollPage rollPage = RollPage.newInstance();
        rollPage.setSceneDirector(getScene());
        new PrinterSetupPresenter(AppContext.getInstance().getUseCaseHub(), rollPage);

        final List<String> tabTitles = new ArrayList<>();
        final List<Fragment> tabFragments = new ArrayList<>();

        // CT100 设置两种纸型，卷式和平推
        if (AppContext.getInstance().getDeviceInfo().model.startsWith("CT100")) {
            tabTitles.add("卷式");
            tabFragments.add(rollPage);
        }
        tabTitles.add("平推");
        tabFragments.add(flatPage);

        this.tabTitles = tabTitles;
        this.tabFragments = tabFragments;

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        for (int i = 0; i < tabFragments.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(i)));
        }
        tabLayout.setVisibility(tabFragments.size() <= 1 ? View.GONE : View.VISIBLE);  // 如果 tab 只有 1 个就不可见

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The limit equals the page count, so every tab's fragment stays alive while switching
        // instead of being recreated.
        viewPager.setOffscreenPageLimit(tabFragments.size());
        // The adapter reads the final local lists captured here, not the fields.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabFragments.get(position);
            }

            @Override
            public int getCount() {
                return tabFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Looks the fragment up by the pager's current item rather than the position
                // argument, and notifies it only if it implements OnPageChangeListener.
                Fragment fragment = tabFragments.get(viewPager.getCurrentItem());
                if (fragment instanceof OnPageChangeListener) {
                    ((OnPageChangeListener) fragment).onSelectedPage();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // ViewPager does not call onPageSelected for the page shown at start, so after 100 ms the
        // first fragment in the list that implements OnPageChangeListener is notified once. The
        // loop stops at the first match, which is the page at index 0 when that page implements
        // the interface.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Fragment fragment : tabFragments) {
                    if (fragment instanceof OnPageChangeListener) {
                        ((OnPageChangeListener) fragment).onSelectedPage();
                        break;
                    }
                }
            }
        }, 100);
    }
}
