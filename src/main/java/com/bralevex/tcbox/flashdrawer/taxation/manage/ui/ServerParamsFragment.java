/*
 * Fragment page where the user edits and tests server parameters, acting as the
 * ServerParamsContract view. Loading waits until the page is first selected; after that, the
 * presenter fills the form through showTaxServerParams and showServerParams. Save and
 * connection-test clicks gather the form, open a waiting dialog and hand the values to the
 * presenter, and the save click also validates first. Presenter callbacks close the dialog and
 * report the outcome. currentParams keeps the last values shown, so fields the form does not edit
 * survive a save.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bralevex.tcbox.client.service.AddressInfo;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.dialog.ParamValidator;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;
import com.bralevex.tcbox.ui.base.OnPageSelectedListener;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.base.ViewUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <pre>
 *     desc   : 服务器参数配置
 * </pre>
 */

public class ServerParamsFragment extends ViewFragment implements View.OnClickListener, ServerConfigForm.ServerConnectListener,
        ServerParamsContract.ServerParamsView, OnPageSelectedListener {

    private ServerParamsContract.ServerParamsPresenter mPresenter;

    /**
     * Set once startQuery runs, so later page selections don't query again.
     */
    private boolean queryStarted;

    /**
     * Starts as an empty TaxServerParams, so collectServerParams and the null fallback in
     * showTaxServerParams have something to copy before the first query returns.
     */
    private TaxServerParams currentParams = new TaxServerParams();

    private Button saveButton;

    private ServerConfigForm serverPanel;

    private ParamValidator validator = new ParamValidator();

    public static ServerParamsFragment newInstance() {
        return new ServerParamsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_taxserver_param, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Opens a waiting dialog with request code 17, which cancelAction maps to
     * cancelTaxServerParams if the user cancels it. presenter.start then shows cached values and
     * begins the load. mPresenter must already be set by the presenter's constructor.
     */
    public void startQuery() {
        showWaitingDialog("\u53c2\u6570\u67e5\u8be2\u4e2d\uff0c\u8bf7\u7a0d\u5019...", 17);
        mPresenter.start();
        queryStarted = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any running connection test when the page pauses.
        mPresenter.cancelTestCbDz();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initViews(View rootView) {
        serverPanel = new ServerConfigForm(rootView);
        serverPanel.setListener(this);
        saveButton = (Button) rootView.findViewById(R.id.saveParams);
        saveButton.setOnClickListener(this);
    }

    /**
     * Validation runs first and shows its own toast on failure, so no dialog opens and nothing is
     * sent for a bad form.
     */
    private void saveServerParams() {
        if (!validateForm()) {
            return;
        }

        TaxServerParams serverParams = collectServerParams();
        showWaitingDialog("\u6b63\u5728\u4fdd\u5b58\u53c2\u6570\uff0c\u8bf7\u7a0d\u5019...");
        mPresenter.saveTaxServerParams(serverParams);
    }

    @Override
    public void setPresenter(ServerParamsContract.ServerParamsPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // Presenter callbacks use this to drop results once the fragment is no longer added to its
        // activity.
        return isAdded();
    }

    @Override
    protected void cancelAction(int requestCode) {
        // These codes match those passed to showWaitingDialog: 17 by startQuery and 18 by
        // doServerConnectTest. Any other code does nothing.
        switch (requestCode) {
            case 17:
                mPresenter.cancelTaxServerParams();
                break;
            case 18:
                mPresenter.cancelTestCbDz();
                break;
            default:
                break;
        }
    }

    /**
     * Starts from currentParams.copy() and overwrites only sjcbdz, sjcbdk, sjcbhz and zdcbfx from
     * the form. Values the form doesn't edit, such as fpggdm, are kept.
     */
    private TaxServerParams collectServerParams() {
        TaxServerParams serverParams = currentParams.copy();
        TaxServerParams panelParams = serverPanel.getServerParams();

        serverParams.sjcbdz = panelParams.sjcbdz;
        serverParams.sjcbdk = panelParams.sjcbdk;
        serverParams.sjcbhz = panelParams.sjcbhz;
        serverParams.zdcbfx = panelParams.zdcbfx;

        return serverParams;
    }

    @Override
    public void showTaxServerParams(TaxServerParams taxServerParams) {
        // A null argument redisplays a copy of the current values instead of failing. Either way,
        // currentParams is replaced by a copy of what is shown.
        if (taxServerParams == null) {
            taxServerParams = currentParams.copy();
        }
        currentParams = taxServerParams.copy();
        serverPanel.showServerParams(taxServerParams);
    }

    @Override
    public void showSaveSuccess(String message) {
        hideWaitingDialog();
        hideSoftKeyboard();
        showShortToast(message);
    }

    @Override
    public void showSaveFailed(String message) {
        hideWaitingDialog();
        ViewUtils.showLongToast(message);
    }

    @Override
    public void showServerParams(List<AddressInfo> gpInfoList) {
        hideWaitingDialog();
        serverPanel.showServerList(gpInfoList);
    }

    @Override
    public void showServerFailed(String message) {
        hideWaitingDialog();
        showLongToast(message);
    }

    @Override
    public void showServerConnectResult(boolean result, String message) {
        // The panel shows the result first and then the dialog closes. Only a failed test adds a
        // long toast carrying the message.
        serverPanel.showServerConnectResult(result, message);
        hideWaitingDialog();
        if (!result) {
            showLongToast("\u6d4b\u8bd5\u5931\u8d25\uff1a" + message);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.saveParams) {
            saveServerParams();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finishActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in order (address, port, upload path) and stop at the first failure, which shows
     * its own toast.
     */
    private boolean validateForm() {
        TaxServerParams tempServerParams = serverPanel.getServerParams();

        if (TextUtils.isEmpty(tempServerParams.sjcbdz)) {
            showShortToast("\u670d\u52a1\u5668\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }

        // Addresses accepted by validator.validate take the IP route and must also pass validateIP
        // and the pattern below. All other addresses must match the host-name pattern.
        if (validator.validate(tempServerParams.sjcbdz)) {
            if (validator.validateIP(tempServerParams.sjcbdz)) {
                String regex = "[1-9]\\d*(\\.([1-9]\\d*|0))+";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(tempServerParams.sjcbdz);
                if (!m.matches()) {
                    showShortToast("服务器地址不能为" + tempServerParams.sjcbdz);
                    return false;
                }
            }
            else {
                showShortToast("\u670d\u52a1\u5668\u5730\u5740\u683c\u5f0f\u4e0d\u5bf9");
                return false;
            }
        }
        else {
            // Needs labels of 1 to 63 letters, digits or hyphens, none starting with a hyphen.
            // There must be at least two labels, with an optional trailing dot. For example,
            // "example.com" passes, while "localhost" and "-a.com" fail.
            String regex = "[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+\\.?";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(tempServerParams.sjcbdz);
            if (!m.matches()) {
                showShortToast("\u670d\u52a1\u5668\u5730\u5740\u683c\u5f0f\u4e0d\u5bf9");
                return false;
            }
        }

        if (TextUtils.isEmpty(tempServerParams.sjcbdk)) {
            showShortToast("\u670d\u52a1\u5668\u7aef\u53e3\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        } else {
            int portNum = TaxNumberFormat.parseInt(tempServerParams.sjcbdk);
            // Accepts 0 to 65535 inclusive; the empty branch lets in-range ports fall through to
            // the next check.
            if (portNum <= 65535 && portNum >= 0) {

            } else {
                showShortToast("\u670d\u52a1\u5668\u7aef\u53e3\u8303\u56f4\u4e3a0-65535");
                return false;
            }

        }

        if (!validateUploadAddress(tempServerParams)) {
            return false;
        }

        return true;
    }

    private boolean validateUploadAddress(TaxServerParams tempServerParams) {
        if (TextUtils.isEmpty(tempServerParams.sjcbhz)) {
            showShortToast("\u6284\u62a5\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }

        // Needs one or more "/segment" parts made of letters, digits, underscores or hyphens, with
        // an optional trailing slash. For example, "/api/upload" and "/api/" pass, while "api" and
        // "/a//b" fail.
        String regex = "(/([A-Za-z0-9_-])+)+/?"; // 抄报地址正则规则
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(tempServerParams.sjcbhz);
        if (!m.matches()) {
            showShortToast("\u6284\u62a5\u5730\u5740\u683c\u5f0f\u9519\u8bef");
            return false;
        }
        return true;
    }

    @Override
    public void doServerConnectTest() {
        setWaitingDialogDelayShow(300);
        showWaitingDialog("\u6b63\u5728\u8fdb\u884c\u8fde\u63a5\u6d4b\u8bd5\uff0c\u8bf7\u7a0d\u5019...", 18);
        // Sends the form values merged into currentParams. Unlike save, no validation runs first.
        mPresenter.doTestServerConnect(collectServerParams(), null);
    }

    @Override
    public void onPageSelected() {
        // Starts the first query the first time this page is shown.
        if (!queryStarted) {
            startQuery();
        }
    }

}
