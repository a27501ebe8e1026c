/*
 * Home page fragment that shows a three-column grid of feature shortcuts, plus header and footer
 * items for network and device status, and connects to the tax device each time it starts. onStart
 * posts a short delayed task that shows "connecting", calls connectDevice and then refreshStatus.
 * Connect results go to updateConnectStatus, which updates the adapter and calls refreshStatus
 * again. refreshStatus runs queryCurrentTaxInfo once for a configured device, which can lead on to
 * getSqmInfo, or to loadDeviceParams, loadTaxDiskParams, checkEnterpriseInfo and
 * updateInvoiceTypes. A wifi receiver is registered in onStart and unregistered in onStop, and the
 * feature entry points are blocked by isBusy while a connection is in progress.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.page;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.google.zxing.activity.CaptureActivity;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.FlashDrawerApp;
import com.bralevex.tcbox.flashdrawer.base.UseCase.UseCaseCallback;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.ConnectDeviceUseCase;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.HostReachable;
import com.bralevex.tcbox.flashdrawer.device.printer.ui.ConfigDeviceActivity;
import com.bralevex.tcbox.flashdrawer.device.setupwizard.ui.SetupWizardActivity;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.GoodsManagerActivity;
import com.bralevex.tcbox.flashdrawer.invoice.ParseInvoiceTitle;
import com.bralevex.tcbox.flashdrawer.invoice.device.UpdateInvoiceType;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.FillOutActivity;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui.InvoiceGoRedActivity;
import com.bralevex.tcbox.flashdrawer.invoice.invalid.ui.InvalidInvoiceActivity;
import com.bralevex.tcbox.flashdrawer.invoice.query.ui.InvoiceQueryActivity;
import com.bralevex.tcbox.flashdrawer.mainpage.MainItem;
import com.bralevex.tcbox.flashdrawer.mainpage.adapter.MainPresenter;
import com.bralevex.tcbox.flashdrawer.mainpage.main.DeviceBinder;
import com.bralevex.tcbox.flashdrawer.mainpage.main.DeviceItem;
import com.bralevex.tcbox.flashdrawer.mainpage.main.MainBinder;
import com.bralevex.tcbox.flashdrawer.mainpage.main.NetBinder;
import com.bralevex.tcbox.flashdrawer.mainpage.main.NetItem;
import com.bralevex.tcbox.flashdrawer.mainpage.main.NoDeviceBinder;
import com.bralevex.tcbox.flashdrawer.mainpage.main.NoDeviceItem;
import com.bralevex.tcbox.flashdrawer.taxation.apply.ui.InvoicePurchaseActivity;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.EnterpriseInfoSaveUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.LoadTaxDiskParams;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SaveTaxParams;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SkSbBhQueryUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SqInfoQueryUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.SqmSettingActivity;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.TaxManagerActivity;
import com.bralevex.tcbox.flashdrawer.taxation.statictics.ui.InvoiceStatisticsActivity;
import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.invoice.model.title.InvoiceTitle;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.taxdevice.model.SqInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.base.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class MainPageII extends ViewFragment {

    private final static String TAG = "MainPageII";

    /**
     * Created by ButterKnife in onCreateView and released in onDestroyView, so the bound views are
     * only valid between those two calls.
     */
    Unbinder unbinder;
    @BindView(R.id.scan)
    LinearLayout scan;
    @BindView(R.id.make_invoice)
    LinearLayout makeInvoice;

    /**
     * Shared executor from the application; every asynchronous step on this page goes through
     * execute with a callback that reports success or an error code and message.
     */
    private UseCaseRegistry useCaseExecutor;

    /**
     * Last value passed to updateDeviceInfo, even one with an empty id; the device item click
     * serializes it to JSON for the config screen.
     */
    private DeviceInfo deviceInfo;
    /**
     * Written only by the wifi receiver and read by refreshStatus to choose status 0 or 1 for an
     * unconfigured device; it stays false until the first wifi broadcast arrives.
     */
    private boolean networkConnected = false;

    // 网络状态：0 网络正常但设备未配置，1 网络断开，2 在线
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the wifi state-change action, reading the NetworkInfo extra that the
            // platform attaches to that broadcast.
            String action = intent.getAction();
            if (action.equals("android.net.wifi.STATE_CHANGE")) {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
                TaxDeviceSettings settings = TaxDeviceSettings.getInstance();
                DeviceInfo deviceInfo = settings.getDeviceInfo();
                // state：wifi连接状态发生改变
                if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    // 已连接
                    mainAdapter.setNetworkStatus(2);
                    networkConnected = true;
                } else {
                    mainAdapter.setNetworkStatus(1);
                    networkConnected = false;
                }
                // A configured remote device overrides the value just set and is shown as online
                // whatever the wifi state, and refreshStatus is skipped for it.
                if (deviceInfo.isConfigured() && deviceInfo.isRemoteDevice()) {
                    mainAdapter.setNetworkStatus(2);
                    return;
                }
                refreshStatus();
            }
        }
    };
    /**
     * Adapter built in initMainList; it holds the shortcut list and receives the network status
     * codes and the device info shown on the page.
     */
    private MainPresenter mainAdapter;
    /**
     * Set to true the first time refreshStatus sees a configured device and never reset here, so
     * queryCurrentTaxInfo runs at most once per fragment instance.
     */
    private boolean taxInfoQueried;

    /**
     * True only while ConnectDeviceUseCase is running; together with taxHost.isConnecting() it
     * drives isBusy and stops a second connect from starting.
     */
    private boolean connecting = false;
    private TaxDevice taxHost;

    public static MainPageII newInstance() {
        return new MainPageII();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both shared objects are fetched before any view exists, because the click listeners and
        // lifecycle callbacks use them from then on.
        taxHost = FlashDrawerApp.getInstance().getTaxHost();
        useCaseExecutor = FlashDrawerApp.getInstance().getUseCaseHub();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_main_ii, container, false);
        unbinder = ButterKnife.bind(this, view);
        initMainList(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Builds the six feature shortcuts, each pairing a label and icon with the activity it opens,
     * and sets up click handling for every item type the adapter shows.
     */
    protected void initMainList(View view) {
        RecyclerView mainList = (RecyclerView) view.findViewById(R.id.recyclerView);

        List<MainItem> items = new ArrayList<>();
        items.add(new MainItem("发票查询", R.drawable.new_ic_red_query, InvoiceQueryActivity.class));
        items.add(new MainItem("我的商品", R.drawable.ic_new_icon_red_goods, GoodsManagerActivity.class));
        items.add(new MainItem("发票作废", R.drawable.new_ic_red_zuofei, InvalidInvoiceActivity.class));
        items.add(new MainItem("负数发票", R.drawable.new_ic_red_fushu, InvoiceGoRedActivity.class));
        items.add(new MainItem("发票领购", R.drawable.new_ic_red_linggou, InvoicePurchaseActivity.class));
        items.add(new MainItem("发票统计", R.drawable.new_ic_red_tongji, InvoiceStatisticsActivity.class));
        mainAdapter = new MainPresenter(getContext());
        mainAdapter.setMainList(items);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        mainList.setAdapter(mainAdapter);
        mainList.addItemDecoration(mainAdapter.getItemDecorationManager());
        mainList.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 页头和页尾占满一行，其余每项占一列
                if (position > mainAdapter.getAllItemCount() - mainAdapter.getFooterCount() - 1 ||
                        position < mainAdapter.getHeaderCount()) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        mainAdapter.setMainListOnClickListener(new MainBinder.OnItemClickListener() {
            @Override
            public void onClick(View v, MainItem item) {
                // Shortcuts are refused while a connection is in progress, using the same toast as
                // the scan and make-invoice buttons.
                if (isBusy()) {
                    showShortToast("正在连接设备加载数据，此功能无法使用，请稍后");
                    return;
                }
                Intent intent = new Intent(getContext(), item.getClazz());
                startActivity(intent);
            }
        });
        mainAdapter.setNetOnClickListener(new NetBinder.OnNetItemClickListener() {
            @Override
            public void onClick(View v, NetItem item) {
                // Compares the item's status text with entry 1 of the adapter's status array. On a
                // match the user goes to system wifi settings with a toast asking them to return,
                // and otherwise to device configuration.
                if (item.getStatus().equals(mainAdapter.status[1])) {
                    // 断网 跳转设置界面
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                    ViewUtils.showLongToast("连上后请返回"+getResources().getString(R.string.app_name));
                } else {
                    // 跳转到配置界面
                    Intent intent = new Intent(getActivity(), ConfigDeviceActivity.class);
                    startActivity(intent);
                }

            }
        });
        mainAdapter.setDeviceOnClickListener(new DeviceBinder.DeviceClickListener() {
            @Override
            public void onClick(View v, DeviceItem item) {
                Intent intent = new Intent(getActivity(), ConfigDeviceActivity.class);

                // The current device info is passed as JSON only while the host reports connected;
                // otherwise the config screen opens with no extra.
                if (taxHost.isConnected()) {
                    intent.putExtra("kDeviceInfo", JSON.toJSONString(deviceInfo));
                }

                startActivity(intent);
            }
        });

        mainAdapter.setDeviceNoOnClickListener(new NoDeviceBinder.OnNoDeviceClickListener() {
            @Override
            public void onClick(View v, NoDeviceItem item) {
                Intent intent = new Intent(getActivity(), ConfigDeviceActivity.class);
                startActivity(intent);
            }
        });
    }

    @OnClick({R.id.scan, R.id.make_invoice})
    public void onCilck(View v){
        switch (v.getId()) {
            case R.id.make_invoice:
                // A null title opens an empty invoice form; the scan path passes a parsed title
                // instead.
                openFillOut(null);
                break;
            case R.id.scan:
                startScan();
                break;
        }
    }

    private void startScan() {
        if (isBusy()) {
            showShortToast("正在连接设备加载数据，此功能无法使用，请稍后");
            return;
        }
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("tip", "支持的抬头二维码：云票宝、支付宝、微信、国税总局");
        intent.putExtras(bundle);
        // The request code must match the one checked in onActivityResult, or the scan result is
        // ignored.
        startActivityForResult(intent, 20818);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs 100 ms after start. refreshStatus is called right after connectDevice starts its
        // asynchronous work, so for a configured device the one-time tax query can begin before
        // the connection result arrives. The later refreshStatus from updateConnectStatus then
        // returns early, because taxInfoQueried is already set.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                TaxDeviceSettings settings = TaxDeviceSettings.getInstance();
                DeviceInfo deviceInfo = settings.getDeviceInfo();
                updateDeviceInfo(deviceInfo, "正在连接...");
                connectDevice();
                refreshStatus();
            }
        }, 100);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        // Each registration here is paired with the unregister in onStop; an unregister without a
        // matching register throws.
        getActivity().registerReceiver(networkReceiver, filter);

    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(networkReceiver);
    }

    /**
     * A configured device triggers the one-time tax query. An unconfigured one shows status 0 if
     * wifi was last reported connected and 1 otherwise, and hides the device item.
     */
    private void refreshStatus() {
        // 刷新状态
        TaxDeviceSettings settings = TaxDeviceSettings.getInstance();
        DeviceInfo deviceInfo = settings.getDeviceInfo();
        if (deviceInfo.isConfigured()) {
            // 已配置
            if (taxInfoQueried) return;
            taxInfoQueried = true;
            queryCurrentTaxInfo();
        } else {
            // 未配置
            if (networkConnected) {
                // 未配置情况下，设网络显示为准备好
                mainAdapter.setNetworkStatus(0);
            } else {
                mainAdapter.setNetworkStatus(1);
            }
            mainAdapter.setIsShowDevice(false);
        }
    }

    public void updateDeviceInfo(final DeviceInfo deviceInfo,
                                 String status) {
        this.deviceInfo = deviceInfo;
        // The field is stored before this check, so an empty id still replaces this.deviceInfo but
        // leaves the adapter's device display unchanged.
        if (deviceInfo.id.isEmpty()) {
            return;
        }
        mainAdapter.setDeviceInfo(deviceInfo, status);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the scan request with data is handled; cancelling the
        // scanner does nothing.
        if (resultCode == Activity.RESULT_OK &&
                requestCode == 20818
                && data != null) {
            byte[] arr = data.getByteArrayExtra("result");

            // A missing or zero-length payload is dropped silently, without showing the waiting
            // dialog.
            if (arr == null || arr.length == 0) {
                return;
            }
            //二维码信息
            Logger.i("TEST", "result:" + new String(arr));
            // The dialog opens before parsing starts, and both callbacks of parserTitle close it.
            showWaitingDialogWithDelay("已扫描,正在处理");
            parserTitle(arr);
        }
    }

    public void parserTitle(final byte[] arr) {
        // Parses the raw scanned bytes into an invoice title asynchronously. On success the
        // fill-out form opens with that title; any error shows an unsupported-code toast.
        useCaseExecutor.execute(new ParseInvoiceTitle.Request(arr), new UseCaseCallback<ParseInvoiceTitle.Response>() {
            @Override
            public void onSuccess(ParseInvoiceTitle.Response response) {
                hideWaitingDialog();
                openFillOut(response.title);
            }

            @Override
            public void onError(int code, String msg) {
                hideWaitingDialog();
                showShortToast("暂不支持此二维码的数据");
            }
        });
    }

    private void openFillOut(final InvoiceTitle invoiceTitle) {
        // Uses the same busy check as the shortcuts, so a scan that finishes during a connection
        // still does not open the form.
        if (isBusy()){
            showShortToast("正在连接设备加载数据，此功能无法使用，请稍后");
            return;
        }
        Intent intent = new Intent(getActivity(), FillOutActivity.class);
        // The title is added under "purchaserTitle" only when present, so the button path sends no
        // such extra.
        if (invoiceTitle != null) {
            intent.putExtra("purchaserTitle", invoiceTitle);
        }
        startActivity(intent);
    }

    private boolean isBusy(){
        // Busy means either this page's own connect flag or the shared host's connecting state is
        // set.
        return connecting || taxHost.isConnecting();
    }

    /**
     * Shown when the queried device number is empty or loading device parameters fails; the right
     * button opens the setup wizard.
     */
    private void showSetupDialog() {
        new SimpleDialog(getActivity(), false, false)
                .setTitle("参数设置")
                .setContent("设备参数信息未设置，此功能无法使用，现在去设置？")
                .setButtonLeft("取消")
                .setButtonRight("设置")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(getContext(), SetupWizardActivity.class);
                        startActivity(intent);
                    }
                })
                .show();
    }

    public void connectDevice() {
        // Returns early if a connection is already underway; the same condition is used by isBusy.
        if (connecting || taxHost.isConnecting()) {
            return;
        }

        DeviceInfo deviceInfo = FlashDrawerApp.getInstance().getDeviceInfo();

        // Invalid or unconfigured device info ends the call without updating any status, leaving
        // whatever the page showed before.
        if (!deviceInfo.isValid()) {
            return;
        }

        if (!deviceInfo.isConfigured()) {
            // 未配置参数
            return;
        }

        // For an already connected LAN device nothing is reconnected; a reachability check on its
        // host decides between online and offline.
        if (taxHost.isConnected() && deviceInfo.isLanDevice()) {
            if (!isActive()) return;
            // 已连接时，以ping返回为准
            useCaseExecutor.execute(new HostReachable.ReachabilityRequest(deviceInfo.host), new UseCaseCallback<HostReachable.ReachabilityResponse>() {
                @Override
                public void onSuccess(HostReachable.ReachabilityResponse response) {
                    // Callbacks can arrive after the fragment has stopped being active, so each
                    // one checks isActive before touching views.
                    if (!isActive()) return;
                    updateConnectStatus(true);
                }

                @Override
                public void onError(int code, String msg) {
                    if (!isActive()) return;
                    updateConnectStatus(false);
                }
            });

            return;
        }

        updateDeviceInfo(deviceInfo, "正在连接...");
        // Set before execute and cleared first in both callbacks, before the isActive check, so
        // the flag resets even when the page is gone.
        connecting = true;
        useCaseExecutor.execute(new ConnectDeviceUseCase.ConnectRequest(deviceInfo), new UseCaseCallback<ConnectDeviceUseCase.ConnectResponse>() {
            @Override
            public void onSuccess(ConnectDeviceUseCase.ConnectResponse response) {
                connecting = false;
                if (!isActive()) return;
                // Runs before the status update. Its return value is ignored, and when it starts a
                // load the waiting dialog it opens is closed by that load's own chain.
                checkEnterpriseInfo();

                updateConnectStatus(true);
            }

            @Override
            public void onError(int code, String msg) {
                connecting = false;
                if (!isActive()) return;
                showLongToast(msg);
                updateConnectStatus(false);
            }
        });
    }

    /**
     * Returns true only when it starts loading enterprise info. That requires the stored info to
     * be invalid, the disk's nsrSbh to be non-empty, and that value to differ from the stored
     * nsrsbh; in every other case it returns false with no side effect.
     */
    private boolean checkEnterpriseInfo() {
        EnterpriseInfo settings = TaxDeviceSettings.getInstance().getEnterpriseInfo();
        TaxDiskInfo taxDiskInfo = taxHost.getTaxDiskInfo();

        if (settings.isValid() || TextUtils.isEmpty(taxDiskInfo.nsrSbh)) {
            return false;
        }

        if (settings.nsrsbh.equals(taxDiskInfo.nsrSbh)) {
            return false;
        }

        // 加载企业基本信息
        showWaitingDialog("正在加载企业基本信息...");
        // On success the waiting dialog stays open and is closed by updateInvoiceTypes. On error
        // it is closed here, and only the one specific code also opens the enterprise settings
        // prompt.
        useCaseExecutor.execute(new EnterpriseInfoSaveUseCase.EnterpriseInfoSaveRequest(), new UseCaseCallback<EnterpriseInfoSaveUseCase.EnterpriseInfoSaveResult>() {
            @Override
            public void onSuccess(EnterpriseInfoSaveUseCase.EnterpriseInfoSaveResult result) {
                // 更新发票类型
                updateInvoiceTypes();
            }

            @Override
            public void onError(int code, String msg) {
                hideWaitingDialog();
                if (code == 61448) {
                    showEnterpriseDialog();
                }
            }
        });
        return true;
    }

    /**
     * Reuses the waiting dialog with new text and closes it in both callbacks.
     */
    private void updateInvoiceTypes() {
        showWaitingDialog("正在更新发票类型信息...");

        useCaseExecutor.execute(new UpdateInvoiceType.Request(TaxDeviceSettings.getInstance().getFpLxDm()),
                new UseCaseCallback<UpdateInvoiceType.Response>() {
                    @Override
                    public void onSuccess(UpdateInvoiceType.Response response) {
                        hideWaitingDialog();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        hideWaitingDialog();
                        // The code is shown in hexadecimal after the message; for example, code
                        // 255 with message "failed" shows "failed (FF)".
                        ViewUtils.showLongToast(String.format("%s (%X)", msg, code));
                    }
                });
    }

    /**
     * Reads the stored device info again rather than using the field, sets status 2 or 1 with the
     * matching device text, then calls refreshStatus.
     */
    private void updateConnectStatus(boolean connected) {
        TaxDeviceSettings settings = TaxDeviceSettings.getInstance();
        DeviceInfo deviceInfo = settings.getDeviceInfo();
        if (connected) {
            mainAdapter.setNetworkStatus(2);
            updateDeviceInfo(deviceInfo, "设备在线");
        } else {
            mainAdapter.setNetworkStatus(1);
            updateDeviceInfo(deviceInfo, "设备离线");
        }
        refreshStatus();
    }

    /**
     * Does nothing when the disk already reports a taxpayer number. Otherwise it compares the
     * stored sksbbh with the queried one: equal values lead to the registration check, a different
     * non-empty value reloads the device parameters, and an empty value shows the setup dialog.
     * Errors are ignored.
     */
    public void queryCurrentTaxInfo() {
        final TaxDiskInfo taxDiskInfo = taxHost.getTaxDiskInfo();

        if (!TextUtils.isEmpty(taxDiskInfo.nsrSbh)) {
            return;
        }

        useCaseExecutor.execute(new SkSbBhQueryUseCase.SkSbBhQueryRequest(FlashDrawerApp.getInstance().getDeviceInfo()), new UseCaseCallback<SkSbBhQueryUseCase.SkSbBhQueryResult>() {
            @Override
            public void onSuccess(SkSbBhQueryUseCase.SkSbBhQueryResult result) {
                String oldSksbbh = TaxDeviceSettings.getInstance().getTaxDeviceParams().sksbbh;

                if (oldSksbbh.equals(result.getSkSbBhInfo().sksbbh)) {
                    getSqmInfo();
                } else if (!result.getSkSbBhInfo().sksbbh.isEmpty()){
                    // 设备的税控设备编号不同导致的状态
                    loadDeviceParams();
                } else {
                    showSetupDialog();
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    private void loadDeviceParams() {
        // The dialog delay is set before showWaitingDialog is called, so a load that finishes
        // within 300 ms may never show it.
        setWaitingDialogDelayShow(300);
        showWaitingDialog("正在加载设备参数...");
        useCaseExecutor.execute(new LoadTaxDiskParams.Request(), new UseCaseCallback<LoadTaxDiskParams.Response>() {
            @Override
            public void onSuccess(LoadTaxDiskParams.Response response) {
                if (!isActive()) return;
                // Valid parameters keep the dialog open for the save step; invalid ones just close
                // it with no prompt.
                if (response.taxDeviceInfo.isValid()) {
                    loadTaxDiskParams(response.taxDeviceInfo, response.taxServerParams);
                } else {
                    hideWaitingDialog();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (!isActive()) return;

                hideWaitingDialog();
                showSetupDialog();
            }
        });
    }

    private void loadTaxDiskParams(final TaxDiskParams taxDiskParams, final TaxServerParams taxServerParams) {
        // Saves the loaded disk and server parameters and reports progress through the success
        // callback.
        useCaseExecutor.execute(new SaveTaxParams.Request(taxDiskParams, taxServerParams), new UseCaseCallback<SaveTaxParams.Progress>() {
            @Override
            public void onSuccess(SaveTaxParams.Progress response) {
                if (!isActive()) return;
                // checkEnterpriseInfo runs on every success call. The dialog is closed here only
                // when no enterprise load was started and progress is 0; otherwise the enterprise
                // chain closes it.
                if (!checkEnterpriseInfo() && response.progress == 0) {
                    hideWaitingDialog();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (!isActive()) return;
                hideWaitingDialog();
            }
        });
    }

    public void getSqmInfo() {
        // Queries the registration info with argument 1. The registration prompt appears only when
        // sqmzt is 0 and applied is true, and errors are ignored.
        useCaseExecutor.execute(new SqInfoQueryUseCase.SqInfoQueryRequest(1),
                new UseCaseCallback<SqInfoQueryUseCase.SqInfoQueryResult>() {
                    @Override
                    public void onSuccess(SqInfoQueryUseCase.SqInfoQueryResult result) {
                        SqInfo sqInfo = result.sqInfo;
                        if (sqInfo.sqmzt == 0  && sqInfo.applied) {
                            showRegisterDialog();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {

                    }
                });
    }

    /**
     * Offers to open the registration settings screen; cancel just dismisses.
     */
    private void showRegisterDialog(){
        new SimpleDialog(getActivity(), false, false)
                .setTitle("设备注册")
                .setContent("设备暂未注册，此功能将无法使用，现在去注册？")
                .setButtonLeft("取消")
                .setButtonRight("注册")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), SqmSettingActivity.class);
                        getActivity().startActivity(intent);
                    }
                })
                .show();
    }
    /**
     * Shown after the enterprise info load fails with the specific code; the right button opens
     * the tax manager screen.
     */
    private void showEnterpriseDialog(){
        new SimpleDialog(getActivity(), false, false)
                .setTitle("参数设置提示")
                .setContent("企业基本信息未设置，发票服务将无法使用，现在去设置？")
                .setButtonLeft("取消")
                .setButtonRight("设置")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), TaxManagerActivity.class);
                        getActivity().startActivity(intent);
                    }
                })
                .show();
    }
}
