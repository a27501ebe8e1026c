/*
 * Shows a dialog asking for the device password and hands the trimmed entry to a listener. The
 * dialog field doubles as a guard: showEnterBspkl does nothing while a dialog is open. Both
 * buttons set it back to null so the next call can open a new dialog. The entered value stays in
 * bspkl and is read afterwards through getBspkl.
 */
package com.bralevex.tcbox.flashdrawer.taxation.bsp.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.ui.base.ViewUtils;

public final class BspkeyDialog {

    public interface BspkeyListener {
        void onPositive(BspkeyDialog dialog);
        void onDismiss(BspkeyDialog dialog);
    }

    /**
     * Holds the last text read by the confirm button, even an empty one; the cancel button leaves
     * it unchanged.
     */
    private String bspkl = "";

    private SimpleDialog dialog = null;

    private BspkeyListener listener;

    private final Context context;

    public BspkeyDialog(Context context) {
        this.context = context;
    }
    
    public String getBspkl() {
        return bspkl;
    }

    public void showEnterBspkl() {

        if (null != dialog) return;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_enter_bspkl, null);
        final EditText editText = view.findViewById(R.id.editText);
        dialog = new SimpleDialog(context, false, false)
                    .setTitle("请输入报税盘的密码")
                    .setContent(view)
                    .setButtonLeft("取消")
                    .setButtonRight("确定")
                    .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonLeft(MaterialDialog materialDialog) {
                            // The listener hears onDismiss before the dialog actually closes.
                            if (null != listener) {
                                listener.onDismiss(BspkeyDialog.this);
                            }
                            materialDialog.dismiss();
                            dialog = null;
                        }

                        @Override
                        public void onButtonRight(MaterialDialog materialDialog) {
                            bspkl = editText.getText().toString().trim();
                            // An empty entry shows a toast and leaves the dialog open, with no
                            // listener call.
                            if (bspkl.equals("")) {
                                ViewUtils.showShortToast("请输入报税盘口令");
                            } else {
                                materialDialog.dismiss();
                                // Cleared before onPositive so the listener can open the dialog
                                // again from inside its callback.
                                dialog = null;
                                if (null != listener) {
                                    listener.onPositive(BspkeyDialog.this);
                                }
                            }
                        }
                    });
        dialog.show();
    }

    public void setListener(BspkeyListener listener) {
        this.listener = listener;
    }
}
