/*
 * Shows a non-cancelable app-update prompt. Its OK and cancel buttons report to an
 * UpdateDialogListener, and the caller updates a progress bar and progress text during a download.
 * The constructor builds all views at once, so the setters work before show() is called. The
 * okStatus flag switches the OK button between its update and install roles: updateNoStatus and
 * updateOkStatus set the label, the flag and the visibility of the progress container. An OK click
 * while okStatus is false reveals that container after the listener has run. show() sets how
 * strongly the window behind is dimmed, and dismiss() resets that value afterwards.
 */
package com.bralevex.tcbox.flashdrawer.update.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.dialog.DisplayUtils;
import com.bralevex.tcbox.flashdrawer.mainpage.ZzHorizontalProgressBar;
import com.bralevex.tcbox.flashdrawer.update.ui.model.VersionInfo;

public class UpdateDialog extends ConfirmDialog {

    /**
     * True once updateOkStatus has put the OK button in install mode; while false, an OK click
     * makes the progress container visible.
     */
    private boolean okStatus;

    private ZzHorizontalProgressBar progressBar;
    private TextView progressText;
    private TextView versionNameView;
    private EditText versionInfoView;
    private Button okButton;
    private Button cancelButton;
    private View middleLine;
    private LinearLayout containerLayout;

    public UpdateDialog(Context context) {
        super(context);
        // Views are inflated here rather than in onCreate, so setVersionInFo and the progress
        // setters can run on a dialog that has not been shown yet.
        initViews();
    }

    public void setVersionInfo(String versionCode) {
    }

    public void setVersionCode(String versionCode) {
        // The version is spliced into a fixed prompt after a "v", so "3.0" shows as v3.0. The text
        // goes to the EditText, not to versionNameView.
        versionInfoView.setText("发现新版本 v" + versionCode + "，是否更新");
    }

    private void initViews() {
        contentView = getLayoutInflater().inflate(R.layout.dialog_update, null);
        progressBar = (ZzHorizontalProgressBar) contentView.findViewById(R.id.splash_progress_pb);
        progressText = (TextView) contentView.findViewById(R.id.splash_progress_tv_show);
        versionNameView = (TextView) contentView.findViewById(R.id.id_version_name);
        versionInfoView = (EditText) contentView.findViewById(R.id.id_version_info);
        cancelButton = (Button) contentView.findViewById(R.id.splash_progress_btn_cancle);
        middleLine = contentView.findViewById(R.id.middle_line);
        containerLayout = (LinearLayout) contentView.findViewById(R.id.id_linear_normal);
        okButton = (Button) contentView.findViewById(R.id.splash_progress_btn_down);

        setContentView(contentView);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateListener != null) {
                    updateListener.onBtnCancelClick(cancelButton);
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateListener != null) {
                    updateListener.onBtnOkClick(okButton);
                    // The listener always runs first. The container is revealed only if a listener
                    // is set and the dialog is still in update mode.
                    if (!okStatus) {
                        containerLayout.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // FLAG_DIM_BEHIND must be set for dimAmount to take effect; 0.6 darkens what lies behind
        // the dialog to 60 percent.
        lp.dimAmount = 0.6f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void dismiss() {
        // The dim values below are written only after super.dismiss() has hidden the dialog.
        super.dismiss();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 1.0f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void setCurrentProgressForPb(int currentProgress) {
        if (progressBar != null) {
            progressBar.setProgress(currentProgress);
        }
    }

    public void setMaxProgress(int maxProgress) {
        if (progressBar != null){
            progressBar.setMax(maxProgress);
        }
    }

    public void setCurrentProgressForTv(String currentProgress) {
        if (progressText != null) {
            // Free-form label next to the bar; updateNoStatus clears it with an empty string.
            progressText.setText(currentProgress);
        }
    }

    /**
     * Receives both button clicks. While it is null, clicks do nothing, and the OK click also
     * leaves the progress container hidden.
     */
    private UpdateDialogListener updateListener;

    public interface UpdateDialogListener {
        void onBtnCancelClick(View v);

        void onBtnOkClick(View v);
    }

    public void setOnBtnClickListener(UpdateDialogListener updateDialogListener) {
        updateListener = updateDialogListener;
    }

    /**
     * 0为强制更新，此时隐藏取消按钮
     */
    public void setModeType(String modeType) {
        // A null modeType throws NullPointerException. Mode "0" forces the update by removing the
        // cancel button and its divider. Any other value only re-enables cancel and does not make
        // a hidden button visible again.
        if (modeType.equals("0")) {
            cancelButton.setEnabled(false);
            cancelButton.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
        } else {
            cancelButton.setEnabled(true);
        }
    }

    public void setEnabled(boolean enable) {
        okButton.setEnabled(enable);
    }

    /**
     * 更新文字当有可用更新或者没有更新或出错时
     */
    public void updateStatus(boolean canceled) {
        // true leads to the install state with OK enabled; false returns to the update state with
        // the progress reset.
        if (canceled) {
            updateOkStatus(true);
        } else {
            updateNoStatus();
        }

    }

    public void updateNoStatus() {
        okButton.setText("立即更新");
        containerLayout.setVisibility(View.GONE);
        okStatus = false;
        // Both progress displays are reset so a later retry starts from zero.
        setCurrentProgressForPb(0);
        setCurrentProgressForTv("");
    }

    /**
     * Switches OK to install mode; enable decides whether the user can press it yet.
     */
    public void updateOkStatus(boolean enable) {
        okButton.setText("马上安装");
        okButton.setEnabled(enable);
        containerLayout.setVisibility(View.GONE);
        okStatus = true;
    }

    public void setVersionInFo(VersionInfo versionInFo) {
        // Only the first entry of the update list is read, so the list must not be empty. Its
        // level feeds setModeType and its version feeds setVersionCode.
        this.setModeType(versionInFo.getUpdateList().get(0).getLevel());
        this.setVersionCode(versionInFo.getUpdateList().get(0).getVersion());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is 85 percent of the screen width, truncated to int; for example, 1080 px gives
        // 918 px.
        layoutParams.width = (int) (DisplayUtils.getScreenWidth(getContext()) * 0.85);
        getWindow().setAttributes(layoutParams);
        // Neither the back key nor a tap outside can close the dialog; only a call to dismiss()
        // closes it.
        setCancelable(false);
    }
}
