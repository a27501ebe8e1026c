/*
 * Hosts the printer setup pages behind a warning dialog: Continue builds the tabs, while Back
 * closes the activity. Each page fragment gets its own PrinterSetupPresenter built from the app's
 * use-case hub. On CT100 models a roll-paper tab comes first, followed by the flat-feed tab. Page
 * selection is forwarded to fragments implementing OnPageSelectedListener, which then query the
 * printer, and a delayed post gives the first page that same call.
 */
package com.bralevex.tcbox.flashdrawer.device.printersetup.ui;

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
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.OnPageSelectedListener;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class PrinterSetupActivity extends ViewFragmentActivity {
    private List<String> tabTitles;
    private List<Fragment> tabFragments;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the layout choice is already in place when the base
        // class's creation runs.
        mRootLayout = R.layout.activity_viewpager_container;
        super.onCreate(savedInstanceState);
        getScene().showFirstPage();
    }

    @Override
    protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer scene) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.title);
        titleView.setText("打印机设置");
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(0);
        actionBar.setTitle(null);

        // Tabs are not built here; only the warning dialog's continue button calls setupTabs, and
        // its back button finishes the activity.
        cancelLoadingDialog();
    }

    private void cancelLoadingDialog() {
        SimpleDialog dialog = new SimpleDialog(this, false, false);
        dialog.setTitle("设置警告")
                .setContent(getString(R.string.printer_setup_warning))
                .setButtonLeft("返回")
                .setButtonRight("继续")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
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
        FlatPrinterSetupFragment flatSetupFragment = FlatPrinterSetupFragment.newInstance();
        flatSetupFragment.setSceneDirector(getScene());
        // Only the constructor call links presenter and fragment; no reference is kept here.
        new PrinterSetupPresenter(BaseAppContext.getInstance().getUseCaseHub(), flatSetupFragment);

        PrinterSetupFragment rollSetupFragment = PrinterSetupFragment.newInstance();
        rollSetupFragment.setSceneDirector(getScene());
        new PrinterSetupPresenter(BaseAppContext.getInstance().getUseCaseHub(), rollSetupFragment);

        List<String> tabTitles = new ArrayList<>();
        List<Fragment> tabFragments = new ArrayList<>();

        // Models whose name starts with CT100 get the roll tab, added before the flat one so it
        // becomes page 0.
        boolean isNewModel = BaseAppContext.getInstance().getDeviceInfo().model.startsWith("CT100");
        if (isNewModel) {
            tabTitles.add("卷式");
            tabFragments.add(rollSetupFragment);
        }
        tabTitles.add("平推");
        tabFragments.add(flatSetupFragment);

        this.tabTitles = tabTitles;
        this.tabFragments = tabFragments;

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        for (int i = 0; i < tabFragments.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(i)));
        }
        // With a single page the tab strip is hidden, leaving just the flat page.
        tabLayout.setVisibility(tabFragments.size() > 1 ? View.VISIBLE : View.GONE);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // A limit equal to the page count keeps every page's fragment alive offscreen, so
        // switching tabs does not destroy their views.
        viewPager.setOffscreenPageLimit(tabFragments.size());

        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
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
            public void onPageSelected(int position) {
                // Forwards the selection, so the newly shown page queries its printer.
                Fragment fragment = tabFragments.get(viewPager.getCurrentItem());
                if (fragment instanceof OnPageSelectedListener) {
                    ((OnPageSelectedListener) fragment).onPageSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // The listener gets no selection event for the initial page, so after 200 ms the first
        // fragment in list order that is already added gets onPageSelected. The break limits this
        // to one page, e.g. the roll page on CT100 models.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Fragment fragment : tabFragments) {
                    if (fragment.isAdded() && fragment instanceof OnPageSelectedListener) {
                        ((OnPageSelectedListener) fragment).onPageSelected();
                        break;
                    }
                }
            }
        }, 200);
    }

    @Override
    protected void onInitData(Context context, Bundle savedInstanceState) {
    }
}
