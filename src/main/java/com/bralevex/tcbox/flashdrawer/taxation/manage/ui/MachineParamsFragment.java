/*
 * Hosts the device parameter screen. It inflates a toolbar, a tab strip and a pager, fills the
 * pager with parameter pages and creates a presenter for each page. A drop-down menu offers the
 * setup wizard, clearing parameters and clock calibration. The launching activity's intent picks
 * the layout: an INVO_SETTING_TYPE extra of 300 gives a single device page with hidden tabs, and
 * anything else gives the three-page layout. Clear and calibrate go through the ClearParamContract
 * presenter passed to setPresenter, and their results come back through showMessage and
 * clearParamSuccess. setmConfigData must run before the view is created, because the three-page
 * layout hands that store to its presenters.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.device.setupwizard.ui.SetupWizardActivity;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.ui.base.OnPageSelectedListener;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.ArrayList;

/**
 * 设备参数页面(包含多个参数子页面)
 */
public class MachineParamsFragment extends ViewFragment implements ClearParamContract.View2 {

    private View fragmentView;
    private ViewPager viewPager;
    /**
     * Titles indexed in step with fragments; getPageTitle and getItem read both lists by the same
     * position.
     */
    private ArrayList<String> tabTitles;
    /**
     * Pages for the pager, shared by the adapter and the page-change listener. It lives as long as
     * this fragment instance, not its view, which is why setupTabs fills it only while it is
     * empty.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Store handed to the three-page layout's presenters; it stays null unless setmConfigData ran
     * first.
     */
    private TaxDeviceStore configData;
    /**
     * Drop-down opened from the toolbar's right-hand view; its item indexes 0 to 2 map to the
     * wizard, clear and calibrate actions.
     */
    private MenuPopupWindow moreMenu;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setmConfigData(TaxDeviceStore configData){
         this.configData=configData;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        moreMenu = new MenuPopupWindow(getContext());
        fragmentView = inflater.inflate(R.layout.activity_machine_params, container, false);
        ((TextView) fragmentView.findViewById(R.id.title)).setText(getString(R.string.device_parameter));
        final TaxDeviceParamsFragment deviceFragment = TaxDeviceParamsFragment.newInstance();
        Bundle extras;
        // Arguments for the device page come from the hosting activity's intent. With no intent or
        // no extras, the three-page layout is used and the device page gets no arguments.
        Intent intent = getActivity().getIntent();
        if(intent!=null){
            extras = intent.getExtras();
            if(extras!=null){
               // A missing extra reads as 0, which takes the three-page branch.
               int invoType = extras.getInt("INVO_SETTING_TYPE");
               Bundle args = new Bundle();
               if(invoType == 300){
                   args.putInt("INVO_SETTING_TYPE",300);
                   deviceFragment.setArguments(args);
                   setupDeviceTabs(deviceFragment);
               }else{
                   // The key is passed on as -1 when absent, so in this branch the device page
                   // always receives an INVO_SETTING_KEY argument.
                   int lockPasswordKey = extras.getInt("INVO_SETTING_KEY", -1);
                   args.putInt("INVO_SETTING_KEY", lockPasswordKey);
                   deviceFragment.setArguments(args);
                   setupTabs(deviceFragment);
               }
            }else{
                setupTabs(deviceFragment);
            }
        }else{
            setupTabs(deviceFragment);
        }

        moreMenu.setOnitemclickListener(new MenuPopupWindow.MenuItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Index 3 and any other value do nothing.
                switch (index) {
                    case 0:
                        startSetupWizard();
                        break;
                    case 1:
                        confirmClearParams();
                        break;
                    case 2:
                        confirmCalibrate();
                        break;
                    case 3:
                        break;
                }
            }
        });
        return fragmentView;
    }

    /**
     * Builds the three-page layout. It wires the toolbar and menu button, pairs each page with its
     * presenter over the shared use-case hub and configData, then binds the pager to the tab
     * strip. The adapter reads titles and pages by position, so tabTitles and fragments must keep
     * the same order: device, server, enterprise.
     */
    private void setupTabs(TaxDeviceParamsFragment deviceFragment) {
        Toolbar toolbar = (Toolbar) fragmentView.findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        setToolbar(toolbar, R.id.toolbar, true);
        fragmentView.findViewById(R.id.id_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(fragmentView.findViewById(R.id.id_right));
            }
        });

        tabTitles = new ArrayList<String>();
        if (tabTitles.size() == 0) {
            tabTitles.add("税控盘参数");
            tabTitles.add("服务器参数");
            tabTitles.add("企业基本信息");
        }
        UseCaseRegistry hub = BaseAppContext.getInstance().getUseCaseHub();
        // Presenters are created against their fragments and are not held by this class.
        new DeviceParamsPresenterImpl(hub, deviceFragment, configData);
        EnterpriseInfoFragment enterpriseInfoFragment = EnterpriseInfoFragment.newInstance();
        new EnterpriseInfoPresenter(hub, enterpriseInfoFragment, configData);
        final ServerParamsFragment serverParamsFragment = ServerParamsFragment.newInstance();
        new ServerParamsPresenterImpl(hub, serverParamsFragment, configData);
        // The guard keeps a recreated view from appending a second set of pages to the retained
        // list.
        if (fragments.size() == 0) {
            fragments.add(deviceFragment);
            fragments.add(serverParamsFragment);
            fragments.add(enterpriseInfoFragment);
        }

        TabLayout tabLayout = (TabLayout) fragmentView.findViewById(R.id.tabLayout);

        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));

        viewPager = (ViewPager) fragmentView.findViewById(R.id.vp);
        // A limit of 3 keeps all three pages alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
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
                return tabTitles.get(position);//重写这个方法，设置TabLayout的标题
            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reads the pager's current item rather than the position argument. A page that
                // implements OnPageSelectedListener is told only when it is attached, so a page
                // not yet added is skipped.
                Fragment item = fragments.get(viewPager.getCurrentItem());
                if (item instanceof OnPageSelectedListener && item.isAdded()) {
                    ((OnPageSelectedListener) item).onPageSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(adapter);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, giving one tab per
        // page.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);
    }

    /**
     * Builds the single-page layout used for INVO_SETTING_TYPE 300. Only the device page is added,
     * and its presenter gets a new TaxDeviceStoreImpl instead of configData. The tab strip is
     * hidden, and no click listener is attached to the menu button here.
     */
    private void setupDeviceTabs(TaxDeviceParamsFragment deviceFragment) {
        Toolbar toolbar = (Toolbar) fragmentView.findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        setToolbar(toolbar, R.id.toolbar, true);
        UseCaseRegistry hub = BaseAppContext.getInstance().getUseCaseHub();
        new DeviceParamsPresenterImpl(hub, deviceFragment, new TaxDeviceStoreImpl());
        tabTitles = new ArrayList<String>();
        if (tabTitles.size() == 0) {
            tabTitles.add("设备参数");
            tabTitles.add("纳税人信息");
        }
        fragments.add(deviceFragment);
        TabLayout tabLayout = (TabLayout) fragmentView.findViewById(R.id.tabLayout);
        tabLayout.setVisibility(View.GONE);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));

        ViewPager viewPager = (ViewPager) fragmentView.findViewById(R.id.vp);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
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
                return tabTitles.get(position);//重写这个方法，设置TabLayout的标题
            }
        };
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);
    }

    private void showPopup(View view) {
        moreMenu.showAsDropDown(view);
    }

    /**
     * Launches the setup wizard as a new activity from this fragment's context.
     */
    private void startSetupWizard() {
        Intent intent = new Intent(getContext(), SetupWizardActivity.class);
        getContext().startActivity(intent);
    }

    /**
     * Asks before clearing. Only the right button opens a waiting dialog and calls
     * mPresenter.clearParam, whose outcome arrives in clearParamSuccess or showMessage; mPresenter
     * must already be set by then.
     */
    private void confirmClearParams() {
        SimpleDialog dialog = new SimpleDialog(getContext(), false, false);
        dialog.setTitle("警告")
                .setContent("该操作会将当前设备的税控盘配置信息清除,确定要执行该操作吗?")
                .setButtonLeft("取消")
                .setButtonRight("确定")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        showWaitingDialog("正在清除数据,请稍后...");
                        mPresenter.clearParam();
                    }
                }).show();
    }


    /**
     * Asks before calibrating. Only the right button opens a waiting dialog and calls
     * mPresenter.checkDate; showMessage is what closes that dialog again.
     */
    private void confirmCalibrate() {
        SimpleDialog dialog = new SimpleDialog(getContext(), false, false);
        dialog.setTitle("提示")
                .setContent("确定要校准税控盘的当前时钟信息吗?")
                .setButtonLeft("取消")
                .setButtonRight("确定")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        showWaitingDialog("正在校准,请稍后...");
                        mPresenter.checkDate();
                    }
                }).show();
    }

    @Override
    public boolean isActive() {
        return false;
    }


    /**
     * Set through setPresenter and null until then.
     */
    private ClearParamContract.Presenter mPresenter;

    @Override
    public void setPresenter(ClearParamContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Closes the waiting dialog opened by a confirm action before showing the text.
     */
    @Override
    public void showMessage(String message) {
        hideWaitingDialog();
        showShortToast(message);
    }

    /**
     * Finishes the hosting activity right after the toast, so the screen closes once the
     * parameters are cleared.
     */
    @Override
    public void clearParamSuccess(String message) {
        showShortToast(message);
        getActivity().finish();
    }
}
