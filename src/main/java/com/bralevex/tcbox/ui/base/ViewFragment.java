/*
 * Base class for pages. It gives navigation through an IPageDirector.Scene, a loading dialog built
 * lazily, confirm dialogs, a warning bar, toolbar setup and empty-field checks. The navigation
 * methods pass this page as the source to the director, which getSceneDirector finds on the page
 * itself or else up the chain of parent ViewFragments. The loading dialog is built on first use
 * from the current activity and then reused. Cancelling it sends its action id to cancelAction,
 * and onDestroy cancels it if it is still showing. The warning methods do nothing until
 * setWarningView has supplied a bar.
 */
package com.bralevex.tcbox.ui.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.dialog.ToolbarHelper;
import com.bralevex.tcbox.ui.widget.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 页面基类：页面切换、返回、等待框、提示栏和工具栏
 */
public abstract class ViewFragment extends Fragment {
    /**
     * How many milliseconds showWaitingDialogWithDelay waits before the dialog appears.
     */
    private static final int DEFAULT_WAITTING_DELAY = 300;
    /**
     * Only stored here and read back through isCanBack.
     */
    private boolean canBack = true;
    private IPageDirector.Scene sceneDirector;
    private LoadingDialog loadingDialog;
    private View warningBar;
    private TextView warningLabel;

    //-------------------------------- Back --------------------------------

    public void setCanBack(boolean canBack) {
        this.canBack = canBack;
    }

    public boolean isCanBack() {
        return canBack;
    }

    /**
     * 返回前调用，返回false则不返回
     */
    protected boolean onWillBack() {
        return true;
    }

    /**
     * 页面关闭 Activity 前调用
     */
    protected void onBack() {

    }

    //-------------------------------- Pages --------------------------------

    /**
     * PageDirector 登记页面时设置，Activity 也可直接设置
     */
    public void setSceneDirector(IPageDirector.Scene sceneDirector) {
        this.sceneDirector = sceneDirector;
    }

    protected IPageDirector.Scene getSceneDirector() {
        // 页面中的子页面（如分页）用所在页面的 director
        if (sceneDirector == null && getParentFragment() instanceof ViewFragment) {
            // Recurses up the parents until one has a director. If none has one, null comes back,
            // and the navigation methods below call it without a check, so a director must be
            // reachable before they are used.
            return ((ViewFragment) getParentFragment()).getSceneDirector();
        }
        return sceneDirector;
    }

    protected boolean showPage(Class pageClass, Bundle args, Bundle extras) {
        // Passes this page as from, so the director pushes it onto the back stack and refuses a
        // switch to this same instance.
        return getSceneDirector().showPage(this, pageClass, args, extras);
    }

    /**
     * tag 为页面项的标记，页面按类切换
     */
    protected boolean showPage(Class pageClass, int tag, Bundle args, Bundle extras) {
        // tag is not passed on, so two calls that differ only in tag show the same page.
        return showPage(pageClass, args, extras);
    }

    protected boolean showNextPage() {
        return getSceneDirector().showNextPage(this, null, null);
    }

    protected boolean showPrevPage() {
        return getSceneDirector().showPrevPage(this, null, null);
    }

    protected boolean showFirstPage() {
        return getSceneDirector().showFirstPage();
    }

    protected boolean backPage(Bundle args, Bundle extras) {
        return getSceneDirector().backPage(this, args, extras);
    }

    protected void clearBackStack() {
        getSceneDirector().clearBackStack();
    }

    /**
     * 以 RESULT_OK 返回结果并关闭 Activity
     */
    protected void returnForResult(Intent data) {
        Activity activity = getActivity();
        if (activity != null) {
            // The result is set before finish so that whoever started the activity for a result
            // receives data.
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    protected void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public boolean isActive() {
        // False once the page is removed or detached, so async callbacks can check it before they
        // touch the activity.
        return isAdded() && !isDetached() && getActivity() != null;
    }

    //-------------------------------- Tips & Loading --------------------------------

    protected void showShortToast(String text) {
        ViewUtils.showShortToast(text);
    }

    protected void showLongToast(String text) {
        ViewUtils.showLongToast(text);
    }

    protected void showWaitingDialogWithDelay(String waitingText) {
        showWaitingDialogWithDelay(waitingText, 0);
    }

    protected void showWaitingDialogWithDelay(String waitingText, int actionId) {
        // The delay is set on the shared dialog, the dialog is asked to show, and then the delay
        // goes back to 0 so later showWaitingDialog calls appear at once. A hideWaitingDialog
        // within 300 ms means the dialog never appears.
        setWaitingDialogDelayShow(DEFAULT_WAITTING_DELAY);
        showWaitingDialog(waitingText, actionId);
        setWaitingDialogDelayShow(0);
    }

    protected void showWaitingDialog(String waitingText) {
        showWaitingDialog(waitingText, 0);
    }

    /**
     * 动作ID不为0时可取消，取消时以该ID调用 cancelAction
     */
    protected void showWaitingDialog(String waitingText, int actionId) {
        LoadingDialog dialog = getLoadingDialog();
        // No dialog can be built while the page has no activity, so the call is dropped.
        if (dialog == null) {
            return;
        }
        dialog.setActionId(actionId);
        // Action id 0 means there is nothing to cancel, so the back key cannot close the dialog.
        // For example, id 5 makes it cancelable, and a cancel calls cancelAction(5).
        dialog.setCancelable(actionId != 0);
        dialog.setMessage(waitingText);
        dialog.showLoading();
    }

    protected void setWaitingDialogDelayShow(int delay) {
        LoadingDialog dialog = getLoadingDialog();
        if (dialog != null) {
            dialog.setDelayShowTime(delay);
        }
    }

    protected void hideWaitingDialog() {
        // Reads the field instead of calling getLoadingDialog, so hiding never builds a dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Hook for subclasses that does nothing here.
     */
    protected void cancelAction(int actionId) {

    }

    private LoadingDialog getLoadingDialog() {
        if (loadingDialog == null && getActivity() != null) {
            // The listener reads the id from the dialog when the cancel happens, so it reports the
            // id of the latest showWaitingDialog call.
            loadingDialog = ViewUtils.createLoadingDialog(getActivity(), null, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelAction(((LoadingDialog) dialog).getActionId());
                }
            });
        }
        return loadingDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel, unlike dismiss, also fires the cancel listener, so destroying the page during a
        // wait calls cancelAction with the pending action id.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    protected void showConfirmMessage(String title, String content) {
        showConfirmMessage(title, content, null);
    }

    /**
     * 没有监听者时只有确定按钮，两个按钮都只关闭对话框
     */
    protected void showConfirmMessage(String title, String content, SimpleDialog.OnButtonClickListener listener) {
        // When the caller gives a listener, the left button reads 取消 and both clicks go to that
        // listener.
        String leftButton = (listener != null) ? "取消" : "";
        if (listener == null) {
            listener = new SimpleDialog.OnButtonClickListener() {
                public void onButtonLeft(MaterialDialog dialog) {
                    dialog.dismiss();
                }

                public void onButtonRight(MaterialDialog dialog) {
                    dialog.dismiss();
                }
            };
        }
        // getActivity() is passed without a check, so call this only while the page is attached.
        new SimpleDialog(getActivity(), false, false)
                .setTitle(title)
                .setContent(content)
                .setButtonLeft(leftButton)
                .setButtonRight("确定")
                .setOnButtonClickListener(listener)
                .show();
    }

    protected void setWarningView(View bar, TextView label) {
        warningBar = bar;
        warningLabel = label;
    }

    protected void showWarning(String text) {
        // Without a bar from setWarningView the call is ignored. The label is optional, and
        // without it the text is shown nowhere.
        if (warningBar == null) {
            return;
        }
        if (warningLabel != null) {
            warningLabel.setText(text);
        }
        warningBar.setVisibility(View.VISIBLE);
    }

    protected void hideWarning() {
        if (warningBar != null) {
            warningBar.setVisibility(View.GONE);
        }
    }

    //-------------------------------- View --------------------------------

    /**
     * 把 root 中的 toolbarId 设为 Activity 的 ActionBar
     */
    protected Toolbar setToolbar(View root, int toolbarId, boolean homeAsUp) {
        return ToolbarHelper.setFragmentToolbar(this, root, toolbarId, homeAsUp);
    }

    protected void requestFocusFor(View view) {
        if (view != null) {
            view.requestFocus();
        }
    }

    protected void hideSoftKeyboard() {
        // Needs both the activity and the view, so before onCreateView or after detach nothing
        // happens.
        if (getActivity() != null && getView() != null) {
            ViewUtils.hideInputMethod(getActivity(), getView());
        }
    }

    /**
     * 检查输入框不为空，第一个为空的输入框获得焦点并提示
     */
    protected boolean checkEmptyFields(Map<WeakReference<TextView>, CheckLength> rules) {
        // Entries are checked in the map's iteration order, and the field that gets focus is the
        // first empty one in that order (insertion order for a LinkedHashMap). Views the garbage
        // collector has already cleared are skipped.
        for (Map.Entry<WeakReference<TextView>, CheckLength> rule : rules.entrySet()) {
            TextView view = rule.getKey().get();
            if (view != null && !rule.getValue().check(view)) {
                view.requestFocus();
                showShortToast(rule.getValue().hint);
                // Stops at the first field that fails, so only one hint is shown.
                return false;
            }
        }
        return true;
    }

    public static class CheckLength {
        final String hint;

        public CheckLength(String hint) {
            this.hint = hint;
        }

        boolean check(TextView view) {
            // Trimmed first, so text of only spaces counts as empty: "  " fails and " a " passes.
            return !TextUtils.isEmpty(view.getText().toString().trim());
        }
    }
}
