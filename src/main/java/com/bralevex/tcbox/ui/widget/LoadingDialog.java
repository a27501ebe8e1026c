/*
 * A dialog that can delay its own appearance. showLoading either shows it at once or posts
 * showTask on the main looper, and dismiss removes any pending post before it closes. A dismiss
 * within the delay therefore means the dialog never appears.
 */
package com.bralevex.tcbox.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;

/**
 * 等待框：可延时显示，延时内关闭则不显示；actionId 标明等待的动作
 */
public class LoadingDialog extends Dialog {
    private final TextView messageView;
    private int actionId;
    private int delayShowTime;
    /**
     * Bound to the main looper so the delayed show runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        messageView = (TextView) findViewById(R.id.loadingMessage);
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setDelayShowTime(int delayMillis) {
        this.delayShowTime = delayMillis;
    }

    public void showLoading() {
        // If the dialog is already visible, the call is ignored and no delay is restarted.
        if (isShowing()) {
            return;
        }
        // Drops a pending show, so repeated calls within the delay leave a single post timed from
        // the latest call.
        handler.removeCallbacks(showTask);
        if (delayShowTime > 0) {
            handler.postDelayed(showTask, delayShowTime);
        } else {
            show();
        }
    }

    @Override
    public void dismiss() {
        // Removes the pending show first, since otherwise it would reopen the dialog after it is
        // dismissed.
        handler.removeCallbacks(showTask);
        super.dismiss();
    }
}
