/*
 * Lets the user pick a Wi-Fi network for the device and submit it, with an optional static IP
 * setup. Scan results come from the presenter through the ApListView callbacks and fill a list
 * held by this fragment, which is shown in a dialog. Tapping an entry stores it in selectedAp and
 * fills the name and password fields. The presenter must be set through setPresenter before
 * onResume, which asks it to restore an earlier choice. Starting the configuration checks the
 * inputs, writes the password into the chosen entry, hands it and the IP settings to the
 * presenter, and then moves to the next page.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.device.model.ApInfo;
import com.bralevex.tcbox.base.device.model.IpConfig;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.dialog.DisplayUtils;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.device.printer.adapter.WifiListAdapter;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * WiFi设置界面：
 * 1.显示Wi-Fi选择列表，并启动WiFi扫描；选择后，可以输入密码；
 * 2.确认后保存所选Wi-Fi及IP配置，进入下一页面；
 * 3.非正式版本可以显示高级IP设置；
 * 4.密码输入时可以显示/隐藏密码原文；
 */

public class WifiConfigFragment extends ViewFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextView
        .OnEditorActionListener, WifiListAdapter.OnWifiClickListener, ApListContract.ApListView {
    /**
     * The adapter and the dialog are built together in showWifiListDialog. wifiListDialog is set
     * to null in onDestroyView, so code that runs later must check it.
     */
    private WifiListAdapter wifiAdapter;                    // WiFi列表适配器
    private MaterialDialog wifiListDialog;    // WiFi列表对话框

    /**
     * The fragment owns this list, and the adapter is given the same instance. Updates therefore
     * use clear and addAll, not replacement.
     */
    private List<ApInfo> apList;

    private ApListContract.ApListPresenter mPresenter;

    private CheckBox showPwdCheck;      // 显示密码（原文）选择框
    private CheckBox showAdvancedCheck; // 显示高级设置
    /**
     * Wraps the IP settings part of the layout. It is hidden unless the advanced check box is on
     * in a non-release build.
     */
    private IpConfigPresenter ipConfigView;

    private TextView currentWifiName;           // 用户选择的Wi-Fi名称
    private RecyclerView wifiListView;
    private ProgressBar scanProgress;
    private EditText passwordInput;

    /**
     * Set together with the shown name in showSelectedAp and onItemClicked. confirmSelectedAp
     * writes the typed password into this object.
     */
    private ApInfo selectedAp;

    private String logTag = WifiConfigFragment.class.getSimpleName();

    public WifiConfigFragment() {
    }

    public static WifiConfigFragment newInstance() {
        return new WifiConfigFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the menu item for switching to LAN
        // appears.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_config_device_wifi, container, false);
        setToolbar(view, R.id.toolbar, true);

        currentWifiName = (TextView) view.findViewById(R.id.current_wifi_name);
        passwordInput = (EditText) view.findViewById(R.id.wifi_pwd);
        // Lets the keyboard's action key hide the soft keyboard; see onEditorAction.
        passwordInput.setOnEditorActionListener(this);

        ((TextView) view.findViewById(R.id.cannot_found_wifi)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.startConfig)).setOnClickListener(this);

        // IP配置项
        ipConfigView = new IpConfigPresenter(view.findViewById(R.id.ipConfig));
        // Starts hidden. The check box listener below is the only code that makes it visible,
        // through setIpConfigVisible.
        ipConfigView.getView().setVisibility(View.GONE);
        view.findViewById(R.id.showAdvancedLayout).setOnClickListener(this);
        showAdvancedCheck = (CheckBox) view.findViewById(R.id.showAdvanced);
        // Release builds cannot toggle the box. The listener also ANDs with the release flag, so
        // the IP form stays hidden there even when the box is checked from code, for example by
        // showSelectedAp with a static config.
        showAdvancedCheck.setEnabled(!AppConfig.IS_RELEASE_VERSION);
        showAdvancedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                setIpConfigVisible(b && !AppConfig.IS_RELEASE_VERSION);
            }
        });
        if (AppConfig.IS_RELEASE_VERSION) {
            view.findViewById(R.id.showAdvancedLayout).setVisibility(View.GONE);
            view.findViewById(R.id.showAdvanced).setVisibility(View.GONE);
        }

        showPwdCheck = (CheckBox) view.findViewById(R.id.showPwd);
        currentWifiName.setOnClickListener(this);

        // Builds the list dialog and adapter without showing them, so scanProgress and wifiAdapter
        // exist before any scan callback arrives.
        showWifiListDialog(false);

        showPwdCheck.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (wifiListDialog != null) {
            wifiListDialog.dismiss();
        }
        // Setting this to null lets a recreated view build a new dialog in showWifiListDialog. It
        // also makes the delayed dismiss in onItemClicked do nothing.
        wifiListDialog = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the saved selection into the fields. mPresenter must already be set at this
        // point.
        mPresenter.start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuInflater mi = new MenuInflater(getActivity());
        mi.inflate(R.menu.menu_config_device_wifi, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The LAN switch is a menu item, so it is handled here.
        if (id == R.id.toLan) {
            openLanPage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void showScanAp() {
        scanProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideScanAp() {
        scanProgress.setVisibility(View.GONE);
        // Each scan end, and each scan error through the presenter, schedules another scan 7
        // seconds later. Once a tap on the Wi-Fi name starts scanning, it keeps repeating.
        scanProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.refreshApList();
            }
        }, 7000);
    }

    @Override
    public void showApList(List<ApInfo> apList) {
        Log.i(logTag, "" + apList.size());
        // An empty result keeps the previous entries on screen instead of clearing the list.
        if (apList.size() > 0) {
            this.apList.clear();
            this.apList.addAll(apList);

            wifiAdapter.setItemList(this.apList);
            wifiAdapter.notifyDataSetChanged();
        }
    }

    private void showWifiListDialog(boolean show) {
        // On second and later calls, this rebinds the current list and shows the existing dialog
        // whatever the flag says. The flag matters only when the dialog is first built.
        if (wifiListDialog != null) {
            wifiAdapter.setItemList(apList);
            wifiAdapter.notifyDataSetChanged();
            wifiListDialog.show();

            // The window size is set after show(). The height is the screen height minus 46 dp and
            // the status bar. For example, on a 1920-pixel screen where 46 dp converts to 138 and
            // the status bar is 72, the height is 1920 - 138 - 72 = 1710.
            WindowManager.LayoutParams params = wifiListDialog.getWindow().getAttributes();
            params.width = DisplayUtils.getScreenWidth(getActivity());
            params.height = DisplayUtils.getScreenHeight(getActivity()) - DisplayUtils.dip2px(getActivity(), 46) - DisplayUtils
                    .getStatusHeight(getActivity());
            wifiListDialog.getWindow().setAttributes(params);
        } else {
            View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_wifi_list, null);
            wifiListView = (RecyclerView) customView.findViewById(R.id.wifi_list);
            scanProgress = (ProgressBar) customView.findViewById(R.id.progressBar);

            wifiListView.setLayoutManager(new LinearLayoutManager(getActivity()));
            wifiAdapter = new WifiListAdapter();
            wifiAdapter.setItemOnClickedListener(this);
            apList = new ArrayList<>();
            wifiAdapter.setItemList(apList);
            wifiListView.setAdapter(wifiAdapter);

            // Cancelable, so the list can be closed without changing the current selection.
            wifiListDialog = new MaterialDialog.Builder(getContext()).customView(customView, false).cancelable(true).build();
            if (show) {
                wifiListDialog.show();
                WindowManager.LayoutParams params = wifiListDialog.getWindow().getAttributes();
                params.width = DisplayUtils.getScreenWidth(getActivity());
                params.height = DisplayUtils.getScreenHeight(getActivity()) - DisplayUtils.dip2px(getActivity(), 46) - DisplayUtils
                        .getStatusHeight(getActivity());
                wifiListDialog.getWindow().setAttributes(params);
            }
        }
    }

    @Override
    public void showSelectedAp(ApInfo ap, IpConfig ipConfig) {
        // With no restored choice, the fields keep their layout defaults.
        if (ap == null) {
            return;
        }
        currentWifiName.setText(ap.ssid);
        passwordInput.setText(ap.psk);
        passwordInput.setEnabled(true);

        this.selectedAp = ap;

        // The name and password are filled in even when no IP settings were saved.
        if (ipConfig == null) {
            return;
        }
        ipConfigView.setIpConfig(ipConfig);
        // Checking the box runs its listener, which shows the IP form for a static config outside
        // release builds.
        showAdvancedCheck.setChecked(ipConfig.isStaticAssign());
    }

    @Override
    public void setPresenter(ApListContract.ApListPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.current_wifi_name) {
            // Opens the list and starts a scan. Results come back through showScanAp, showApList
            // and hideScanAp.
            showWifiListDialog(true);
            mPresenter.refreshApList();

        } else if (id == R.id.startConfig) {
            checkAndStartConfig();

        } else if (id == R.id.showAdvancedLayout) {
            // Tapping the row toggles the box, which then runs the box's own listener.
            showAdvancedCheck.setChecked(!showAdvancedCheck.isChecked());

        } else if (id == R.id.cannot_found_wifi) {
            // The left button is passed null, so the dialog shows only the right button. Both
            // handlers just close it.
            new SimpleDialog(getActivity(), false, false).setTitle("找不到Wi-Fi").setContent(getResources().getString(R.string
                    .cannot_found_wifi_remark)).setButtonLeft(null).setButtonRight("我知道了").setOnButtonClickListener(new
                    SimpleDialog.OnButtonClickListener() {
                @Override
                public void onButtonLeft(MaterialDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onButtonRight(MaterialDialog dialog) {
                    dialog.dismiss();
                }
            }).show();

        } else if (id == R.id.toLan) {
            openLanPage();
        }
    }

    private void openLanPage() {
        showPage(IpConfigFragment.class, null, null);
        clearBackStack();
    }

    /**
     * 发起网络配置，检查用户的输入条件：
     * 1.有效的Wi-Fi名称；
     * 2.密码要么为空，要么>=8位；
     * 3.IP配置项需通过检查；
     */
    private void checkAndStartConfig() {
        // wifi是否有效
        if (currentWifiName.getText().toString().equals("") || currentWifiName.getText().toString().equals("点击选择Wi-Fi")) {
            showLongToast("请先选择Wi-Fi");
            return;
        }

        // 密码验证
        int pwdLength = passwordInput.getText().length();
        // Lengths 1 to 7 stop here with a message, while an empty password or one of 8 or more
        // characters passes. For example, 5 characters is rejected and 8 is accepted.
        if (pwdLength < 8 && pwdLength != 0) {
            if (pwdLength > 0) {
                showLongToast("密码长度必须大于8位");
            }
            return;
        }

        // The IP fields are checked even when the IP form is hidden.
        if (!ipConfigView.checkFields()) {
            return;
        }
        confirmSelectedAp();
    }

    /**
     * Wi-Fi已经确认
     * 1.保存密码
     * 2.提交所选Wi-Fi及IP配置，进入下一页面
     */
    private void confirmSelectedAp() {
        ApInfo ap = selectedAp;
        // Writes the password into the selected ApInfo object itself. The object passed to the
        // presenter, and any later showSelectedAp of it, therefore carries the password.
        ap.psk = passwordInput.getText().toString();

        mPresenter.setSelectedAp(ap, ipConfigView.getIpConfig());

        // The presenter has already stored the choice before the page changes.
        showNextPage();
    }

    private void setIpConfigVisible(boolean enable) {
        ipConfigView.getView().setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    //选择wifi列表
    @Override
    public void onItemClicked(ApInfo ap, int position) {
        selectedAp = ap;
        currentWifiName.setText(ap.ssid);
        passwordInput.setEnabled(true);
        passwordInput.setText(selectedAp.psk);
        // Waits 400 ms before closing the list. The null check covers a view destroyed during that
        // delay, because onDestroyView sets the dialog to null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (wifiListDialog == null) {
                    return;
                }
                wifiListDialog.dismiss();
                passwordInput.requestFocus();
            }
        }, 400);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // When checked, the password shows as plain text; when unchecked, it is masked.
        if (b) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // 设置EditText文本到最后
        passwordInput.setSelection(passwordInput.getText().toString().length());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the password field has this listener. It hides the keyboard and returns false, so
        // the default editor action still runs.
        if (textView == passwordInput) {
            hideSoftKeyboard();
        }
        return false;
    }
}
