/*
 * Shows one device's details and turns taps into device actions. The presenter pushes state in
 * through showDevice and the other show/update callbacks, and this fragment renders buttons and
 * rows from the remote/local, bound and connected flags. Taps either call the presenter (connect,
 * bind, unbind, forget, reload tax data, clear params) or open other activities. Long-running
 * presenter calls are preceded by a waiting dialog, and the matching success or failure callback
 * hides it. Bind, connect and an unconnected diagnose first pass a device-id confirmation dialog,
 * where the id is typed or scanned; pendingAction remembers which of the three to resume when the
 * scanner result arrives.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.google.zxing.activity.CaptureActivity;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.RoleRegistry;
import com.bralevex.tcbox.flashdrawer.dialog.CommonUtils;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.device.diagnose.ui.DeviceDiagnoseActivity;
import com.bralevex.tcbox.flashdrawer.taxation.jksj.ui.JkSjInfoActivity;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.TaxManagerActivity;
import com.bralevex.tcbox.ui.base.ViewFragment;

/**
 * View half of DeviceConfigContract. setPresenter must run before onResume, because onResume calls
 * mPresenter.start() without a null check. Most actions are allowed only while connected;
 * otherwise they show the connect-device tip.
 */
public final class DeviceInfoFragment extends ViewFragment
        implements View.OnClickListener, DeviceConfigContract.View2 {
    private TextView deviceNameText;
    private TextView deviceIpText;
    private TextView deviceIdText;
    private TextView sysVerText;
    private TextView deviceModelText;
    private TextView sksbbhText;
    private ImageView qrCodeImage;
    private Button connectButton;
    private Button bindButton;
    private RelativeLayout disconnectLayout;
    private View jksjInfoLayout;
    private View reloadLayout;
    private View clearParamsLayout;
    private View disconnectLine;

    private String logTag = DeviceInfoFragment.class.getSimpleName();
    private DeviceConfigContract.Presenter mPresenter;

    /**
     * Full id from the last showDevice. The confirmation listeners compare the typed text against
     * it without its first character.
     */
    private String deviceId;
    /**
     * Built from the device host in showDevice. Used both for the large QR dialog and for the
     * browser intent.
     */
    private String deviceUrl;
    /**
     * Starts as an empty DeviceInfo so click handlers have an object before showDevice runs. Each
     * showDevice replaces it with device.copy(), and updateSystemVersion writes sver into it.
     */
    private DeviceInfo deviceInfo = new DeviceInfo();
    /**
     * Last isConnected value passed to showDevice. It gates most click branches and the
     * connected-only rows.
     */
    private boolean connected;
    /**
     * From device.isLanDevice(). It controls the device_url branch and whether the IP text and QR
     * icon can show.
     */
    private boolean lanDevice;
    /**
     * Kept in a field so the click listener on its own content view can dismiss it.
     */
    private AlertDialog qrDialog;

    /**
     * These four belong to the most recent showDeviceIdDialog, and each call replaces them. They
     * stay null until the first dialog, which is what checkDeviceId tests.
     */
    private SimpleDialog confirmDialog;
    private TextView devPrefixText;
    private EditText deviceIdInput;
    private TextView errorTipsText;
    /**
     * 0 = bind, 1 = connect, 2 = diagnose, matching the showDeviceIdDialog argument. It is -1
     * until the first dialog and is read by onActivityResult after a scan.
     */
    private int pendingAction = -1;

    /**
     * Set only through setEnableManageDevice. It is checked in the bindDevice click branch before
     * both binding and unbinding.
     */
    private boolean canManageDevice = false;    // 是否可以管理设备（绑定/解绑）

    public static DeviceInfoFragment newInstance() {
        return new DeviceInfoFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the host activity deliver options-menu callbacks to this fragment.
        this.setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.page_device_info, container, false);
        setToolbar(root, R.id.toolbar, true);

        // initialize views
        deviceNameText = (TextView) root.findViewById(R.id.device_name);

        deviceIpText = (TextView) root.findViewById(R.id.device_ip);
        deviceIdText = (TextView) root.findViewById(R.id.device_id);

        sysVerText = (TextView) root.findViewById(R.id.sysVer);
        this.deviceModelText = (TextView) root.findViewById(R.id.device_model);
        this.sksbbhText = (TextView) root.findViewById(R.id.sksbbh);
        this.disconnectLayout = (RelativeLayout) root.findViewById(R.id.dis_connect_layout);
        disconnectLine = root.findViewById(R.id.dis_connect_line);
        this.qrCodeImage = (ImageView) root.findViewById(R.id.device_ip_qr_code);
        this.qrCodeImage.setOnClickListener(this);
        RelativeLayout deviceUrlLayout = (RelativeLayout) root.findViewById(R.id.device_url);
        RelativeLayout taxLayout = (RelativeLayout) root.findViewById(R.id.taxDisk_rl);
        taxLayout.setOnClickListener(this);
        deviceUrlLayout.setOnClickListener(this);

        connectButton = (Button) root.findViewById(R.id.connectDevice);
        connectButton.setOnClickListener(this);

        bindButton = (Button) root.findViewById(R.id.bindDevice);
        bindButton.setOnClickListener(this);

        jksjInfoLayout = root.findViewById(R.id.jksjInfoLayout);
        // These three rows start hidden; showDevice and showSksbbh reveal them only while
        // connected.
        jksjInfoLayout.setVisibility(View.GONE);

        reloadLayout = root.findViewById(R.id.reloadLayout);
        reloadLayout.setVisibility(View.GONE);

        clearParamsLayout = root.findViewById(R.id.clearParamsLayout);
        clearParamsLayout.setVisibility(View.GONE);

        root.findViewById(R.id.jksjInfoLayout).setOnClickListener(this);
        root.findViewById(R.id.dis_connect_layout).setOnClickListener(this);
        root.findViewById(R.id.diagnoseLayout).setOnClickListener(this);
        root.findViewById(R.id.reloadLayout).setOnClickListener(this);
        clearParamsLayout.setOnClickListener(this);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        mPresenter.start();
    }

    @Override
    public void setEnableManageDevice(boolean enable) {
        canManageDevice = enable;
    }


    @Override
    public void showDevice(DeviceInfo device, boolean isConnected) {
        // A null device leaves nothing to render, so the page shows a toast and closes its
        // activity.
        if (device == null) {
            showShortToast("\u8bbe\u5907\u4fe1\u606f\u51fa\u9519\uff0c\u8bf7\u91cd\u65b0\u6253\u5f00");
            finishActivity();
            return;
        }

        deviceInfo = device.copy();

        StringBuilder builder = new StringBuilder();

        deviceNameText.setText(device.name);
        deviceIpText.setText(device.host);
        // The screen shows only the masked form from getHideId; the full id is kept in deviceId
        // for the confirmation dialogs.
        deviceIdText.setText(DeviceInfo.getHideId(device.id));
        deviceModelText.setText(device.model);

        showSystemVersion(deviceInfo);

        deviceUrl = "http://" + device.host;
        // Tax-device text is cleared until showSksbbh or showQuerySksbbhFailed arrives. The small
        // icon gets a fixed gray 100x100 placeholder QR; the real URL code is drawn only in the
        // dialog opened from the icon.
        sksbbhText.setText("");
        qrCodeImage.setImageBitmap(CommonUtils.createQRCode("0", CommonUtils.COLOR_GRAY, 100, 100));

        // 保存设备id
        deviceId = device.id;

        // 是否已连接
        connected = isConnected;
        lanDevice = device.isLanDevice();

        // Resulting buttons: remote+bound+connected shows only bind (with unbind text);
        // remote+bound+disconnected shows bind and connect; remote+unbound shows only bind; local
        // shows connect only while disconnected.
        if (deviceInfo.isRemoteDevice()) {     // 远程设备：绑定/连接按钮
            bindButton.setVisibility(View.VISIBLE);

            if (deviceInfo.isBinding) {     // 已绑定，可以连接或解绑
                bindButton.setText("\u89e3\u7ed1\u8bbe\u5907");

                // 已连接，不显示
                connectButton.setVisibility(connected ? View.GONE : View.VISIBLE);
            } else {    // 未绑定，不显示连接
                bindButton.setText("\u7ed1\u5b9a\u8bbe\u5907");
                connectButton.setVisibility(View.GONE);
            }
        } else {    // 本地设备：连接按钮
            bindButton.setVisibility(View.GONE);
            connectButton.setVisibility(View.VISIBLE);
            // 已连接，不显示
            connectButton.setVisibility(connected ? View.GONE : View.VISIBLE);
        }

        // 连接
        if (connected) {
            disconnectLayout.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.VISIBLE);
            clearParamsLayout.setVisibility(View.VISIBLE);

            disconnectLine.setVisibility(View.VISIBLE);
            deviceIpText.setVisibility(lanDevice ? View.VISIBLE : View.INVISIBLE);
        } else {
            disconnectLayout.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.GONE);
            clearParamsLayout.setVisibility(View.GONE);

            disconnectLine.setVisibility(View.GONE);
            deviceIpText.setVisibility(View.INVISIBLE);
        }

        // The QR icon follows the IP text's enabled state, so it shows only for a connected LAN
        // device. Example: a connected remote device gets a disabled IP text and an invisible
        // icon.
        deviceIpText.setEnabled(lanDevice && connected);
        qrCodeImage.setVisibility(deviceIpText.isEnabled() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showSksbbh(String sksbbh) {
        // Normal remark color replaces the accent color that showQuerySksbbhFailed may have set.
        sksbbhText.setText(sksbbh);
        sksbbhText.setTextColor(getResources().getColor(R.color.color_text_remark));

        // The clear-params row is left as showDevice set it.
        jksjInfoLayout.setVisibility(connected ? View.VISIBLE : View.GONE);
        reloadLayout.setVisibility(connected ? View.VISIBLE : View.GONE);
    }


    @Override
    public void updateSystemVersion(String sysVer) {
        // Writes into the fragment's copy and re-renders, so the debug suffix from
        // showSystemVersion is kept.
        deviceInfo.sver = sysVer;
        showSystemVersion(deviceInfo);
    }

    @Override
    public void querySystemVersionFailed() {
        // Only replaces the text while no version is known, so a version already shown from
        // showDevice stays.
        if (deviceInfo.sver.isEmpty()) {
            sysVerText.setText("\u672a\u77e5\u7248\u672c\u53f7");
        }
    }

    /**
     * The parameter shadows the deviceInfo field. Callers pass the field itself, and the
     * debuggable flag adds a fixed suffix to the version.
     */
    public void showSystemVersion(DeviceInfo deviceInfo) {
        StringBuilder builder = new StringBuilder();

        builder.append(deviceInfo.sver);

        if (deviceInfo.debuggable) {
            builder.append(" (\u5185\u6d4b\u7248)");
        }

        sysVerText.setText(builder.toString());
    }

    @Override
    public void showQuerySksbbhFailed(String msg) {
        // The failure message is shown in the accent color. The jksj row is hidden but the reload
        // row is left as is.
        sksbbhText.setText(msg);
        sksbbhText.setTextColor(getResources().getColor(R.color.colorAccent));
        jksjInfoLayout.setVisibility(View.GONE);
    }

    @Override
    public void showConnectDeviceSuccess() {
        // The toast and page switch are posted to a Handler on the calling thread's Looper, so
        // they run after the current callback returns.
        hideWaitingDialog();
        showLongToast("\u8fde\u63a5\u6210\u529f");
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                showShortToast("\u8fde\u63a5\u6210\u529f");
                enterMainPager();
            }
        });
    }

    @Override
    public void showConnectDeviceFailed(String msg) {
        hideWaitingDialog();
        // Re-enabled so the user can tap connect again after the failure toast.
        connectButton.setEnabled(true);
        showLongToast(msg);
    }

    @Override
    public void showBindDeviceSuccess() {
        hideWaitingDialog();
        showShortToast("\u7ed1\u5b9a\u8bbe\u5907\u6210\u529f");
    }

    @Override
    public void showBindDeviceFailed(ErrorInfo error) {
        hideWaitingDialog();
        // Re-enabled so the bind/unbind action can be retried.
        bindButton.setEnabled(true);
        showLongToast(error.formatText());
    }

    @Override
    public void showUnbindDeviceSuccess() {
        hideWaitingDialog();
        showShortToast("\u89e3\u7ed1\u8bbe\u5907\u6210\u529f");
    }

    @Override
    public void showUnbindDeviceFailed(ErrorInfo error) {
        hideWaitingDialog();
        bindButton.setEnabled(true);
        showLongToast(error.formatText());
    }

    @Override
    public void showClearParamsSuccess() {
        // A successful clear leaves this page for the main page and finishes the activity.
        hideWaitingDialog();
        enterMainPager();
    }

    @Override
    public void showClearParamsFailed(ErrorInfo error) {
        hideWaitingDialog();
        // The presenter's error text is appended on a new line after the fixed message.
        showShortToast("\u6e05\u9664\u8bbe\u5907\u53c2\u6570\u5931\u8d25\n" + error.text);
    }

    @Override
    public void showForgetDeviceSuccess() {

    }

    @Override
    public void showForgetDeviceFailed() {

    }

    @Override
    public void setPresenter(DeviceConfigContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // Remote devices connect straight away. Local devices first compare build kinds: a
        // debuggable device is refused when AppConfig.IS_RELEASE_VERSION is set, and a
        // non-debuggable device is refused when the app is neither release nor debug. Otherwise
        // the id dialog opens with action 1.
        if (viewId == R.id.connectDevice) {
            if (deviceInfo.isRemoteDevice()) {      // 远程设备：连接
                startConnect();
            } else {    // 本地设备：版本校验
                if (deviceInfo.debuggable) {    // 开票服务程序为内测版
                    if (AppConfig.IS_RELEASE_VERSION) { // 终端程序为正式版
                        showLongToast("\u8bbe\u5907\u7684\u7cfb\u7edf\u662f\u5185\u6d4b\u7248\uff0c\u8bf7\u4f7f\u7528\u6d4b\u8bd5\u7248\u7684e\u5f00\u7968");
                        return;
                    }
                } else {    // 开票服务程序为正式版
                    if (!AppConfig.IS_RELEASE_VERSION && !AppConfig.IS_DEBUG_VERSION) {   // 终端程序为内测版
                        showLongToast("\u8bbe\u5907\u7684\u7cfb\u7edf\u662f\u6b63\u5f0f\u7248\uff0c\u8bf7\u4f7f\u7528\u6b63\u5f0f\u7248\u7684e\u5f00\u7968");
                        return;
                    }
                }
                showDeviceIdDialog(1);
            }
        } else if (viewId == R.id.bindDevice) {
            // Both bind and unbind need this permission. The toast formats in the name of
            // RoleRegistry.ROLE_ACCOUNT_ADMIN.
            if (!canManageDevice) {
                showShortToast(String.format("\u5f53\u524d\u7528\u6237\u6ca1\u6709\u6743\u9650\u4f7f\u7528\u6b64\u529f\u80fd\uff0c\u5982\u9700\u4f7f\u7528\u8bf7\u5148\u5207\u6362\u7528\u6237\u7684\u8d26\u53f7\n\u6b64\u529f\u80fd\u9700\u8981[ %s ] \u89d2\u8272", RoleRegistry.ROLE_ACCOUNT_ADMIN.name));
                return;
            }

            if (deviceInfo.isBinding) {
                showUnbindConfirm();    // 解绑
            } else {
                showDeviceIdDialog(0);  // 绑定
            }
        } else if (viewId == R.id.dis_connect_layout) {
            // 断开设备
            SimpleDialog dialog = new SimpleDialog(getActivity(), false, false);
            dialog.setTitle("\u65ad\u5f00\u6b64\u8bbe\u5907");
            dialog.setContent("\u65ad\u5f00\u540e\u5c06\u4e0d\u4f1a\u518d\u81ea\u52a8\u8fde\u63a5\u6b64\u8bbe\u5907");
            dialog.setContentGravity(Gravity.CENTER);
            dialog.setButtonLeft("\u53d6\u6d88");
            dialog.setButtonRight("\u786e\u5b9a");
            dialog.setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                @Override
                public void onButtonLeft(MaterialDialog materialDialog) {
                    materialDialog.dismiss();
                }

                @Override
                public void onButtonRight(MaterialDialog materialDialog) {
                    mPresenter.forgetDevice();
                    materialDialog.dismiss();
                }
            });
            dialog.show();
        } else if (viewId == R.id.device_ip_qr_code) {
            // Only the connected flag is checked here, even though the icon is only visible for
            // connected LAN devices. The local qrCodeImage shadows the field, and the 600x600 code
            // encodes deviceUrl. Tapping anywhere on the dialog's view dismisses it.
            if (connected) {
                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_device_ip_qr, null);
                ImageView qrCodeImage = (ImageView) dialogView.findViewById(R.id.qr_code);
                TextView remarkText = (TextView) dialogView.findViewById(R.id.remark);
                remarkText.setText("\u626b\u4e00\u626b\uff0c\u8fdb\u5165e\u5f00\u7968\u7f51\u9875\u7248");
                qrDialog = new AlertDialog.Builder(getActivity()).create();
                qrDialog.setView(dialogView);
                qrDialog.show();
                qrCodeImage.setImageBitmap(CommonUtils.createQRCode(deviceUrl, CommonUtils.COLOR_BLACK, 600, 600));
                dialogView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        qrDialog.dismiss();
                    }
                });
            } else {
                showLongToast(getString(R.string.connect_device_tips));
            }
        } else if (viewId == R.id.device_url) {
            // The LAN check comes first, so a remote device gets its own toast even when
            // disconnected.
            if (!lanDevice) {
                showLongToast("\u8fdc\u7a0b\u8bbe\u5907\u6682\u4e0d\u652f\u6301\u7f51\u9875\u7248");
                return;
            }

            if (connected) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(deviceUrl));
                startActivity(intent);
            } else {
                showLongToast(getString(R.string.connect_device_tips));
            }
        } else if (viewId == R.id.taxDisk_rl) {
            if (connected) {
                Intent intent = new Intent(getActivity(), TaxManagerActivity.class);
                startActivity(intent);
            } else {
                showLongToast(getString(R.string.connect_device_tips));
            }
        } else if (viewId == R.id.jksjInfoLayout) {
            if (connected) {
                startActivity(new Intent(getActivity(), JkSjInfoActivity.class));
            } else {
                showLongToast(getString(R.string.connect_device_tips));
            }
        } else if (viewId == R.id.diagnoseLayout) {
            // The only row that still works while disconnected: it asks for the device id (action
            // 2) and then opens diagnosis.
            if (connected) {
                openDiagnose();
            } else {
                showDeviceIdDialog(2);
            }
        } else if (viewId == R.id.reloadLayout) {
            if (connected) {
                showReloadConfirm();
            } else {
                showLongToast(getString(R.string.connect_device_tips));
            }
        } else if (viewId == R.id.clearParamsLayout) {
            if (connected) {
                showClearParamsConfirm();
            } else {
                showLongToast(getString(R.string.connect_device_tips));
            }
        }
    }

    /**
     * On confirm, reloadTaxData is called and the page leaves for the main page at once, without
     * waiting for any result callback.
     */
    private void showReloadConfirm() {
        SimpleDialog dialog = new SimpleDialog(getActivity(), false, false);
        dialog.setTitle("\u63d0\u793a");
        dialog.setContent("\u4f60\u786e\u5b9a\u9700\u8981\u91cd\u65b0\u52a0\u8f7d\u8bbe\u5907\u7684\u7a0e\u63a7\u6570\u636e\u5417\uff1f");
        dialog.setButtonLeft("\u53d6\u6d88");
        dialog.setButtonRight("\u786e\u5b9a");
        dialog.setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
            @Override
            public void onButtonLeft(MaterialDialog materialDialog) {
                materialDialog.dismiss();
            }

            @Override
            public void onButtonRight(MaterialDialog materialDialog) {
                materialDialog.dismiss();
                mPresenter.reloadTaxData();
                enterMainPager();
            }
        });

        dialog.show();
    }

    /**
     * Confirming calls unbindDevice; the result comes back through showUnbindDeviceSuccess or
     * showUnbindDeviceFailed.
     */
    private void showUnbindConfirm() {
        SimpleDialog dialog = new SimpleDialog(getActivity(), false, false);
        dialog.setTitle("\u89e3\u7ed1\u6b64\u8bbe\u5907");
        dialog.setContent("\u89e3\u7ed1\u8bbe\u5907\u540e\u5c06\u4e0d\u80fd\u4f7f\u7528\u6b64\u8bbe\u5907\uff0c\u9700\u8981\u518d\u6b21\u7ed1\u5b9a\u624d\u53ef\u4ee5\u4f7f\u7528");
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setButtonLeft("\u53d6\u6d88");
        dialog.setButtonRight("\u786e\u5b9a");
        dialog.setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
            @Override
            public void onButtonLeft(MaterialDialog materialDialog) {
                materialDialog.dismiss();
            }

            @Override
            public void onButtonRight(MaterialDialog materialDialog) {
                mPresenter.unbindDevice();
                materialDialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds a fresh dialog each time and stores its widgets in fields, because the shared
     * listeners and checkDeviceId read them later. The title shows the masked id. An action other
     * than 0, 1 or 2 sets no listener, but it is still stored in pendingAction for the scan path.
     */
    private void showDeviceIdDialog(int action) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm_device_id, null);
        devPrefixText = (TextView) root.findViewById(R.id.devPrefix);
        deviceIdInput = (EditText) root.findViewById(R.id.deviceId);
        errorTipsText = (TextView) root.findViewById(R.id.errorTips);

        View scanButton = root.findViewById(R.id.scanCode);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan result comes back through onActivityResult, which resumes the action in
                // pendingAction.
                openScanner();
            }
        });

        confirmDialog = new SimpleDialog(getActivity(), false, false);
        confirmDialog.setTitle(DeviceInfo.getHideId(deviceId));
        confirmDialog.setContent(root);
        confirmDialog.setButtonLeft("\u53d6\u6d88");
        confirmDialog.setButtonRight("\u786e\u5b9a");

        if (action == 0) {  // 绑定
            confirmDialog.setOnButtonClickListener(bindListener);
        } else if (action == 1) {   // 连接
            confirmDialog.setOnButtonClickListener(connectListener);
        } else if (action == 2) {   // 诊断
            confirmDialog.setOnButtonClickListener(diagnoseListener);
        }

        pendingAction = action;

        confirmDialog.show();
    }

    private void showClearParamsConfirm() {
        // This local variable shadows the confirmDialog field, so the id dialog and its checks are
        // not affected.
        SimpleDialog confirmDialog = new SimpleDialog(getContext(), false, false);
        confirmDialog.setTitle("\u8b66\u544a");
        confirmDialog.setContent("\u8be5\u64cd\u4f5c\u4f1a\u5c06\u5f53\u524d\u8bbe\u5907\u7684\u7a0e\u63a7\u76d8\u914d\u7f6e\u4fe1\u606f\u6e05\u9664,\u786e\u5b9a\u8981\u6267\u884c\u8be5\u64cd\u4f5c\u5417?");
        confirmDialog.setButtonLeft("\u53d6\u6d88");
        confirmDialog.setButtonRight("\u786e\u5b9a");
        confirmDialog.setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
            @Override
            public void onButtonLeft(MaterialDialog materialDialog) {
                materialDialog.dismiss();
            }

            @Override
            public void onButtonRight(MaterialDialog materialDialog) {
                materialDialog.dismiss();
                showWaitingDialog("\u6b63\u5728\u6e05\u9664\u6570\u636e,\u8bf7\u7a0d\u540e...");
                mPresenter.clearDeviceParams();
            }
        });
        confirmDialog.show();
    }

    private void openDiagnose() {
        Intent intent = new Intent(getActivity(), DeviceDiagnoseActivity.class);
        // The whole DeviceInfo is passed as a fastjson string under the "kDeviceInfo" extra.
        intent.putExtra("kDeviceInfo", JSON.toJSONString(deviceInfo));
        startActivity(intent);
    }

    private void openScanner() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("tip", "\u8bbe\u5907\u7684\u673a\u8eab\u7f16\u7801\u5370\u5237\u5728\u673a\u8eab\u7684\u5e95\u90e8");
        bundle.putInt("decode", 1);
        intent.putExtras(bundle);
        // The scanner returns its result to onActivityResult under AppConfig.REQ_QRCODE.
        startActivityForResult(intent, AppConfig.REQ_QRCODE);
    }

    /**
     * The three listeners differ only in their final step. Each requires the typed text to equal
     * deviceId without its first character; for example, deviceId "K12345678901234" expects
     * "12345678901234". A mismatch shows the error tip and keeps the dialog open.
     */
    private SimpleDialog.OnButtonClickListener bindListener = new SimpleDialog.OnButtonClickListener() {
        @Override
        public void onButtonLeft(MaterialDialog materialDialog) {
            materialDialog.dismiss();
        }

        @Override
        public void onButtonRight(MaterialDialog materialDialog) {
            String code = deviceId.substring(1);
            if (!deviceIdInput.getText().toString().equals(code)) {
                errorTipsText.setVisibility(View.VISIBLE);
                return;
            }
            // Passing deviceId itself makes the equality check succeed, so this call fills the
            // input and dismisses the dialog before binding.
            if (checkDeviceId(deviceId)) {
                startBind();
            }
        }
    };

    private SimpleDialog.OnButtonClickListener connectListener = new SimpleDialog.OnButtonClickListener() {
        @Override
        public void onButtonLeft(MaterialDialog materialDialog) {
            materialDialog.dismiss();
        }

        @Override
        public void onButtonRight(MaterialDialog materialDialog) {
            String code = deviceId.substring(1);
            if (!deviceIdInput.getText().toString().equals(code)) {
                errorTipsText.setVisibility(View.VISIBLE);
                return;
            }
            if (checkDeviceId(deviceId)) {
                // Same check as bindListener, then connect.
                startConnect();
            }
        }
    };

    private SimpleDialog.OnButtonClickListener diagnoseListener = new SimpleDialog.OnButtonClickListener() {
        @Override
        public void onButtonLeft(MaterialDialog materialDialog) {
            materialDialog.dismiss();
        }

        @Override
        public void onButtonRight(MaterialDialog materialDialog) {
            String code = deviceId.substring(1);
            if (!deviceIdInput.getText().toString().equals(code)) {
                errorTipsText.setVisibility(View.VISIBLE);
                return;
            }
            if (checkDeviceId(deviceId)) {
                // Same check as bindListener, then open diagnosis without a connection.
                openDiagnose();
            }
        }
    };

    /**
     * The waiting dialog goes up before the presenter call; showConnectDeviceSuccess and
     * showConnectDeviceFailed both hide it.
     */
    private void startConnect() {
        showWaitingDialog("\u6b63\u5728\u8fde\u63a5\u8bbe\u5907\uff0c\u8bf7\u7a0d\u5019...");
        mPresenter.connectDevice();
    }

    /**
     * Its matching hide is in showBindDeviceSuccess and showBindDeviceFailed.
     */
    private void startBind() {
        showWaitingDialog("\u6b63\u5728\u7ed1\u5b9a\u8bbe\u5907\uff0c\u8bf7\u7a0d\u5019...");
        mPresenter.bindDevice();
    }

    /**
     * Once any id dialog has existed, the input is overwritten with the id minus its first
     * character, so a scanned code appears in the field. On a mismatch it shows the dialog's error
     * tip, or a toast if no dialog was ever built, and returns false. On a match it dismisses the
     * dialog and returns true.
     */
    private boolean checkDeviceId(String id) {
        if (confirmDialog != null) {
            deviceIdInput.setText(id.substring(1));
        }

        if (!deviceId.equals(id)) {
            if (errorTipsText != null) {
                errorTipsText.setVisibility(View.VISIBLE);
            } else {
                showShortToast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u673a\u8eab\u7f16\u7801");
            }
            return false;
        } else {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than a successful REQ_QRCODE scan are ignored, and so are missing or empty
        // payloads.
        if (resultCode == Activity.RESULT_OK && requestCode == AppConfig.REQ_QRCODE) {
            if (data == null) {
                return;
            }
            byte[] result = data.getByteArrayExtra("result");
            if (result == null || result.length == 0) {
                return;
            }
            // Decoded with the platform default charset (UTF-8 on Android). The scanned id must be
            // exactly 15 characters before it is compared with deviceId.
            String id = new String(result);
            if (id.length() != 15) {
                showShortToast("\u65e0\u6548\u7684\u673a\u8eab\u7f16\u7801\uff0c\u8bf7\u91cd\u65b0\u626b\u63cf");
                return;
            }
            if (checkDeviceId(id)) {
                // Bind, connect and diagnose continue from a scan. Any other pending action gets a
                // toast instead.
                if (pendingAction == 0) {
                    startBind();
                } else if (pendingAction == 1) {
                    startConnect();
                } else if (pendingAction == 2) {
                    openDiagnose();
                } else {
                    showShortToast("\u672a\u77e5\u52a8\u4f5c");
                }
            }
        }
    }

    /**
     * Opens the "page.main_page" function through the app launcher, then finishes this page's
     * activity.
     */
    public void enterMainPager() {
        BaseAppContext.getInstance().getLauncher().openFunction("page.main_page", null);
        finishActivity();
    }
}
