/*
 * Shows and validates the tax server address form of the setup wizard and passes saves and
 * connection tests to the TaxServerPresenter that attaches itself through setPresenter. When the
 * activity is created, it shows a waiting dialog and calls start; the answers arrive through the
 * show methods. showTaxServerParams keeps a copy of the loaded params as the baseline. The next
 * button validates the form, merges the edited fields into a copy of that baseline, and skips the
 * presenter when nothing changed. Waiting dialogs tagged 17 and 18 are cancelled through
 * cancelAction.
 */
package com.bralevex.tcbox.flashdrawer.device.setupwizard.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.ServerConfigForm;
import com.bralevex.tcbox.flashdrawer.dialog.ParamValidator;
import com.bralevex.tcbox.client.service.AddressInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaxServerParamsFragment extends ViewFragment implements
        View.OnClickListener, TaxServerContract.TaxServerView, ServerConfigForm.ServerConnectListener {

    private TaxServerContract.TaxServerPresenter mPresenter;

    private ServerConfigForm formView;
    /**
     * Baseline of the last shown params. saveParams compares against it, and collectServerParams
     * copies it so that fields the form does not edit are kept in the saved params.
     */
    private TaxServerParams serverParams = new TaxServerParams();
    private ParamValidator validator = new ParamValidator();

    public static TaxServerParamsFragment newInstance() {
        return new TaxServerParamsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_setup_taxserver_params, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        showWaitingDialog(getString(R.string.waiting_query), 17);
        mPresenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Any running connection test is cancelled whenever the fragment pauses.
        mPresenter.cancelTestCbDz();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setupViews(View root) {
        setToolbar(root, R.id.toolbar, true);

        formView = new ServerConfigForm(root);
        formView.setListener(this);

        View submitBtn = root.findViewById(R.id.next);
        submitBtn.setOnClickListener(this);
    }

    /**
     * 保存税控服务器参数
     */
    private void saveParams() {
        if (!validateInput()) return;

        TaxServerParams params = collectServerParams();
        // Unchanged params skip the presenter and go straight to the next page through
        // showSaveSuccess.
        if (this.serverParams.equals(params)) {
            showSaveSuccess("");
            return;
        }
        showWaitingDialog(getString(R.string.waiting_save));
        mPresenter.saveTaxServerParams(params);
    }

    @Override
    public void setPresenter(TaxServerContract.TaxServerPresenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // Presenter callbacks check this, so results that arrive after the fragment is detached
        // are dropped.
        return isAdded();
    }

    @Override
    protected void cancelAction(int actionId) {
        switch (actionId) {
            case 17:
                mPresenter.cancelTaxServerParams();
                break;
            case 18:
                mPresenter.cancelTestCbDz();
                break;
        }
    }

    private TaxServerParams collectServerParams() {
        // Only sjcbdz, sjcbdk, sjcbhz and zdcbfx come from the form; every other field is taken
        // from the baseline.
        TaxServerParams params = this.serverParams.copy();
        TaxServerParams input = formView.getServerParams();
        params.sjcbdz = input.sjcbdz;
        params.sjcbdk = input.sjcbdk;
        params.sjcbhz = input.sjcbhz;
        params.zdcbfx = input.zdcbfx;
        return params;
    }

    @Override
    public void showTaxServerParams(final TaxServerParams params) {
        TaxServerParams paramsLocal = params;
        // A null result keeps the current baseline and shows it again.
        if (paramsLocal == null) {
            paramsLocal = this.serverParams.copy();
        }
        this.serverParams = paramsLocal.copy();
        this.formView.showServerParams(paramsLocal);
    }

    @Override
    public void showSaveSuccess(String message) {
        hideWaitingDialog();
        hideSoftKeyboard();
        showNextPage();
    }

    @Override
    public void showSaveFailed(String message) {
        hideWaitingDialog();
        showLongToast(message);
    }

    @Override
    public void showServerParams(List<AddressInfo> serverParams) {
        hideWaitingDialog();
        this.formView.showServerList(serverParams);
    }

    @Override
    public void showServerFailed(String message) {
        hideWaitingDialog();
        showLongToast(message);
    }

    @Override
    public void showServerConnectResult(boolean state, String msg) {
        this.formView.showServerConnectResult(state, msg);
        hideWaitingDialog();
        // A failed test also shows a long toast; a passing one is shown only in the form.
        if (!state) {
            showLongToast("测试失败：" + msg);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.next) {
            saveParams();
        }
    }

    private boolean validateInput() {
        TaxServerParams input = formView.getServerParams();
        // validate input
        if (TextUtils.isEmpty(input.sjcbdz)) {
            showShortToast("服务器地址不能为空");
            return false;
        } else {
            if (validator.validate(input.sjcbdz)) {
                if (!validator.validateIP(input.sjcbdz)) {
                    showShortToast("服务器地址格式不对");
                    return false;
                } else {
                    Pattern pattern = Pattern.compile("[1-9]\\d*(\\.([1-9]\\d*|0))+");
                    Matcher matcher = pattern.matcher(input.sjcbdz);
                    if (!matcher.matches()) {
                        showShortToast("服务器地址不能为" + input.sjcbdz);
                        return false;
                    }
                }
            } else {
                // Any other address must be at least two dot-separated labels of up to 63 letters,
                // digits or hyphens, each starting with a letter or digit, with an optional
                // trailing dot: example.com passes, localhost fails.
                Pattern pattern = Pattern.compile("[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+\\.?");
                Matcher matcher = pattern.matcher(input.sjcbdz);
                if (!matcher.matches()) {
                    showShortToast("服务器地址格式不对");
                    return false;
                }
            }
        }
        if (TextUtils.isEmpty(input.sjcbdk)) {
            showShortToast("服务器端口不能为空");
            return false;
        } else {
            int dk = TaxNumberFormat.parseInt(input.sjcbdk);
            // The port must lie between 0 and 65535 inclusive, so 70000 is rejected.
            if (dk > 65535 || dk < 0) {
                showShortToast("服务器端口范围为0-65535");
                return false;
            }
        }

        if (!validateReportPath(input)) {
            return false;
        }
        return true;
    }

    private boolean validateReportPath(TaxServerParams input) {
        if (TextUtils.isEmpty(input.sjcbhz)) {
            showShortToast("抄报地址不能为空");
            return false;
        }
        // The path needs one or more /segment parts made of letters, digits, underscores or
        // hyphens, with an optional trailing slash: /a/b/ passes, while a/b and / fail.
        Pattern pattern = Pattern.compile("(/([A-Za-z0-9_-])+)+/?");
        Matcher matcher = pattern.matcher(input.sjcbhz);
        if (!matcher.matches()) {
            showShortToast("抄报地址格式错误");
            return false;
        }
        return true;
    }

    @Override
    public void doServerConnectTest() {
        int delayMs = 300;
        // Sets a 300 ms delay for the waiting dialog. Tag 18 makes cancelling the dialog call
        // cancelTestCbDz.
        setWaitingDialogDelayShow(delayMs);
        showWaitingDialog("正在进行连接测试，请稍候...", 18);

        TaxServerParams input = collectServerParams();
        // The presenter ignores this argument and reads the device params from its store, so null
        // is passed.
        TaxDiskParams deviceParams = null;
        mPresenter.doTestServerConnect(input, deviceParams);
    }
}
