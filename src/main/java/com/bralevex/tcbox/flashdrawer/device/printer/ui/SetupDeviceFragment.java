/*
 * Shows device-network setup as a loading, success or failed layout and animates a shared progress
 * value with two timers. A per-second timer started through the handler creeps progress up to 99,
 * and a 50 ms catch-up timer from startProgressTimer runs it up to the value the presenter
 * reports. Both timers post their changes to the UI thread. Setup state 3 switches to success and
 * showSetupDeviceFailed switches to failure; both stop the per-second timer and allow back. Until
 * then, the back key opens a dialog that can cancel setup through the presenter.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.Timer;
import java.util.TimerTask;

public final class SetupDeviceFragment extends ViewFragment implements View.OnClickListener,
        View.OnKeyListener, SetupDeviceContract.View2 {

    public static SetupDeviceFragment newInstance() {
        return new SetupDeviceFragment();
    }

    /**
     * Set through setPresenter and must be in place before onResume calls start.
     */
    private SetupDeviceContract.Presenter mPresenter;

    private RelativeLayout loadingLayout;
    private RelativeLayout successLayout;
    private RelativeLayout failedLayout;

    private ImageView failedImage;

    private TextView percentText;
    private ProgressBar progressBar;

    /**
     * progressTimer ticks once per second, and countdownTimer is the 50 ms catch-up timer.
     */
    private Timer progressTimer, countdownTimer;
    private TextView failedMessage;
    private Vibrator vibrator;

    /**
     * The catch-up timer and the per-second timer change this only on the UI thread. The
     * per-second timer stops at 99.
     */
    private int progress = 0;

    /**
     * Becomes true only after success or failure, and onKey checks it to decide between leaving
     * and asking.
     */
    private boolean backAllowed = false;
    /**
     * Stored on each status update.
     */
    private int setupState;

    private String tag = SetupDeviceFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.page_setup_device, container, false);
        setToolbar(view, R.id.toolbar, false);

        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);
        successLayout = (RelativeLayout) view.findViewById(R.id.success_layout);
        failedLayout = (RelativeLayout) view.findViewById(R.id.failed_layout);

        percentText = (TextView) view.findViewById(R.id.number);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        failedMessage = (TextView) view.findViewById(R.id.failed_message);
        failedImage = (ImageView) view.findViewById(R.id.failed_timeout_pic);

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        Button doneButton = (Button) view.findViewById(R.id.cancel);
        Button done2Button = (Button) view.findViewById(R.id.retry);
        Button done3Button = (Button) view.findViewById(R.id.done);

        done3Button.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        done2Button.setOnClickListener(this);
        showState(1);

        // Starts the per-second timer; onResume sends the message again, and the handler cancels
        // the previous timer so only one runs.
        handler.sendEmptyMessage(0);

        return view;
    }

    /**
     * State 1 loading, 2 success with a 100 ms vibration, 3 failure picture, 4 timeout picture;
     * other values change nothing.
     */
    private void showState(int state) {
        if (state == 1) {
            loadingLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
            failedLayout.setVisibility(View.GONE);
        } else if (state == 2){
            vibrator.vibrate(100);
            loadingLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
            failedLayout.setVisibility(View.GONE);
        } else if (state == 3) {
            vibrator.vibrate(300);
            loadingLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);
            failedLayout.setVisibility(View.VISIBLE);
            failedImage.setImageResource(R.drawable.ic_setup_failed);
        } else if (state == 4) {
            vibrator.vibrate(300);
            loadingLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);
            failedLayout.setVisibility(View.VISIBLE);
            failedImage.setImageResource(R.drawable.ic_setup_timeout);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start the presenter
        mPresenter.start();

        progress = 0;
        progressBar.setProgress(5);
        backAllowed = false;
        // Runs from 0 to 5 in five 50 ms steps, which also rewrites the bar set just above.
        startProgressTimer(5);
        handler.sendEmptyMessage(0);
    }

    /**
     * Returns when max is not above the current progress, so a lower reported value never moves
     * the display back. Any earlier catch-up is cancelled. Example: at 20 with max 60, forty steps
     * of 50 ms take 2 seconds and stop at 60.
     */
    private void startProgressTimer(final int max) {
        if (max <= progress) {
            return;
        }

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        countdownTimer = new Timer();
        // A step already posted by this timer must not cancel a catch-up started after it.
        final Timer timer = countdownTimer;
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Progress changes only on the UI thread, so nothing advances while no activity is
                // attached.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress++;
                        percentText.setText("("+String.valueOf(progress)+"%)");
                        progressBar.setProgress(progress);

                        // progress >= max also covers the per-second timer passing max between
                        // steps. With max 100 the stop comes at 99 instead.
                        if (progress > 98 || progress >= max) {
                            timer.cancel();
                        }
                    }
                });
            }
        }, 0, 50);
    }

    /**
     * Each message cancels and replaces the per-second timer. Returning false leaves the message
     * to the Handler's own handleMessage as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }

            progressTimer = new Timer();
            progressTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (getActivity() == null)
                        return;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            // At 99 the timer stops itself and any catch-up; completion is
                            // signalled only by showSetupStatus.
                            if (progress < 99) {
                                progress++;
                                percentText.setText("("+String.valueOf(progress)+"%)");
                                progressBar.setProgress(progress);
                            } else {
                                progressTimer.cancel();
                                if (countdownTimer != null) {
                                    countdownTimer.cancel();
                                }
                            }
                        }
                    });
                }
            }, 0, 1000);

            return false;
        }
    });

    @Override public void onStop() {
        super.onStop();
        // Both timers are cancelled here and started again in onResume.
        countdownTimer.cancel();
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    /**
     * Each update blocks back again and catches the bar up to the reported progress. Example:
     * reported 40 while showing 12 gives 28 steps, about 1.4 seconds. State 3 means setup
     * finished.
     */
    @Override
    public void showSetupStatus(int state, int progress) {
        Log.i(tag, String.format("state: %d, progress: %d", state, progress));

        this.setupState = state;

        backAllowed = false;

        startProgressTimer(progress);

        if (state == 3) {
            showState(2);
            // Only the creep stops; the catch-up still runs on to the reported value, up to 99.
            progressTimer.cancel();
            backAllowed = true;
        }
    }

    /**
     * The per-second timer stops while the catch-up timer keeps running, and the error text goes
     * into the failed layout.
     */
    @Override
    public void showSetupDeviceFailed(int errorCode, String error) {
        Log.i(tag, "Failed: "+error+"("+errorCode+")");

        showState(3);

        progressTimer.cancel();

        failedMessage.setText(error);
        backAllowed = true;
    }

    @Override
    public void showDevice(DeviceInfo device) {
        Log.i(tag, "device: " + device);
    }

    @Override
    public void setPresenter(SetupDeviceContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.cancel) {
            try {
                showFirstPage();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (id == R.id.retry) {
            // reconfigure
            mPresenter.setupDevice();
            backAllowed = false;
            showState(1);
            // Only the per-second timer restarts; the next status update starts a catch-up.
            restartProgress();
        } else if (id == R.id.done) {
            // Clearing the back stack means back from the device page does not return to this
            // setup page.
            showPage(DeviceInfoFragment.class, null, null);
            clearBackStack();
        }
    }

    private void restartProgress() {
        this.progress = 0;
        handler.sendEmptyMessage(0);
    }

    public boolean canBack() {
        return backAllowed;
    }

    /**
     * The back key is always consumed, and other keys pass through.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canBack()) {
                getSceneDirector().showFirstPage();

            } else {
                showExitDialog();
            }
            return true;
        }
        return false;
    }

    private void showExitDialog() {
        new SimpleDialog(getActivity(), false, false)
            .setTitle("配置设备网络")
            .setContent("正在配置设备的网络，确定要取消吗？")
            .setButtonLeft("继续配置")
            .setButtonRight("取消配置")
            .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                @Override
                public void onButtonLeft(MaterialDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onButtonRight(MaterialDialog dialog) {
                    // Cancelling runs through the presenter, which cancels the DeviceConnect tasks
                    // before this page leaves.
                    dialog.dismiss();
                    mPresenter.cancelSetupDevice();
                    getSceneDirector().showFirstPage();
                }
            })
            .show();
    }
}
