package com.bralevex.tcbox.flashdrawer.mainpage.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.google.zxing.activity.CaptureActivity;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.base.network.NetworkState;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.device.diagnose.ui.DeviceDiagnoseActivity;
import com.bralevex.tcbox.flashdrawer.device.printer.ui.ConfigDeviceActivity;
import com.bralevex.tcbox.flashdrawer.device.setupwizard.ui.SetupWizardActivity;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.GoodsManagerActivity;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.FillOutActivity;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui.InvoiceGoRedActivity;
import com.bralevex.tcbox.flashdrawer.invoice.invalid.ui.InvalidInvoiceActivity;
import com.bralevex.tcbox.flashdrawer.invoice.query.ui.InvoiceQueryActivity;
import com.bralevex.tcbox.flashdrawer.mainpage.GridDividerDecoration;
import com.bralevex.tcbox.flashdrawer.mainpage.MainItem;
import com.bralevex.tcbox.flashdrawer.mainpage.adapter.MainListAdapter;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.StaffManageActivity;
import com.bralevex.tcbox.flashdrawer.taxation.apply.ui.InvoicePurchaseActivity;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.SqmSettingActivity;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.TaxManagerActivity;
import com.bralevex.tcbox.flashdrawer.taxation.statictics.ui.InvoiceStatisticsActivity;
import com.bralevex.tcbox.invoice.model.title.InvoiceTitle;
import com.bralevex.tcbox.ui.base.OnPageSelectedListener;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Home page fragment that shows the tax device's connection state, a three-column grid of invoice
 * functions, and entry points for making an invoice or scanning a buyer-title QR code. The
 * presenter arrives through setPresenter and is started on resume, on page selection and from the
 * no-tax-device dialog. It reports back through updateDeviceState, updateDeviceError,
 * networkStateChange and showLoginWarning. Grid items, make-invoice and scan first pass
 * checkDeviceReady, which looks at the last pushed error and then asks the presenter. Scan results
 * return in onActivityResult, go to the presenter for parsing, and a parsed title opens the
 * fill-out screen; at most one dialog is tracked and shown at a time.
 */
public class MainPageFragment extends ViewFragment
        implements View.OnClickListener, MainPageContract.View2, OnPageSelectedListener {
    // 与设备连接
    private RelativeLayout deviceNotFoundView;    // 未连接显示
    /**
     * Shown only when the device is configured; updateConnectionView swaps it with
     * deviceNotFoundView.
     */
    private RelativeLayout currentConnectView;    // 连接显示
    /**
     * Its visibility doubles as state: openConfigDevice reads it to refuse opening the config
     * screen while the device is starting.
     */
    private ProgressBar progressBar;       // 设备前置工作状态
    private View rightArrowView;           // 右箭头
    private RelativeLayout netErrorView;          // 网络错误
    private TextView deviceNameView;       // 设备名称
    private TextView deviceIdView;         // 设备ID
    private TextView deviceStateView;      // 设备状态
    /**
     * Last StatusCodes pushed by the presenter; its device is used by openDiagnose and as the
     * fallback in openConfigDevice. The constructor fills it so the field itself is never null.
     */
    private StatusCodes deviceState;
    /**
     * Last error pushed through updateDeviceError, starting at OK; only code 5 is read back, by
     * isNoInvoiceError.
     */
    private ErrorInfo errorState = ErrorInfo.OK;
    /**
     * The single dialog currently shown; null means none, and only then does presentDialog accept
     * a new one.
     */
    private Dialog dialog = null;

    private View loginWarningView;        // 登录警告

    /**
     * -1 means a plain startActivity; 20818 marks a scan launched for a result and is matched in
     * onActivityResult.
     */
    protected int requestCode = -1;     // 将要启动的Activity Code
    /**
     * Set before checkDeviceReady and cleared only after a successful launch, so a failed check
     * leaves it holding the blocked Intent.
     */
    protected Intent pendingIntent;       // 暂时将要启动的Activity Intent

    /**
     * Null until setPresenter is called; onResume guards for that, but parserTitle,
     * checkDeviceReady, onPageSelected and the dialog buttons assume it is set.
     */
    private MainPageContract.Presenter mPresenter;

    public static MainPageFragment newInstance() {
        return new MainPageFragment();
    }

    public MainPageFragment() {
        // Gives deviceState a value before the presenter's first update, so reads of
        // deviceState.device do not hit a null field.
        deviceState = new StatusCodes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment machinery,
        // not here.
        View rootView = inflater.inflate(R.layout.page_main_new_icon, container, false);
        setToolbar(rootView,R.id.toolbar, false);
        // Views must be bound before initData runs, since later callbacks write straight into
        // these fields.
        initViews(rootView);
        initData();
        return rootView;
    }

    /**
     * Binds the views and hides the network-error, not-found, progress and login-warning views
     * until the presenter reports otherwise, then builds the function grid.
     */
    protected void initViews(final View rootView) {
        netErrorView = rootView.findViewById(R.id.view_net_error);
        netErrorView.setOnClickListener(this);
        netErrorView.setVisibility(View.GONE); // 隐藏
        //设备信息
        deviceNotFoundView = rootView.findViewById(R.id.device_not_found);
        deviceNotFoundView.setOnClickListener(this);
        deviceNotFoundView.setVisibility(View.GONE);    // 隐藏
        currentConnectView = rootView.findViewById(R.id.current_connect_device);

        progressBar = rootView.findViewById(R.id.progressBar);    // 隐藏
        progressBar.setVisibility(View.GONE);

        rightArrowView = rootView.findViewById(R.id.rightArrow);

        loginWarningView = rootView.findViewById(R.id.warningLogin);
        loginWarningView.setVisibility(View.GONE);
        loginWarningView.setOnClickListener(this);
        RecyclerView listView = rootView.findViewById(R.id.function_list);

        List<MainItem> mList = new ArrayList<>();
        mList.add(new MainItem("发票查询",R.drawable.new_ic_red_query, InvoiceQueryActivity.class));
        mList.add(new MainItem("发票作废",R.drawable.new_ic_red_zuofei, InvalidInvoiceActivity.class));
        mList.add(new MainItem("发票领购",R.drawable.new_ic_red_linggou, InvoicePurchaseActivity.class));
        mList.add(new MainItem("负数发票",R.drawable.new_ic_red_fushu, InvoiceGoRedActivity.class));
        mList.add(new MainItem("我的商品",R.drawable.new_ic_red_my_goods, GoodsManagerActivity.class));
        mList.add(new MainItem("发票统计",R.drawable.new_ic_red_tongji, InvoiceStatisticsActivity.class));

        MainListAdapter adapter = new MainListAdapter(mList);
        listView.setAdapter(adapter);
        // Each grid click builds an Intent for the item's Activity class with requestCode -1, and
        // starts it only if checkDeviceReady passes.
        adapter.setItemOnClickedListener((clazz, pos) -> {
            pendingIntent = new Intent(getContext(), clazz);
            requestCode = -1;
            if (checkDeviceReady()) {
                startActivity(pendingIntent);
                pendingIntent = null;
            }
        });
        // Three columns, so the six items above lay out as two rows.
        listView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        listView.addItemDecoration(new GridDividerDecoration());

        LinearLayout makeInvoice = rootView.findViewById(R.id.make_invoice);
        LinearLayout scan = rootView.findViewById(R.id.scan);
        makeInvoice.setOnClickListener(this);
        scan.setOnClickListener(this);
        deviceNameView = rootView.findViewById(R.id.device_name);
        deviceIdView = rootView.findViewById(R.id.device_id);
        deviceStateView = rootView.findViewById(R.id.deviceState);

        // This is the same view as currentConnectView; its click goes to openConfigDevice.
        rootView.findViewById(R.id.current_connect_device).setOnClickListener(this);
    }

    protected void initData() {
    }

    @Override   // onResume时会发生监测
    public void onResume() {
        super.onResume();
        // Starting the presenter on every resume re-runs the device and network checks when the
        // user returns from another screen.
        if (mPresenter != null)
            mPresenter.start();
        else {
            String strError = "加载数据出错，请重新打开 e开票 ";
            showLongToast(strError);
        }
    }

    // 检测设备是否已经配置
    private void updateConnectionView(DeviceInfo deviceInfo) {
        // Chooses between the two panels by DeviceInfo.isConfigured alone.
        if (deviceInfo.isConfigured()) {    // 已配置
            deviceNotFoundView.setVisibility(View.GONE);  // 显示连接信息
            currentConnectView.setVisibility(View.VISIBLE);
        } else {    // 未配置
            deviceNotFoundView.setVisibility(View.VISIBLE);  // 显示未连接信息
            currentConnectView.setVisibility(View.GONE);
        }
    }

    /**
     * The displayed name gets " (本地)" appended for LAN devices, and the ID is shown through
     * getHideId rather than raw.
     */
    public void updateDeviceInfo(final DeviceInfo deviceInfo) {
        String device = deviceInfo.name + (deviceInfo.isLanDevice() ? " (本地)" : "");
        deviceNameView.setText(device);
        deviceIdView.setText(deviceInfo.getHideId());

    }

    @Override
    public void updateDeviceState(final StatusCodes code) {
        Logger.d("TEST", "update State: " + code.state + ": " + code.descr);
        this.deviceState = code;

        // State 1 only swaps the configured/not-configured panels and returns, leaving the text,
        // colour, progress bar and device info as they were.
        if (code.state == 1) {
            updateConnectionView(code.device);

            return;
        }
        deviceStateView.setText(code.descr);
        // Only state 4 uses the remark colour; every other state here uses the accent colour.
        int color = (code.state == 4) ? R.color.color_text_remark : R.color.colorAccent;
        deviceStateView.setTextColor(getResources().getColor(color));

        // Example: for state 5 the progress bar shows and the arrow hides, so a tap on the device
        // panel only toasts this state text instead of opening configuration.
        boolean isStarting = (code.state == 3
                || code.state == 5 || code.state == 9);
        if (isStarting) {   // 这些状态下显示进度条，隐藏箭头
            progressBar.setVisibility(View.VISIBLE);
            rightArrowView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            rightArrowView.setVisibility(View.VISIBLE);
        }

        updateDeviceInfo(code.device);
    }

    @Override
    public void updateDeviceError(final ErrorInfo error) {
        // Stored before the switch, so checkDeviceReady sees the code even when a dialog is
        // dropped because another is already showing.
        errorState = error;

        // Codes 1 to 6 each open their own dialog; any other code falls through to a long toast of
        // the error text.
        switch (error.code) {
            case 1:  //  设备参数信息未设置
                showParamDialog();
                break;
            case 2:  //  设备注册状态无效或设备未注册
                showRegisterDialog();
                break;
            case 3:  //  企业基本信息未设置
                showTaxSettingDialog();
                break;
            case 4:  //  重新连接设备
                showReconnectDialog();
                break;
            case 5:  //  已无可用发票，请领购发票
                showNoInvoiceDialog();
                break;
            case 6:  //  未连接到税控盘
                showNoTaxDeviceDialog();
                break;
            default:
                showLongToast(error.text);   // 显示一般错误
        }
    }

    @Override
    public void parseTitleSuccess(InvoiceTitle info) {
        // Closes the waiting dialog opened in parserTitle before leaving for the fill-out screen.
        hideWaitingDialog();
        openFillOutActivity(info);
    }

    @Override
    public void parseTitleFailed(ErrorInfo error) {
        hideWaitingDialog();
        // The error's own text is not shown; every parse failure gets the same fixed toast.
        showShortToast("暂不支持此二维码的数据");
    }

    @Override
    public void networkStateChange(NetworkState state) {
        if (state.isConnected) {      // 连接
            netErrorView.setVisibility(View.GONE);
        } else
            netErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoginWarning(boolean isLogin) {
        Logger.d("TEST", "show warn: " + isLogin);
        // Visible when the argument is true; tapping it opens staff management.
        loginWarningView.setVisibility(isLogin ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPresenter(MainPageContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_net_error:  // 设置网络
                // Opens the system settings screen, and the toast reminds the user to come back to
                // the app after connecting.
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                showLongToast("连上后请返回" + getResources().getString(R.string.app_name));
                break;
            case R.id.view_device_error:   // 打开设备界面
                startActivity(new Intent(getActivity(), ConfigDeviceActivity.class));
                break;
            case R.id.current_connect_device:    // 配置设备
                openConfigDevice();
                break;
            case R.id.warningLogin:  // 转入员工管理
                startActivity(new Intent(getActivity(), StaffManageActivity.class));
                break;
            case R.id.device_not_found:     // 配置设备
                startActivity(new Intent(getActivity(), ConfigDeviceActivity.class));
                break;
            case R.id.make_invoice:     // 开票(首页)
                // A null title opens an empty fill-out form, unlike the scan path, which passes
                // the parsed title.
                if (checkDeviceReady())
                    openFillOutActivity((InvoiceTitle) null);
                break;
            case R.id.scan:     // 扫描(首页)
                pendingIntent = new Intent(getActivity(), CaptureActivity.class);
                // 20818 is the code onActivityResult checks to recognise the scan result.
                requestCode = 20818;
                if (checkDeviceReady()) {
                    Bundle bundle = new Bundle();
                    // The "tip" extra carries the hint text the capture screen shows under the
                    // scanner.
                    bundle.putString("tip", "支持的抬头二维码：云票宝、支付宝、微信、国税总局");
                    pendingIntent.putExtras(bundle);
                    startActivityForResult(pendingIntent, requestCode);
                    pendingIntent = null;
                    // Reset only after a successful launch; if the check fails, pendingIntent and
                    // 20818 stay set.
                    requestCode = -1;
                }
                break;
        }
    }

    private void openConfigDevice() {
        // The progress bar is visible only in states 3, 5 and 9, and then the current state text
        // is toasted instead.
        if (progressBar.getVisibility() == View.VISIBLE) {
            showShortToast(deviceStateView.getText().toString());
            return;
        }
        Intent intent = new Intent(getActivity(), ConfigDeviceActivity.class);
        // Prefers the device info saved in TaxDeviceSettings and falls back to the last pushed
        // deviceState.device; either is sent as JSON under "kDeviceInfo".
        DeviceInfo deviceInfo = TaxDeviceSettings.getInstance().getDeviceInfo() == null
                ? deviceState.device
                : TaxDeviceSettings.getInstance().getDeviceInfo();
        intent.putExtra("kDeviceInfo", JSON.toJSONString(deviceInfo));
        startActivity(intent);
    }

    @Override   // 扫描二维码结果回调
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result with code 20818 is handled; cancelled scans and other codes are
        // ignored silently.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 20818) {    // 扫描二维码
                if (data == null)
                    return;
                byte[] raw = data.getByteArrayExtra("result");
                // A missing or empty "result" byte array ends here with no message and no waiting
                // dialog.
                if (raw == null || raw.length == 0)
                    return;

                Logger.i("TEST", "result:" + new String(raw));
                parserTitle(raw);
            }
        }
    }

    /**
     * Shows a delayed waiting dialog that parseTitleSuccess or parseTitleFailed must close;
     * mPresenter must already be set.
     */
    public void parserTitle(byte[] raw){
        showWaitingDialogWithDelay("已扫描,正在处理");
        mPresenter.parseTitle(raw);
    }

    private void openFillOutActivity(InvoiceTitle title) {
        Intent i = new Intent(getActivity(), FillOutActivity.class);
        if (i == null)
            return;
        if (title != null)
            i.putExtra("purchaserTitle", title);
        // Clears any Intent left over from a blocked launch, since this launch supersedes it.
        pendingIntent = null;
        startActivity(i);
    }

    private boolean isNoInvoiceError() {
        // Code 5 is the no-invoice error that updateDeviceError answers with the purchase dialog.
        return errorState.code == 5;
    }

    // 检查设备是否可以开票，并提示各种异常信息
    protected boolean checkDeviceReady() {
        if (isNoInvoiceError()) {   // 虽然无可用发票异常, 但仍然转入
            return true;
        }

        ErrorInfo er = mPresenter.checkTaxDeviceReady();
        switch (er.code) {
            case 1:
                showDeviceNotConfigDialog();
                break;
            case 6:
                break;
            default:
                if (er.hasError())
                    showShortToast(er.text);
                break;
        }

        return er.isOK();
    }

    /**
     * <p> 设备未配置, 请先进行配置
     */
    public void showDeviceNotConfigDialog() {

        SimpleDialog simpleDialog = new SimpleDialog(getActivity(), false, false)
                .setTitle("设备未配置")
                .setContent("设备未配置，此功能无法使用，请先配置设备")
                .setButtonLeft("取消")
                .setButtonRight("配置")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog materialDialog) {
                        dismissDialog(materialDialog);
                    }

                    @Override
                    public void onButtonRight(MaterialDialog materialDialog) {
                        dismissDialog(materialDialog);
                        Intent intent = new Intent(getContext(), ConfigDeviceActivity.class);
                        startActivity(intent);
                    }
                });
        presentDialog(simpleDialog.dialog());
    }

    @Override
    public void showConfirmDiagnoseDevice() {
        SimpleDialog simpleDialog = new SimpleDialog(getActivity(), false, false)
                .setTitle("设备已离线")
                .setContent("设备已离线，是否需要检测开票环境")
                .setButtonLeft("取消")
                .setButtonRight("检测")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog materialDialog) {
                        dismissDialog(materialDialog);
                    }

                    @Override
                    public void onButtonRight(MaterialDialog materialDialog) {
                        dismissDialog(materialDialog);
                        openDiagnose();
                    }
                });
        presentDialog(simpleDialog.dialog());
    }

    private void openDiagnose() { // 检测开票环境
        Intent intent = new Intent(getActivity(), DeviceDiagnoseActivity.class);
        // Unlike openConfigDevice, this always sends the last pushed deviceState.device and never
        // the saved settings.
        intent.putExtra("kDeviceInfo", JSON.toJSONString(deviceState.device));
        startActivity(intent);
    }

    private void showParamDialog() {
        // Only this dialog checks user visibility; the other error dialogs show whether or not the
        // page is visible.
        if (!getUserVisibleHint()) // 被隐藏，不显示
            return;

        SimpleDialog simpleDialog = new SimpleDialog(getActivity(), false, false);
        simpleDialog.setTitle("参数设置")
                .setContent("设备参数信息未设置，此功能无法使用，现在去设置？")
                .setButtonLeft("取消")
                .setButtonRight("设置")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog materialDialog) {
                        dismissDialog(materialDialog);
                    }

                    @Override
                    public void onButtonRight(MaterialDialog materialDialog) {
                        dismissDialog(materialDialog);
                        Intent intent = new Intent(getContext(), SetupWizardActivity.class);
                        startActivity(intent);
                    }
                });
        presentDialog(simpleDialog.dialog());
    }

    private void showRegisterDialog() {
        SimpleDialog simpleDialog = new SimpleDialog(getActivity(), false, false);
        simpleDialog.setTitle("设备注册")
                .setContent("设备暂未注册或注册状态无效，此功能将无法使用，现在去注册？")
                .setButtonLeft("取消")
                .setButtonRight("注册")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog materialDialog) {
                        dismissDialog(materialDialog);
                    }

                    @Override
                    public void onButtonRight(MaterialDialog materialDialog) {
                        dismissDialog(materialDialog);
                        // Launched through the host Activity rather than the fragment, so the
                        // result does not come back to onActivityResult here.
                        Intent intent = new Intent(getActivity(), SqmSettingActivity.class);
                        getActivity().startActivity(intent);
                    }
                });
        presentDialog(simpleDialog.dialog());
    }

    private void showTaxSettingDialog() {
        SimpleDialog simpleDialog = new SimpleDialog(getActivity(), false, false);
        simpleDialog.setTitle("参数设置")
                .setContent("企业基本信息未设置，发票服务将无法使用，现在去设置？")
                .setButtonLeft("取消")
                .setButtonRight("设置")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dismissDialog(dialog);
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dismissDialog(dialog);
                        Intent intent = new Intent(getActivity(), TaxManagerActivity.class);
                        getActivity().startActivity(intent);
                    }
                });
        presentDialog(simpleDialog.dialog());
    }

    private void showReconnectDialog() {
        SimpleDialog simpleDialog = new SimpleDialog(getActivity(), false, false);
        simpleDialog.setTitle("警告")
                .setContent("设备的税控盘已经更换，请重新连接设备")
                .setButtonLeft("取消")
                .setButtonRight("重连")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dismissDialog(dialog);
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dismissDialog(dialog);
                        // Reconnection is left to the presenter, which will push new states
                        // through updateDeviceState.
                        mPresenter.reconnectDevice();
                    }
                });
        presentDialog(simpleDialog.dialog());
    }

    private void showNoTaxDeviceDialog() {
        SimpleDialog simpleDialog = new SimpleDialog(getActivity(), false, false);
        simpleDialog.setTitle("警告")
                .setContent("未检测到税控盘，请检查设备是否接入了税控盘")
                .setButtonLeft("取消")
                .setButtonRight("确定")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog materialDialog) {
                        dismissDialog(materialDialog);
                    }

                    @Override
                    public void onButtonRight(MaterialDialog materialDialog) {
                        dismissDialog(materialDialog);
                        // Restarting the presenter repeats the device checks, and can bring this
                        // dialog back if the tax device is still missing.
                        mPresenter.start();
                    }
                });
        presentDialog(simpleDialog.dialog());
    }

    private void showNoInvoiceDialog() {
        SimpleDialog simpleDialog = new SimpleDialog(getActivity(), false, false);
        simpleDialog.setTitle("警告")
                .setContent("当前无可用发票，请领购或分发发票")
                .setButtonLeft("取消")
                .setButtonRight("发票领购")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog materialDialog) {
                        dismissDialog(materialDialog);
                    }

                    @Override
                    public void onButtonRight(MaterialDialog materialDialog) {
                        dismissDialog(materialDialog);
                        openInvoicePurchase();
                    }
                });
        presentDialog(simpleDialog.dialog());
    }

    private void openInvoicePurchase() {
        Intent intent = new Intent(getContext(), InvoicePurchaseActivity.class);
        startActivity(intent);
    }

    // 同一时间只显示一个对话框
    private void presentDialog(Dialog d) {
        if (dialog == null && d != null) {
            dialog = d;
            dialog.show();
        }
    }

    /**
     * Dismisses and clears the field only when d is the same object presentDialog stored; any
     * other dialog is left alone and the slot stays taken.
     */
    private void dismissDialog(Dialog d) {
        if (dialog == d && dialog != null && d != null) {
            d.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onPageSelected() {
        mPresenter.start();
    }
}
