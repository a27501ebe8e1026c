/*
 * Acts as the passive view of an update presenter, turning the device info, versions and numeric
 * status codes it reports into status text and a single action button. The button's tag holds the
 * next action code, and a click reads it back and calls the presenter. The field updateStage, set
 * from remindType and from status reports, decides whether onKey and menu selections are
 * swallowed. pendingVersion, recorded on a success status, is compared with the next reported
 * current version to detect an install that did not take. setPresenter must run before onResume,
 * because onResume calls start on mPresenter.
 */
package com.bralevex.tcbox.flashdrawer.device.otaupdater;

import static com.bralevex.tcbox.flashdrawer.device.otaupdater.OtaUpdateContract.ACTION_DO_RETRY;
import static com.bralevex.tcbox.flashdrawer.device.otaupdater.OtaUpdateContract.ACTION_DO_UPDATE;
import static com.bralevex.tcbox.flashdrawer.device.otaupdater.OtaUpdateContract.ACTION_FIND_DEVICE;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.dialog.ToolbarHelper;
import com.bralevex.tcbox.flashdrawer.device.printer.ui.ConfigDeviceActivity;
import com.bralevex.tcbox.ui.base.ViewFragment;

public final class OtaUpdateFragment extends ViewFragment
        implements View.OnClickListener, View.OnKeyListener, OtaUpdateContract.OtaUpdateViewContract
{
    private EditText deviceName;
    private EditText deviceId;
    private EditText currentVersion;
    private EditText newVersion;
    private TextView newDescription;
    private EditText otaStatus;
    private Button actionButton;

    private OtaUpdateContract.OtaUpdatePresenterContract mPresenter;
    /**
     * Posted 20000 ms after a success status so the presenter searches for the device again.
     * onPause, showFoundDevice and the failure branch remove it, so a stale search never fires
     * after the page stops or once the device is found.
     */
    private Runnable findDeviceRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            mPresenter.doFindDevice();
        }
    };

    // 0: no forced update, 1: forced update pending, 2: forced update package verified
    private int updateStage = 0;
    /**
     * Empty means no install is waiting for confirmation; it is filled on a success status and
     * cleared by the next showSystemVersion.
     */
    private String pendingVersion = "";

    public static OtaUpdateFragment newInstance()
    {
        return new OtaUpdateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(
                R.layout.page_ota_updater,
                container,
                false
        );

        bindViews(view);
        return view;
    }

    private void bindViews(View view)
    {
        ToolbarHelper.setFragmentToolbar(this, view, R.id.toolbar, true);

        deviceName = (EditText) view.findViewById(R.id.deviceName);
        deviceId = (EditText) view.findViewById(R.id.deviceId);
        currentVersion = (EditText) view.findViewById(R.id.currentVer);
        newVersion = (EditText) view.findViewById(R.id.newVer);
        newDescription = (TextView) view.findViewById(R.id.newDescription);
        otaStatus = (EditText) view.findViewById(R.id.otaStatus);
        actionButton = (Button) view.findViewById(R.id.doAction);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The 300 ms delay keeps the waiting dialog from appearing for a quick answer.
        // ACTION_DO_RETRY is the only code cancelAction acts on; it cancels the query and closes
        // the page.
        setWaitingDialogDelayShow(300);
        this.showWaitingDialog("正在查询版本信息，请稍候...", ACTION_DO_RETRY);
        showStatus("正在查询版本信息，请稍候...");

        // The button stays hidden until the presenter chooses an action through setAction.
        actionButton.setVisibility(View.GONE);
        mPresenter.start();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mPresenter.stop();
        // Removes any pending device search so it cannot call the stopped presenter.
        actionButton.removeCallbacks(findDeviceRunnable);
    }

    @Override
    protected void cancelAction(int action)
    {
        if (action == ACTION_DO_RETRY)
        {
            mPresenter.cancelQueryVersion();
            finishActivity();
        }
    }

    @Override
    public void showDevice(DeviceInfo deviceInfo)
    {
        // The fields stay unchanged unless both name and model are non-empty.
        if (!deviceInfo.name.equals("") && !deviceInfo.model.equals(""))
        {
            deviceName.setText(String.format("%s %s", deviceInfo.name, deviceInfo.model));
            deviceId.setText(deviceInfo.getHideId());
        }
    }

    @Override
    public void showSystemVersion(String curVersion, String newVer, String releaseNotes, int remindType)
    {
        hideWaitingDialog();

        // This overwrites any earlier stage, including 2. Example: newVer "2.1" with remindType 0
        // gives 1, a pending forced update; an empty newVer or remindType 1 gives 0.
        updateStage = !TextUtils.isEmpty(newVer) && remindType == 0 ? 1 : 0;

        currentVersion.setText(curVersion);
        if (TextUtils.isEmpty(newVer))
        {
            showStatus("系统已经是最新版本");
            newVersion.setText("无");
        }
        else {
            newVersion.setText(newVer);
        }

        if (TextUtils.isEmpty(releaseNotes)) {
            newDescription.setText("无");
        } else {
            newDescription.setText(releaseNotes);
        }

        // A non-empty pendingVersion means an install was just reported successful. Example:
        // pending "2.1" and curVersion "2.0" shows the failure text, while "2.1" stays silent. In
        // both cases it is then cleared.
        if (!TextUtils.isEmpty(pendingVersion))
        {
            if (!pendingVersion.equals(curVersion))
            {
                String msg = getString(R.string.do_update_failed);
                showStatus(msg);
                showLongToast(msg);
            }

            pendingVersion = "";
        }
    }

    @Override
    public void setAction(int action, boolean enable)
    {
        // The button is hidden first, so an unknown code leaves it hidden. Its tag still holds
        // that code, and a later click makes performAction return false, which leaves the button
        // enabled.
        actionButton.setVisibility(View.GONE);
        int textId = 0;
        switch (action)
        {
            case ACTION_DO_UPDATE:
                textId = R.string.action_update;
                actionButton.setVisibility(View.VISIBLE);
                break;
            case ACTION_DO_RETRY:
                textId = R.string.action_retry;
                actionButton.setVisibility(View.VISIBLE);
                break;
            case ACTION_FIND_DEVICE:
                textId = R.string.action_find_device;
                actionButton.setVisibility(View.VISIBLE);
                break;
        }

        // A zero textId keeps whatever text the button already had.
        if (textId != 0) actionButton.setText(textId);

        actionButton.setEnabled(enable);
        actionButton.setTag(action);
    }

    @Override
    public void updateOtaStatus(int status, int progress, int code)
    {
        // A non-zero code on 16 or 18 offers a retry. 31 and 47 show text only when code is 0. 32,
        // 34, 48 and 50 show a progress message whatever the code is.
        switch (status)
        {
            case 16:
            case 18:
                if (code != 0)
                {
                    setAction(ACTION_DO_RETRY, true);
                }
                else {
                    showStatus(String.format(getString(R.string.update_checking), progress));
                }
                break;
            case 31:
                if (code == 0)
                {
                    showStatus(getString(R.string.update_end));
                }
                break;
            case 47:
                if (code == 0)
                {
                    showStatus(getString(R.string.package_fetch_done));
                }
                break;
            case 48:
            case 50:
                showStatus(
                        String.format(
                                getString(R.string.package_verifying),
                                progress
                        ));
                break;
            case 32:
            case 34:
                showStatus(String.format(getString(R.string.package_fetching), progress));
                break;
            case 63:
                if (code == 0)
                {
                    showStatus(getString(R.string.package_verify_pass));
                    // Only a pending forced update (1) moves to 2; a non-forced update stays at 0
                    // and does not block leaving.
                    if (updateStage == 1) {
                        updateStage = 2;
                    }
                    setAction(ACTION_DO_UPDATE, true);
                }
                else {
                    showStatus(getString(R.string.package_verify_failed));
                    setAction(ACTION_DO_RETRY, true);
                }
                break;
            case 80:
                if (code == 0)
                {
                    showStatus(getString(R.string.do_update_successed));
                    showDoFindDevice();
                    actionButton.postDelayed(findDeviceRunnable, 20000);
                    actionButton.setVisibility(View.GONE);
                    pendingVersion = newVersion.getText().toString().trim();
                    updateStage = 0;
                }
                else
                {
                    // The failure path clears the stage, so the user can leave even after a forced
                    // update failed.
                    hideWaitingDialog();
                    actionButton.removeCallbacks(findDeviceRunnable);
                    showStatus(getString(R.string.do_update_failed));
                    showLongToast(getString(R.string.do_update_failed));
                    updateStage = 0;
                }
                break;
            default:
                // This branch also catches codes the presenter may send that are not listed above.
                showStatus("无效的状态");
                break;
        }
    }

    private void showStatus(String status)
    {
        otaStatus.setText(status);
    }

    @Override
    public void showQueryVersionError(String message)
    {
        hideWaitingDialog();
        showStatus("查询版本信息失败，请稍后重试");
        // Resetting the stage lets the user leave after a failed query.
        updateStage = 0;
    }

    @Override
    public void showCheckVersionError(String message)
    {
        hideWaitingDialog();
        showStatus(getString(R.string.update_end));
    }

    @Override
    public void showDownLoadUpdateError(String message)
    {
        hideWaitingDialog();
        showStatus("下载更新包失败，请稍后重试");
    }

    @Override
    public void showUpdateSystemError(String message)
    {
        Logger.d("OTA", "Error : " + message);
        hideWaitingDialog();

        showUpdateFailedDialog();
    }

    @Override
    public void showDoFindDevice()
    {
        // This dialog stays up until showFoundDevice, showNotFoundDevice or the failure path hides
        // it.
        showWaitingDialog(getString(R.string.do_update_successed_dialog));
    }

    @Override
    public void showFoundDevice(DeviceInfo device)
    {
        hideWaitingDialog();
        actionButton.removeCallbacks(findDeviceRunnable);
        showStatus("正在查询版本信息，请稍候...");
        // Finding the device again re-queries versions; showSystemVersion then checks
        // pendingVersion.
        mPresenter.doCheckNewVersion();
    }

    @Override
    public void showNotFoundDevice()
    {
        hideWaitingDialog();
        showStatus("没有找到设备，请点击《我的设备》重新查找");
        setAction(ACTION_FIND_DEVICE, true);
    }

    @Override
    public boolean isActive()
    {
        return isAdded();
    }

    @Override
    public void setPresenter(OtaUpdateContract.OtaUpdatePresenterContract presenter)
    {
        mPresenter = presenter;
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.doAction)
        {
            Object tag = view.getTag();
            if (tag instanceof Integer)
            {
                // The button is disabled only for a recognised action, which blocks double taps
                // until the presenter calls setAction again.
                if (performAction((Integer) tag)) view.setEnabled(false);
            }
        }
    }

    private boolean performAction(int action)
    {
        switch (action)
        {
            case ACTION_DO_UPDATE:
                showWaitingDialog("正在更新，请稍候...");
                mPresenter.doUpdate();
                break;
            case ACTION_DO_RETRY:
                mPresenter.doCheckNewVersion();
                break;
            case ACTION_FIND_DEVICE:
                startActivity(new Intent(getContext(), ConfigDeviceActivity.class));
                // finishActivity is posted so it runs after startActivity has returned, on a later
                // pass of the message loop.
                actionButton.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finishActivity();
                    }
                });
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Every key event is consumed while updateStage is above 0; otherwise it is passed on.
        if (blockIfUpdateRequired())
        {
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // It returns false without calling super when no update is required.
        if (blockIfUpdateRequired())
        {
            return true;
        }

        return false;
    }

    private boolean blockIfUpdateRequired()
    {
        // Stage 1 asks for confirmation and allows closing. Stage 2 only shows a toast, so these
        // paths cannot leave the page until the update succeeds, fails or a query fails.
        if (updateStage > 0)
        {
            if (updateStage == 1)
            {
                showMustUpdateDialog();
            }
            else if (updateStage == 2)
            {
                showShortToast("此版本必须更新，设备才能正常运行");
            }

            return true;
        }

        return false;
    }

    private void showUpdateFailedDialog()
    {
        new SimpleDialog(getActivity(), false, false)
                .setTitle("设备系统更新失败")
                .setContent(getString(R.string.do_update_failed_dlg))
                .setButtonLeft("没有")
                .setButtonRight("已经重启")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener()
                {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog)
                    {
                        dialog.dismiss();
                        // "No" re-enables the update button so the user can try again.
                        setAction(ACTION_DO_UPDATE, true);
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog)
                    {
                        dialog.dismiss();
                        // "Already restarted" replays the success status (80, code 0). That starts
                        // the device search and records pendingVersion, so the next version report
                        // confirms or rejects the install.
                        updateOtaStatus(80, 0, 0);
                    }
                }).show();
    }

    private void showMustUpdateDialog()
    {
        new SimpleDialog(getActivity(), false, false)
                .setTitle("设备系统更新")
                .setContent("此版本必须更新，设备才能正常运行，是否真的需要关闭页面？")
                .setButtonLeft("取消")
                .setButtonRight("是的")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener()
                {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog)
                    {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog)
                    {
                        dialog.dismiss();
                        // Closes the page even though a forced update is still pending.
                        finishActivity();
                    }
                }).show();
    }
}
