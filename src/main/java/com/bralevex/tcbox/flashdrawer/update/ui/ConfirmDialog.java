/*
 * Base dialog using the dialog_untran style, sized in onCreate to wrap its content in height and
 * to be 80 narrower than the screen width, and centred horizontally. It prepares an OK listener
 * and a cancel listener for subclasses to attach to their own buttons; both route to a
 * ConfirmListener when one has been set.
 */
package com.bralevex.tcbox.flashdrawer.update.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.dialog.DisplayUtils;

public class ConfirmDialog extends Dialog {

    protected View contentView;
    protected ConfirmListener listener;

    public ConfirmDialog(
            Context context) {
        super(context, R.style.dialog_untran);

    }

    public void setSelectedEvent(
            ConfirmListener listener) {
        this.listener = listener;
    }

    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 80 is subtracted from whatever DisplayUtils.getScreenWidth returns for this context.
        params.width = DisplayUtils.getScreenWidth(getContext()) - 80;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * With a listener set, OK does not dismiss the dialog, so the listener must close it itself.
     * Without a listener, OK only dismisses.
     */
    protected View.OnClickListener okListener = new View.OnClickListener() {

        @Override
        public void onClick(
                View view) {
            if (listener != null) {
                listener.clickOkEvent();
            } else {
                ConfirmDialog.this.dismiss();
            }
        }
    };
    /**
     * Cancel always dismisses first, then notifies the listener if one is set.
     */
    protected View.OnClickListener cancelListener = new View
            .OnClickListener() {
        public void onClick(
                View view) {
            dismiss();
            if (listener != null) {
                listener.clickCancelEvent();
            }
        }
    };

    public void start() {

    }

    public interface ConfirmListener {
        void clickOkEvent();

        void clickCancelEvent();
    }

}
