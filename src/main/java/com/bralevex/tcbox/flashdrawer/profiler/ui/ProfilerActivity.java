/*
 * Hosts the profiler screens. It builds every page, pairs each page with a presenter, and
 * registers them all with the page director, with the device list as the first page. All
 * presenters receive the app's use case registry and the same selectedDeviceData instance. That is
 * why the device picked through DeviceListPresenter is the value that RecordsPresenter later reads
 * for StatListPage.
 */
package com.bralevex.tcbox.flashdrawer.profiler.ui;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Bundle;

import com.bralevex.tcbox.flashdrawer.base.FlashDrawerApp;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.BusinessDurationPresenter;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.ErrorRecordPage;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.ErrorRecordPresenter;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.ErrorStatPage;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.ErrorStatPresenter;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.RequestTimePage;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.RequestTimePresenter;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.RequestTimeStatFragment;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

/**
 * 性能统计
 *
 */
public final class ProfilerActivity extends ViewFragmentActivity {

    /**
     * 已选设备
     */
    private MutableLiveData<String> selectedDeviceData = new MutableLiveData<>();

    /* ---------- ViewFragmentActivity 相关方法 ---------- */
    @Override
    protected void onInitData(Context context, Bundle savedInstanceState) {
        
    }

    /**
     * No presenter is stored here. The shown DeviceListPresenter and RecordsPresenter attach
     * themselves to their pages in their constructors, so those pages keep them alive.
     */
    @Override
    protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer director) {
        UseCaseRegistry useCaseHub = FlashDrawerApp.getInstance().getUseCaseHub();

        // 业务响应时间统计页
        RequestTimeStatFragment businessDurationPage = new RequestTimeStatFragment();
        new BusinessDurationPresenter(useCaseHub, businessDurationPage, selectedDeviceData);
        director.addPage(RequestTimeStatFragment.class, businessDurationPage);

        // 业务错误统计
        ErrorStatPage errorStatPage = new ErrorStatPage();
        new ErrorStatPresenter(useCaseHub, errorStatPage, selectedDeviceData);
        director.addPage(ErrorStatPage.class, errorStatPage);

        RequestTimePage requestTimePage = new RequestTimePage();
        new RequestTimePresenter(useCaseHub, requestTimePage, selectedDeviceData);
        director.addPage(RequestTimePage.class, requestTimePage);

        ErrorRecordPage errorRecordPage = new ErrorRecordPage();
        new ErrorRecordPresenter(useCaseHub, errorRecordPage, selectedDeviceData);
        director.addPage(ErrorRecordPage.class, errorRecordPage);

        StatListPage statListPage = new StatListPage();
        // RecordsPresenter takes the MutableLiveData typed as a plain LiveData, so it reads the
        // selected device but cannot set it.
        new RecordsPresenter(useCaseHub, statListPage, selectedDeviceData);
        director.addPage(StatListPage.class, statListPage);

        DeviceListPage deviceListPage = new DeviceListPage();
        new DeviceListPresenter(useCaseHub, deviceListPage, selectedDeviceData);
        // The device list is set as the first page instead of being added. showFirstPage is called
        // only after every page has been registered with the director.
        director.setFirstPage(deviceListPage);

        // 作为启动页
        this.getScene().showFirstPage();
    }
}
