/*
 * Hosts three invoice query tabs in a ViewPager: by number, by time, and not uploaded. Each
 * fragment is paired with a presenter on the shared use case registry. A popup on the right
 * toolbar button picks the invoice type code. A real change clears the number and time fragments'
 * codes and runs UpdateInvoiceType. Every pick updates the unsent fragment and pushes the popup's
 * type to each FpLxListener page. The activity stays on EventBus from onCreate to onDestroy and
 * routes TypePosition events by the visible tab.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.base.widget.FpLxListener;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.invoice.device.UpdateInvoiceType;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.InvoiceTypePopup;
import com.bralevex.tcbox.flashdrawer.invoice.query.sort.TypePosition;
import com.bralevex.tcbox.flashdrawer.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

/**
 * 发票查询，三种查询方式  1,票号查询;2,时间查询;3,未上传查询;
 */

public class InvoiceQueryActivity extends AppCompatActivity {
    private TextView titleView;
    private TextView rightButton;
    private InvoiceTypePopup fpLxPopup;
    private ArrayList<Fragment> fragments;
    private ArrayList<String> tabTitles;
    private ViewPager viewPager;
    private InvoiceNumberQueryFragment invoiceNumberFragment;
    private InvoiceQueryFragment timeFragment;
    //未上传
    private UnsentInvoiceFragment noSendFragment;
    //当前发票类型
    private String currentFpLx = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_invoice);

        //注册EventBus
        EventBus.getDefault().register(this);
        // Load Elements of View
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        titleView = (TextView) findViewById(R.id.title);
        rightButton = (TextView) findViewById(R.id.id_right);

        // Tab order is fixed by the fragments list: index 0 is the number query, 1 the time query,
        // 2 the unsent list; the getCurrentItem checks below rely on these indexes.
        invoiceNumberFragment = InvoiceNumberQueryFragment.newInstance();
        //初始化Presenter
        UseCaseRegistry registry = BaseAppContext.getInstance().getUseCaseHub();
        // Presenter objects are not stored in fields; each receives the registry and its fragment.
        new InvoiceQueryPresenterImpl(registry, invoiceNumberFragment);

        timeFragment = InvoiceQueryFragment.newInstance();
        //初始化Presenter
        new QueryInvoicePresenter(registry, timeFragment);

        //未上传
        noSendFragment = UnsentInvoiceFragment.newInstance();
        new UnsentInvoicePresenter(registry, noSendFragment);

        fragments = new ArrayList<>();
        fragments.add(invoiceNumberFragment);
        fragments.add(timeFragment);
        fragments.add(noSendFragment);

        tabTitles = new ArrayList<>();
        tabTitles.add(getResources().getString(R.string.invoice_number_query));
        tabTitles.add(getResources().getString(R.string.time_query));
        tabTitles.add(getResources().getString(R.string.no_send_query));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(2)));
        viewPager = (ViewPager) findViewById(R.id.vp);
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


        // There are three pages, so a limit of 3 keeps every page attached and no fragment is torn
        // down when the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager refills the tab strip from the adapter's page titles, replacing the
        // tabs added by hand above; both use the same three strings.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        // Listeners are added in this order: the application context first, then the activity's
        // own handler.
        fpLxPopup = new InvoiceTypePopup(this, rightButton);
        fpLxPopup.addListener(BaseAppContext.getInstance());
        fpLxPopup.addListener(new FpLxListener() {
            @Override
            public void onFpLxChanged(String fplxdm) {
                // Clearing codes and reloading happen only on a real change. currentFpLx starts
                // empty, so the first non-empty code always counts. Picking the same code again
                // skips this block but still updates the unsent fragment and notifies the pages.
                if (!currentFpLx.equals(fplxdm)) {
                    timeFragment.setCode();
                    invoiceNumberFragment.setCode();
                    //重要：相同类型不更新
                    loadFpLxDetails(fplxdm);
                }
                // Recorded after the comparison so the next pick compares against it; the unsent
                // fragment then gets the code with true only when tab index 2 is on screen.
                currentFpLx = fplxdm;
                //通知未上传fragment 更新发票类型
                if (viewPager.getCurrentItem() == 2){
                    //当前为未上传界面
                    noSendFragment.refreshCurrentType(currentFpLx,true);
                }else {
                    noSendFragment.refreshCurrentType(currentFpLx,false);
                }
                // Pages receive getCurrentType(), read from the popup, rather than the fplxdm
                // argument.
                notifyFpLxChanged();
            }
        });

        //重要：发票信息更新
        loadFpLxDetails(TaxDeviceSettings.getInstance().getFpLxDm());

        // The right button opens the type popup anchored to that same view.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fpLxPopup.show(findViewById(R.id.id_right));
            }
        });

        //第一次需要手动通知
        notifyFpLxChanged();
    }

    /**
     * 发票类型改变通知fragment
     */
    private void notifyFpLxChanged() {
        // Pushes the popup's current type to each page that implements FpLxListener; onCreate
        // calls this once at its end, so the pages get the initial type without any popup event.
        for (Fragment fragment : fragments) {
            if (fragment instanceof FpLxListener) {
                //发票类型
                ((FpLxListener) fragment).onFpLxChanged(getCurrentType());
            }
        }
    }

    /**
     * 更新发票信息
     */
    private void loadFpLxDetails(String fplxdm) {
        // Runs UpdateInvoiceType for the given code; onCreate calls it first with the code saved
        // in TaxDeviceSettings. On success the number fragment's code is cleared, but only when
        // that fragment exists and reports itself active; on failure the use case's error text is
        // shown as a toast.
        UseCaseRegistry useCaseHub = BaseAppContext.getInstance().getUseCaseHub();
        useCaseHub.execute(new UpdateInvoiceType.Request(fplxdm),
                new UseCase.UseCaseCallback<UpdateInvoiceType.Response>() {
                    @Override
                    public void onSuccess(UpdateInvoiceType.Response response) {
                        if (invoiceNumberFragment != null && invoiceNumberFragment.isActive()) {
                            //发票类型发生变化，通知发票fragment清理Code
                            invoiceNumberFragment.setCode();
                        }
                    }

                    @Override
                    public void onError(int code, String text) {
                        Toast.makeText(InvoiceQueryActivity.this, text, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy, pairing with the register call in onCreate, so the
        // bus stops delivering events to this activity.
        EventBus.getDefault().unregister(this);
    }

    public String getCurrentType() {
        // The popup holds the selected code; this is the value the pages receive.
        return fpLxPopup.getFpLxDm();
    }

    /**
     * Tab 0 sends the event to the number fragment; every other tab, including the unsent tab,
     * sends it to the time fragment.
     */
    @Subscribe
    public void onEventMainThread(TypePosition typePosition) {
        //根据不同的界面设置不同
        if (viewPager.getCurrentItem() == 0) {
            invoiceNumberFragment.updateItem(typePosition);
        } else {
            timeFragment.updateItem(typePosition);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen; returning false leaves the item unconsumed.
            case android.R.id.home:
                finish();
                return false;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity, pops the platform fragment manager's back stack and returns
        // true, so the default key handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            getFragmentManager().popBackStack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
