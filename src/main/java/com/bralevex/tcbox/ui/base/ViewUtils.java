/*
 * Static helpers for toasts, building loading dialogs and hiding the soft keyboard. Toasts use the
 * application context from BaseContext, so they need no activity, and when that context is null
 * the toast is skipped without notice.
 */
package com.bralevex.tcbox.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bralevex.tcbox.base.BaseContext;
import com.bralevex.tcbox.ui.widget.LoadingDialog;

/**
 * 视图工具：提示、等待框、输入法
 */
public final class ViewUtils {

    /**
     * Private so the class is never instantiated.
     */
    private ViewUtils() {
    }

    public static void showShortToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    private static void showToast(String text, int duration) {
        Context context = BaseContext.getApplicationContext();
        if (context != null) {
            Toast.makeText(context, text, duration).show();
        }
    }

    public static LoadingDialog createLoadingDialog(Context context, String message,
                                                    DialogInterface.OnCancelListener cancelListener) {
        // message may be null, as ViewFragment passes it, and the cancel listener is attached so
        // that cancelling the dialog reaches the caller.
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    public static void hideInputMethod(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Flag 0 hides the keyboard however it was opened, and the view's window token picks
            // the window.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
