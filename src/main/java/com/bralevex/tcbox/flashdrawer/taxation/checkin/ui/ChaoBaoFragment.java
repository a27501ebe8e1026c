/*
 * Adds the BspKl prompt to the page: when a run is requested without a stored BspKl, the matching
 * task is kept as pendingAction and a dialog asks for the value. That value is handed to the
 * presenter and, if non-empty, starts the pending task. With a stored value, the start methods
 * show a waiting dialog and call the presenter directly.
 */
package com.bralevex.tcbox.flashdrawer.taxation.checkin.ui;

import android.text.TextUtils;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.taxation.bsp.ui.BspkeyDialog;

public class ChaoBaoFragment extends ChaoBaoFragment2 {
    private ChaoBaoTask chaoBaoTask = new ChaoBaoTask();
    private FanXieTask fanXieTask = new FanXieTask();
    /**
     * Holds at most one deferred task, and a later deferred request replaces it.
     */
    private Runnable pendingAction = null;
    BspkeyDialog bspKlDialog = null;
    private BspkeyDialog.BspkeyListener bspKlListener = new BspkeyDialog.BspkeyListener() {
        @Override
        public void onPositive(BspkeyDialog dialog) {
            String klValue = dialog.getBspkl();
            mPresenter.setBspKl(klValue);
            if (!TextUtils.isEmpty(klValue) && pendingAction != null) {
                pendingAction.run();
            }
            // Cleared whether or not the task ran, so an empty entry drops the request and the
            // user must start it again.
            pendingAction = null;
        }

        @Override
        public void onDismiss(BspkeyDialog dialog) {

        }
    };

    public static ChaoBaoFragment newInstance() {
        ChaoBaoFragment fragment = new ChaoBaoFragment();
        return fragment;
    }

    @Override
    public void showEnterBspKl() {
        // The dialog is built once and reused on later prompts.
        if (bspKlDialog == null) {
            bspKlDialog = new BspkeyDialog(getContext());
            bspKlDialog.setListener(bspKlListener);
        }
        bspKlDialog.showEnterBspkl();
    }

    @Override
    protected void cancelAction(int action) {
        super.cancelAction(action);

        // Codes 17 to 20 also cancel the presenter's running use case; other codes only reach the
        // base class.
        switch (action) {
            case 17:
            case 18:
            case 19:
            case 20:
                mPresenter.cancelAction();
                break;
        }
    }

    @Override
    protected void startChaoBao() {
        if (!mPresenter.hasBspKl()) {
            pendingAction = chaoBaoTask;
            showEnterBspKl();
        } else {
            showWaitingDialog("正在抄报中...", 18);
            hideWarning();
            mPresenter.chaoBaoSj();
        }
    }

    @Override
    protected void startFanXie() {
        if (!mPresenter.hasBspKl()) {
            pendingAction = fanXieTask;
            showEnterBspKl();
        } else {
            showWaitingDialog("正在反写中...", 18);
            mPresenter.fanXieJkSj();
        }
    }

    private class FanXieTask implements Runnable {
        @Override
        public void run() {
            showWaitingDialog(getString(R.string.jkhc_waiting_tips), 20);
            mPresenter.fanXieJkSj();
        }
    }

    private class ChaoBaoTask implements Runnable {
        @Override
        public void run() {
            showWaitingDialog(getString(R.string.sjcb_waiting_tips), 18);
            mPresenter.chaoBaoSj();
        }
    }
}
