/*
 * Shows three invoice pages (network purchase, distribution, recall) in a tabbed ViewPager, and
 * all three presenters share one ReceiveInvoiceModel. The invoice type selector in the toolbar
 * reports type codes, and the activity writes each new code into the model's BSP info. It then
 * forwards the code only to the page currently selected, if that page implements
 * FpLxChangeListener. Shortly after creation, a delayed task sends the first page its selection
 * event and the current type code.
 */
package com.bralevex.tcbox.flashdrawer.taxation.checkout.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppContext;
import com.bralevex.tcbox.flashdrawer.base.fplx.FpLxChangeListener;
import com.bralevex.tcbox.flashdrawer.base.fplx.FpLxSource;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.InvoiceTypeSelector;
import com.bralevex.tcbox.ui.base.OnPageSelectedListener;

import java.util.ArrayList;

public class ReceiveInvoiceActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private ArrayList<String> tabTitles;
    private InvoiceTypeSelector invoiceTypeSelector;
    private TextView rightTextView;

    private FpLxSource fpLxSource;  // fpLx.change <=== fpLxSource
    /**
     * Starts as NULL_IMPL, so forwarding before a page is wired does nothing. It is set to fg2 in
     * onCreate and replaced on every page change.
     */
    private FpLxChangeListener currentFpLxListener = FpLxChangeListener.NULL_IMPL;  // selectedFragment
    private OnPageSelectedListener selectedPage;  // Listen on viewPage changed

    private ReceiveInvoiceModel invoiceData = new ReceiveInvoiceModelImpl();

    /**
     * Forwards a code only when it differs from the one stored in the model. For example, if the
     * model holds "A" and "A" is reported again, nothing is forwarded. The fplx argument must be
     * non-null because equals is called on it.
     */
    private FpLxChangeListener fpLxChangeListener = new FpLxChangeListener() {
        @Override
        public void onFpLxChanged(String fplx) {
            if(!fplx.equals(invoiceData.getBspInfo().fplxdm)) {
                invoiceData.getBspInfo().fplxdm = fplx;
                currentFpLxListener.onFpLxChanged(fplx);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_invoice);

        // Creates views
        InvoiceRecallFragment fg1 = InvoiceRecallFragment.newInstance();  // 发票收回
        new InvoiceRecallPresenter(AppContext.getInstance().getUseCaseHub(),fg1, invoiceData);

        NetPurchaseFragment fg2 = NetPurchaseFragment.newInstance();  // 网络购票
        new NetPurchasePresenter(AppContext.getInstance().getUseCaseHub(), fg2, invoiceData);

        InvoiceDistributeFragment fg3 = InvoiceDistributeFragment.newInstance(); // 发票分发
        new InvoiceDistributePresenter(AppContext.getInstance().getUseCaseHub(), fg3, invoiceData);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        // Creates Fragments
        fragments = new ArrayList<>();
        fragments.add(fg2);  // 网络购票
        fragments.add(fg3);  // 发票分发
        fragments.add(fg1);  // 发票收回

        // Creates title strings
        tabTitles = new ArrayList<>();
        tabTitles.add("网络购票");
        tabTitles.add("发票分发");
        tabTitles.add("发票收回");

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(2)));

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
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
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int currentItem) {
                // Notifies the new page if it listens for selection. It then routes type changes
                // to that page, or to NULL_IMPL so changes are dropped while a non-listening page
                // is shown.
                Fragment currentFragment = fragments.get(viewPager.getCurrentItem());
                if (currentFragment instanceof OnPageSelectedListener) ((OnPageSelectedListener) currentFragment).onPageSelected();

                if (currentFragment instanceof FpLxChangeListener) {
                    currentFpLxListener = (FpLxChangeListener) currentFragment;
                } else {
                    currentFpLxListener = FpLxChangeListener.NULL_IMPL;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);

        rightTextView = (TextView) findViewById(R.id.id_right);
        invoiceTypeSelector = new InvoiceTypeSelector(this, rightTextView);
        // The selector is also the fpLxSource set below, so the app context and this activity both
        // listen on the same selector.
        invoiceTypeSelector.addListener(AppContext.getInstance());
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invoiceTypeSelector.show(rightTextView);
            }
        });

        // fg2 sits at position 0, the page shown first, so it is wired as the current page
        // directly rather than through a page change event.
        currentFpLxListener = fg2;
        selectedPage = fg2;
        fpLxSource = invoiceTypeSelector;
        fpLxSource.addListener(fpLxChangeListener);

        // Seeds the model with the selector's current code. Reporting that same code later is then
        // treated as no change and is not forwarded.
        invoiceData.getBspInfo().fplxdm = fpLxSource.getFpLxDm();

        // Sends the current code straight to the current page, bypassing the comparison in
        // fpLxChangeListener. That comparison would suppress it, because the model already holds
        // this code. The page that receives it is whichever one is current when the 100 ms delay
        // ends.
        rightTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectedPage.onPageSelected();
                currentFpLxListener.onFpLxChanged(invoiceTypeSelector.getFpLxDm());
            }
        }, 100);
    }

    @Override
    public  void onStart() { super.onStart(); }

    /**
     * Every menu item, including the home-as-up arrow, closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        finish(); return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    BspPasswordDialog bspDialog = null;
    /**
     * On confirm, stores the dialog's bspkl in the shared model's BSP info, where all three pages'
     * presenters can see it. Dismissal changes nothing.
     */
    private BspPasswordDialog.Listener bspDialogListener = new BspPasswordDialog.Listener() {
        @Override
        public void onPositive(BspPasswordDialog dialog) {
            invoiceData.getBspInfo().bspkl = dialog.getBspkl();
        }

        @Override
        public void onDismiss(BspPasswordDialog dialog) {

        }
    };
}
