/*
 * Screen for the flat-feed printer's top-margin offset: it shows the printer model and a margin
 * field, and lets the user pick an offset, print a sample and save the new margin through the
 * presenter. Each device round trip opens a waiting dialog with a request code (17 query, 18
 * print, 19 save), and cancelAction maps that code back to the matching presenter cancel. Results
 * return through the View2 methods. printerParams holds the last config known from the device,
 * while currentMargin holds the unsaved choice. An empty model blocks margin edits and sample
 * printing, and the printer is queried each time the page is selected.
 */
package com.bralevex.tcbox.flashdrawer.device.printersetup.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.taxdevice.model.PrinterConfig;
import com.bralevex.tcbox.ui.base.OnPageSelectedListener;
import com.bralevex.tcbox.ui.base.ViewFragment;

public final class FlatPrinterSetupFragment extends ViewFragment implements View.OnClickListener,
        PrinterSetupContract.View2, OnPageSelectedListener {
    private PrinterSetupContract.Presenter mPresenter;
    /**
     * Baseline config, blank at start; every margin choice is compared with its rounded topMargin,
     * and an empty model means no printer was found.
     */
    private PrinterConfig printerParams = new PrinterConfig();
    private SimpleDialog marginDialog;
    private EditText printerModelField;
    private EditText topMarginField;
    /**
     * Margin in millimetres picked but not yet saved; it doubles as the picker index, since index
     * i is labelled as i millimetres down.
     */
    private int currentMargin;
    private ImageView topMarginArrow;
    private Button printSampleButton;
    private Button saveOffsetButton;
    private OffsetPicker offsetPicker;

    public static FlatPrinterSetupFragment newInstance() {
        return new FlatPrinterSetupFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_setup_printer_flat, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        printSampleButton = (Button) view.findViewById(R.id.print_sample);
        printSampleButton.setOnClickListener(this);

        saveOffsetButton = (Button) view.findViewById(R.id.save_offset);
        // Starts disabled and is enabled only while currentMargin differs from the saved margin.
        saveOffsetButton.setEnabled(false);
        saveOffsetButton.setOnClickListener(this);
        topMarginArrow = (ImageView) view.findViewById(R.id.topMarginArrow);
        topMarginArrow.setOnClickListener(this);
        printerModelField = (EditText) view.findViewById(R.id.printer_model);
        topMarginField = (EditText) view.findViewById(R.id.topMarginField);
        topMarginField.setOnClickListener(this);
        WebView setupTips = (WebView) view.findViewById(R.id.setupTips);
        setupTips.loadUrl("file:///android_asset/flat_setup_margin_help.html");

        // The picker must exist before resetPrinterParams, because updatePrinterParams writes into
        // offsetPicker.
        showMarginPicker();


        resetPrinterParams();
    }

    private void showMarginPicker() {
        View marginPickerRoot = LayoutInflater.from(getContext()).inflate(R.layout.page_number_picker, null);

        // Ten labels: index 0 means no offset and index i means i millimetres down, so the chosen
        // index is itself the margin, from 0 to 9.
        String[] values = new String[10];
        values[0] = "无偏移";
        for (int i = 1; i < 10; i++) {
            values[i] = String.format("往下%d毫米", i);
        }
        offsetPicker = new OffsetPicker(marginPickerRoot, values);
        offsetPicker.setMinValue(0);
        offsetPicker.setMaxValue(values.length - 1);
        offsetPicker.setValue(0);

        marginDialog = new SimpleDialog(getActivity(), false, false);
        marginDialog.setTitle("选择上边距")
                .setContent(offsetPicker.getView())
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
                        onMarginPicked();
                    }
                });
    }

    private void onMarginPicked() {
        currentMargin = offsetPicker.getValue();
        // Compares with the rounded saved value: a saved 2.4 rounds to 2, so picking 3 enables
        // saving and picking 2 disables it again.
        saveOffsetButton.setEnabled(currentMargin != Math.round(printerParams.topMargin));

        topMarginField.setText(offsetPicker.getDisplayValue());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void queryPrinter() {
        setWaitingDialogDelayShow(300);
        showWaitingDialog("正在检测打印机...", 17);
        // Asks for printer 1's parameters; the answer arrives in updatePrinterParams or
        // showQueryParamsFailed.
        mPresenter.queryPrinterParams(1);
    }

    private void resetPrinterParams() {
        // A blank config empties the model field, which blocks sample printing and margin edits
        // until a query succeeds.
        updatePrinterParams(new PrinterConfig());
    }

    @Override
    public void updatePrinterParams(PrinterConfig params) {
        hideWaitingDialog();

        // Keeps a copy, so later edits through collectPrinterParams cannot change the object the
        // presenter passed in.
        this.printerParams = params.copy();
        // Rounds the float margin to the nearest picker step, e.g. 2.6 becomes 3.
        currentMargin = Math.round(params.topMargin);
        offsetPicker.setValue(currentMargin);
        topMarginField.setText(offsetPicker.getDisplayValue());
        printerModelField.setText(params.model);
        // Saving needs both a known printer and a changed margin; right after a query the two
        // margins match, so the button ends up disabled.
        saveOffsetButton.setEnabled(hasPrinterModel() && getCurrentMargin() != Math.round(printerParams.topMargin));
    }

    @Override
    public void showQueryParamsFailed(ErrorInfo error) {
        hideWaitingDialog();
        // Clears any earlier model so no actions stay enabled, then offers a new query.
        resetPrinterParams();
        showNoPrinterDialog();
    }

    @Override
    public void showSaveParamsSuccessful(String message) {
        hideWaitingDialog();
        // The saved values become the new baseline, so currentMargin now matches it and the button
        // stays off until the next change.
        printerParams = collectPrinterParams();
        saveOffsetButton.setEnabled(false);
        showShortToast("保存参数成功");
    }

    @Override
    public void showSaveParamsFailed(ErrorInfo error) {
        hideWaitingDialog();
        // Re-enabled because saveParams turned it off before sending, so the user can try again.
        saveOffsetButton.setEnabled(true);
        showLongToast(error.text);
    }

    @Override
    public void showPrintTestPageSuccessful(String message) {
        hideWaitingDialog();
        showPrintSampleSuccessDialog();
    }

    @Override
    public void showPrintTestPageFailed(ErrorInfo error) {
        hideWaitingDialog();
        showLongToast(error.text);
    }

    @Override
    public void setPresenter(PrinterSetupContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.print_sample) {
            onPrintSampleClicked();
        } else if (id == R.id.save_offset) {
            showSaveMarginDialog();
        } else if (id == R.id.topMarginField) {
            onMarginClicked();
        } else if (id == R.id.topMarginArrow) {
            onMarginClicked();
        }
    }

    private void onMarginClicked() {
        // The dialog reopens on the last unsaved choice rather than the saved margin.
        if (hasPrinterModel()) {
            offsetPicker.setValue(currentMargin);
            marginDialog.show();
        } else {
            showNoPrinterDialog();
        }
    }

    private boolean hasPrinterModel() {
        return !TextUtils.isEmpty(printerParams.model);
    }

    private void onPrintSampleClicked() {
        if (hasPrinterModel()) {
            showChangePaperDialog();
        } else {
            showNoPrinterDialog();
        }
    }

    private int getCurrentMargin() {
        return currentMargin;
    }

    private PrinterConfig collectPrinterParams() {
        // Copies the baseline and overrides only topMargin, so printerParams itself stays
        // unchanged until a save succeeds.
        PrinterConfig params = printerParams.copy();
        params.topMargin = getCurrentMargin();
        return params;
    }

    private void printSample() {
        setWaitingDialogDelayShow(300);
        showWaitingDialog("正在打印样票...", 18);
        // Prints page 0 on the PAPER_PUPIAO paper type with the unsaved margin, so the user can
        // check it before saving.
        mPresenter.printTestPage(collectPrinterParams(), 0, AppConfig.PAPER_PUPIAO);
    }

    private void saveParams() {
        setWaitingDialogDelayShow(300);
        // Disabled before the request so a second save cannot start while one is pending.
        saveOffsetButton.setEnabled(false);
        showWaitingDialog("正在保存参数...", 19);
        mPresenter.savePrinterParams(collectPrinterParams());
    }

    @Override
    protected void cancelAction(int requestCode) {
        // These codes match the ones passed to showWaitingDialog in queryPrinter, printSample and
        // saveParams.
        switch (requestCode) {
            case 17:
                mPresenter.cancelQueryPrinter();
                // The fragment may already be detached, so UI updates stop here when there is no
                // activity.
                if (getActivity() == null) return;
                resetPrinterParams();
                showNoPrinterDialog();
                break;
            case 18:
                mPresenter.cancelPrint();
                break;
            case 19:
                mPresenter.cancelSaveParams();
                // Restores what saveParams disabled, based on whether the choice still differs
                // from the saved margin.
                saveOffsetButton.setEnabled(getCurrentMargin() != Math.round(printerParams.topMargin));
                break;
        }
    }

    private void showNoPrinterDialog() {
        SimpleDialog dialog = new SimpleDialog(getActivity(), false, false);
        dialog.setTitle("打印机检测")
                .setContent(getString(R.string.no_printer_tips))
                .setButtonLeft("取消")
                .setButtonRight("重新检测")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Retrying runs the same query as selecting the page.
                        queryPrinter();
                    }
                })
                .show();
    }

    private void showChangePaperDialog() {
        SimpleDialog dialog = new SimpleDialog(getActivity(), false, false);
        dialog.setTitle("打印样票")
                .setContent(getString(R.string.change_paper_for_pupiao_sample_tips))
                .setButtonLeft("取消")
                .setButtonRight("已更换")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Printing starts only after the user confirms the paper was changed.
                        printSample();
                    }
                })
                .show();
    }

    private void showSaveMarginDialog() {
        SimpleDialog dialog = new SimpleDialog(getActivity(), false, false);
        dialog.setTitle("保存偏移")
                .setContent(getString(R.string.confirm_save_margin_tips))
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
                        saveParams();
                    }
                })
                .show();
    }

    private void showPrintSampleSuccessDialog() {
        SimpleDialog dialog = new SimpleDialog(getActivity(), false, false);
        dialog.setTitle("打印样票成功")
                .setContent("请仔细检查样票的内容是否打印正确完整")
                .setButtonLeft("")
                .setButtonRight("确定")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onPageSelected() {
        // The activity calls this on tab selection and once shortly after setup, so each visit
        // reads the device's parameters again.
        queryPrinter();
    }
}
