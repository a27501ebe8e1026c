/*
 * Hosts three invoice-cancellation pages in a tabbed ViewPager and keeps each page told which
 * invoice type is picked in the toolbar popup. onCreate builds the fragments, wires a presenter to
 * each and fills the pager. Page 0 is the verify-failed query page, page 1 the issued-invoice
 * query page and page 2 the blank-cancellation page. When the popup's type changes, every page
 * gets the new type, and a real change also reloads the blank page and clears the issued page.
 * While alive, the activity subscribes to EventBus and forwards TypePosition events to the issued
 * page.
 */
package com.bralevex.tcbox.flashdrawer.invoice.invalid.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.widget.FpLxListener;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.InvoiceTypePopup;
import com.bralevex.tcbox.flashdrawer.invoice.query.sort.TypePosition;
import com.bralevex.tcbox.flashdrawer.invoice.query.ui.InvoiceQueryFragment;
import com.bralevex.tcbox.flashdrawer.invoice.query.ui.QueryInvoicePresenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 作废发票页面
 */
public class InvalidInvoiceActivity extends AppCompatActivity {

    private InvoiceTypePopup fpTypeSelector;

    private InvalidInvoiceFragment invalidInvoiceFragment;
    private InvoiceQueryFragment validInvoiceFragment;
    private InvoiceQueryFragment verifyFailedFragment;

    private TextView typeText;


    private ArrayList<String> tabTitles;
    private ArrayList<Fragment> fragments;

    private ViewPager viewPager;
    /**
     * Type for which the blank page last loaded; updated both by the popup listener and by
     * onPageSelected. It starts empty, so a first visit to page 2 with a type selected triggers a
     * query.
     */
    private String lastType = "";

    public String getCurrentType() {
        return fpTypeSelector.getFpLxDm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        this.setContentView(R.layout.activity_null_invoice_invalid);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(null);

        setSupportActionBar(toolbar);
        //显示返回按钮
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setElevation(0);

        invalidInvoiceFragment = InvalidInvoiceFragment.newInstance();

        // The presenter constructor calls setPresenter on the fragment, so no reference to the
        // presenter is kept here.
        new InvalidInvoicePresenter(BaseAppContext.getInstance().getUseCaseHub(),
                invalidInvoiceFragment);

        validInvoiceFragment = InvoiceQueryFragment.newInvoiceValid();
        new QueryInvoicePresenter(BaseAppContext.getInstance().getUseCaseHub(),
                validInvoiceFragment);

        verifyFailedFragment = InvoiceQueryFragment.newVerifyFailedPage();
        new QueryInvoicePresenter(BaseAppContext.getInstance().getUseCaseHub(),
                verifyFailedFragment);

        // This order fixes the page positions: tabTitles must follow it, and onPageSelected relies
        // on the blank page being index 2.
        fragments = new ArrayList<>();
        fragments.add(verifyFailedFragment);
        fragments.add(validInvoiceFragment);
        fragments.add(invalidInvoiceFragment);

        tabTitles = new ArrayList<>();
        tabTitles.add("未验签作废");
        tabTitles.add("已开作废");
        tabTitles.add("空白作废");

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));

        viewPager = (ViewPager) findViewById(R.id.vp);
        // A limit equal to the page count keeps all three fragments and their views alive. The
        // type listener relies on this, since queryItem touches the blank page's views even when
        // that page is not shown.
        viewPager.setOffscreenPageLimit(fragments.size());

        //实例化adapter
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        };
        //给viewPager设置适配器
        viewPager.setAdapter(pagerAdapter);
        //将tablayout和viewPager关联起来
        tabLayout.setupWithViewPager(viewPager);
        // Both this call and setupWithViewPager rebuild the tabs from the adapter's titles, so the
        // tabs end up as the three pager pages.
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        typeText = (TextView) this.findViewById(R.id.id_right);
        Set<String> ignoreDomainTypes = new HashSet<>();
        ignoreDomainTypes.add(AppConfig.FP_DIAN_ZI_PIAO);
        // The set holding FP_DIAN_ZI_PIAO is passed to the popup as its ignore set, and the
        // application context is registered as a type listener.
        fpTypeSelector = new InvoiceTypePopup(this, typeText, ignoreDomainTypes);
        fpTypeSelector.addListener(BaseAppContext.getInstance());

        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fpTypeSelector.show(findViewById(R.id.id_right));
            }
        });

        fpTypeSelector.addListener(new FpLxListener() {
            @Override
            public void onFpLxChanged(String domainType) {
                // Fragments get the new type first, so queryItem below reads the updated
                // currentType. The reload and clear run only when the type differs from lastType,
                // so re-picking the same type does nothing more.
                notifyFpTypeChanged();
                if (!lastType.equals(domainType)) {
                    invalidInvoiceFragment.queryItem();
                    validInvoiceFragment.clear();
                }
                lastType = domainType;
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                notifyPageSelected(position);

                //空白作废需要手工刷新订购信息
                if (position == 2 && invalidInvoiceFragment != null) {
                    // Re-queries only if the type changed since the blank page last loaded;
                    // otherwise reselecting the tab keeps its data.
                    if (!TextUtils.equals(lastType, getCurrentType())) {
                        invalidInvoiceFragment.queryItem();
                        lastType = getCurrentType();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Pushes the popup's initial type to all pages; lastType is left unchanged here.
        notifyFpTypeChanged();
    }

    private void notifyPageSelected(int position) {
        // Each page must implement FpLxListener; a fragment that does not would throw
        // ClassCastException here and in notifyFpTypeChanged.
        FpLxListener fpLxListener = (FpLxListener) fragments.get(position);
        fpLxListener.onFpLxChanged(getCurrentType());
    }

    private void notifyFpTypeChanged() {
        for (Fragment fragment : fragments) {
            FpLxListener lxListener = (FpLxListener) fragment;
            lxListener.onFpLxChanged(getCurrentType());
        }
    }

    /**
     * With no threadMode given, EventBus delivers on the posting thread whatever the method is
     * called. The subscription lasts from register in onCreate to unregister in onDestroy.
     */
    @Subscribe
    public void onEventMainThread(TypePosition location) {
        validInvoiceFragment.updateItem(location);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Any other item is also reported as handled.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
