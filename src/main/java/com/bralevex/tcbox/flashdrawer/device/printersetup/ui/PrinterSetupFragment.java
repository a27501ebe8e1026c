/*
 * Drives a printer calibration screen: the user confirms that white paper was loaded, prints a
 * calibration page, picks a calibration number from 1 to 10 in a picker dialog, and saves it. Each
 * printer action shows a waiting dialog and calls the presenter. The presenter answers through the
 * View2 callbacks, which hide that dialog and update the buttons. params holds the number last
 * known to be on the printer, and the save button is enabled only while the picker differs from
 * it. A query runs every time the page is selected, and a save always ends in a warning dialog,
 * preceded by a print question if no test page is known to have been printed.
 */
package com.bralevex.tcbox.flashdrawer.device.printersetup.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.taxdevice.model.PrinterConfig;
import com.bralevex.tcbox.ui.base.OnPageSelectedListener;
import com.bralevex.tcbox.ui.base.ViewFragment;

/**
 * 打印机设置.
 */
public final class PrinterSetupFragment extends ViewFragment implements
        View.OnClickListener,
        PrinterSetupContract.View2,
        OnPageSelectedListener
{
    /**
     * Set through setPresenter; every printer request goes through it, so it must be set before
     * onPageSelected, save or print run.
     */
    private PrinterSetupContract.Presenter mPresenter;

    /**
     * Printer settings sent with every save and test print; its jzcs is the baseline the picker is
     * compared with to enable saving.
     */
    PrinterConfig params = new PrinterConfig();
    /**
     * Becomes true after a successful test print or when the user answers that one was printed;
     * saveParams then skips the print question.
     */
    private boolean testPrinted = false;
    /**
     * Copy of params.jzcs taken just before a save request, written back into params if that save
     * fails.
     */
    private int jzcsBeforeSave;

    private Button printButton;
    private Button saveButton;
    private EditText numberEdit;

    /**
     * Holds the number the user has chosen but not yet saved, limited to 1 through 10.
     */
    private OffsetPicker numberPicker;
    /**
     * Number selection dialog, built once in initNumberPicker and shown again on each request.
     */
    private SimpleDialog dialog;
    private CheckBox confirmCheckBox;

    public static PrinterSetupFragment newInstance() {

        return new PrinterSetupFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Defaults used until a query answers: type 0 and calibration number 3, which also becomes
        // the picker's starting value.
        params.type = 0;
        params.jzcs = 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_setup_printer_roll, null);

        initViews(view);
        return view;
    }

    
    private void initViews(View view) {
        printButton = (Button)view.findViewById(R.id.print_calibration);
        saveButton = (Button)view.findViewById(R.id.save_calibration);

        view.findViewById(R.id.calibrationSelector).setOnClickListener(this);
        view.findViewById(R.id.calibrationArrow).setOnClickListener(this);
        
        numberEdit = (EditText)view.findViewById(R.id.calibrationNumber);
        numberEdit.setOnClickListener(this);
        
        printButton.setOnClickListener(this);
        // Printing stays off until the paper-change box is checked, and saving stays off until the
        // picked number differs from the saved one.
        printButton.setEnabled(false);
        saveButton.setOnClickListener(this);
        saveButton.setEnabled(false);
        
        view.findViewById(R.id.confirmPaperChangeLayout).setOnClickListener(this);
        confirmCheckBox = (CheckBox)view.findViewById(R.id.confirmPaperChange);
        // Checking or unchecking the paper-change box directly turns printing on or off.
        confirmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				printButton.setEnabled(isChecked);
			}
        });
        
        // initNumberPicker must run first, because updateSaveButton reads numberPicker.
        initNumberPicker();
        updateSaveButton();
    }
    
    private void initNumberPicker() {
    	// 初始化打印机校准编号选择器
    	View contentView = LayoutInflater.from(getContext())
    			.inflate(R.layout.page_number_picker, null);
    	// One label per value, formatted as "[ 1 ]" through "[ 10 ]", matching the 1 to 10 range
    	// set below.
    	String[] numbers = new String[10];
    	for (int i = 0; i < numbers.length; i++) {
    		numbers[i] = String.format("[ %d ]", i + 1);
    	}
    	numberPicker = new OffsetPicker(contentView, numbers);
    	numberPicker.setMinValue(1);
    	numberPicker.setMaxValue(numbers.length);
    	numberPicker.setValue(params.jzcs);
    	
    	// Cancel only closes the dialog; confirm refreshes the number field and save button from
    	// the picker but does not save anything.
    	dialog = new SimpleDialog(getActivity(), false, false)
    			.setTitle("选择校准编号")
    			.setContent(numberPicker.getView())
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
						updateSaveButton();
					}
        });
    }
    
    /**
     * Shows the picker's label in the number field and enables saving only when the picked value
     * differs from params.jzcs, e.g. picked 5 against a saved 3 enables it, while picked 3
     * disables it.
     */
    private void updateSaveButton() {
    	int number = numberPicker.getValue();
    	
    	numberEdit.setText(numberPicker.getDisplayValue());
    	saveButton.setEnabled(number != params.jzcs);
    }
    
    /**
     * Makes number both the baseline and the picker value, so they match and saving is turned off.
     */
    private void applyCalibrationNumber(int number) {
    	params.jzcs = number;
    	numberPicker.setValue(number);
    	numberEdit.setText(numberPicker.getDisplayValue());
    	saveButton.setEnabled(false);
    }


    @Override
    public void setPresenter(PrinterSetupContract.Presenter presenter) {

        mPresenter = presenter;
    }

    /**
     * Only jzcs is copied from the queried config; the other fields of this.params keep their
     * values.
     */
    @Override
    public void updatePrinterParams(PrinterConfig params) {
        hideWaitingDialog();
        applyCalibrationNumber(params.jzcs);
    }

    @Override
    public void showQueryParamsFailed(ErrorInfo error) {
        hideWaitingDialog();
        showLongToast(error.text);
    }

    /**
     * The new number was already written into params by doSavePrinterParams, so it is now the
     * baseline; printing is enabled again to check the result.
     */
    @Override
    public void showSaveParamsSuccessful(String resultData) {
        hideWaitingDialog();
        
        showSaveSuccessDialog();
        
        saveButton.setEnabled(false);
        printButton.setEnabled(true);
    }

    /**
     * Puts back the baseline from before the save; the picker keeps the user's choice, so
     * updateSaveButton turns saving back on for a retry.
     */
    @Override
    public void showSaveParamsFailed(ErrorInfo error) {
        hideWaitingDialog();
        params.jzcs = jzcsBeforeSave;
        updateSaveButton();
        showLongToast(error.text);
    }
    
    /**
     * Sets testPrinted so that the next save skips the question whether a page was printed.
     */
    @Override
    public void showPrintTestPageSuccessful(String resultData) {
    	hideWaitingDialog();
		
		showPrintSuccessDialog();
        
        numberEdit.setEnabled(true);
		printButton.setEnabled(true);
		testPrinted = true;
	}

	@Override
	public void showPrintTestPageFailed(ErrorInfo error) {
		hideWaitingDialog();
		showLongToast(error.text);
	}

    /**
     * The selector row, its arrow and the number field all open the same picker dialog.
     */
    @Override
    public void onClick(View v) {
    	int id = v.getId();
    	
        if (id == R.id.print_calibration) {
            showPrintTipDialog();
        } else if (id == R.id.save_calibration) {
        	saveParams();
        } else if (id == R.id.calibrationSelector || id == R.id.calibrationNumber
        		|| id == R.id.calibrationArrow) {
        	showNumberDialog();
        } else if (id == R.id.confirmPaperChangeLayout) {
        	toggleConfirmPaperChange();
        }
    }

	/**
	 * Gives the whole row as a tap target; changing the box fires its listener, which enables or
	 * disables printing.
	 */
	private void toggleConfirmPaperChange() {
		boolean isChecked = !confirmCheckBox.isChecked();
		confirmCheckBox.setChecked(isChecked);
	}
    
    /**
     * Choosing a number is refused until the paper change is confirmed.
     */
    private void showNumberDialog() {
		if (checkPaperChangeConfirmed())
			dialog.show();
	}
    
    /**
     * 查询打印机换纸标识.
     */
    private boolean checkPaperChangeConfirmed() {
		if (confirmCheckBox.isChecked())
			return true;
		
		showShortToast("请先确认打印机更换了白纸");
		return false;
	}
    
    /**
     * 保存校准参数.
     */
    private void saveParams() {
    	// Paper change must be confirmed first; without a known test print the user is asked about
    	// printing before the final warning.
    	if (!checkPaperChangeConfirmed())
    		return;
    	
    	if (testPrinted) {
    		showSaveConfirmDialog();
    	} else {
    		showPrintConfirmDialog();
    	}
    }
    
    /**
     * 保存打印机参数
     */
    private void doSavePrinterParams() {
    	// Set before the request is sent. After a failed save, the previous baseline is put back
    	// in showSaveParamsFailed.
    	jzcsBeforeSave = params.jzcs;
    	// The picked number is written into params before sending, so a success needs no copy and
    	// a failure restores jzcsBeforeSave.
    	params.jzcs = numberPicker.getValue();
    	
    	// The waiting dialog is set up before the request so that each result callback, which
    	// calls hideWaitingDialog, has one to close.
    	setWaitingDialogDelayShow(300);
        showWaitingDialog("正在保存设置...", 19);
        mPresenter.savePrinterParams(params);
    }
    
    /**
     * 打印测试页.
     */
    private void doPrintTestPage() {
    	
    	setWaitingDialogDelayShow(300);
        showWaitingDialog("正在打印校准页...", 18);
        // Prints one copy of a fixed page with the current params, which still carry the saved
        // number rather than the picker's value.
        mPresenter.printTestPage(params, 1, AppConfig.JPGG_CN_76x177);
    }

    /**
     * 显示打印校准提示.
     */
    private void showPrintTipDialog()
    {
    	// Same paper-change check as saving, made before the explanation dialog appears.
    	if (!checkPaperChangeConfirmed())
    		return;
    	
        new SimpleDialog(getActivity(), false, false)
                .setTitle("打印校准页")
                .setContent(getString(R.string.change_paper_for_roll_calibration_tips))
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
                        doPrintTestPage();
                    }
                })
                .show();
    }
    
    /**
     * 显示保存校准确认提示.
     */
    private void showSaveConfirmDialog() {
        new SimpleDialog(getActivity(), false, false)
                .setTitle("警告")
                .setContent(getString(R.string.confirm_save_calibration_tips))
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
                        doSavePrinterParams();
                    }
                })
                .show();
    }

    /**
     * 显示打印确认提示.
     */
    private void showPrintConfirmDialog()
    {
        new SimpleDialog(getActivity(), false, false)
                .setTitle("保存参数")
                .setContent(getString(R.string.confirm_printed_calibration_tips))
                .setButtonLeft("没有")
                .setButtonRight("已经打印")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Records the user's answer, so later saves go straight to the warning
                        // dialog.
                        testPrinted = true;
                        showSaveConfirmDialog();
                    }
                })
                .show();
    }

    /**
     * 保存成功提示
     */
    private void showSaveSuccessDialog() {

        // Only informs the user; both buttons just close it.
        new SimpleDialog(getActivity(), false, false)
                .setTitle("保存参数成功")
                .setContent("请检查打印效果是否清晰，如果不够清晰请重新调整")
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

    /**
     * 显示打印校准页成功对话框.
     */
    private void showPrintSuccessDialog() {

        // Tells the user to pick the best group's number next; printing and the number field were
        // already re-enabled by the caller.
        new SimpleDialog(getActivity(), false, false)
                .setTitle("打印校准页成功")
                .setContent("请仔细检查校准页的各组效果，然后选择效果最好的一组的校准编号")
                .setButtonLeft("")
                .setButtonRight("确定")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                    @Override
                    public void onButtonRight(MaterialDialog dialog){dialog.dismiss();}
                })
                .show();
    }

	/**
	 * Each selection of the page queries the printer again, which resets the picker and baseline
	 * through updatePrinterParams.
	 */
	@Override
	public void onPageSelected() {
		queryParams();
	}
	
	/**
     * 查询打印机参数.
     */
    private void queryParams() {
    	setWaitingDialogDelayShow(300);
        showWaitingDialog("正在查询参数...", 17);
        mPresenter.queryPrinterParams(0);
    }

}
