/*
 * Hosts fragment pages in the content container and sends page changes, back navigation, activity
 * launches and loading dialogs through a PageDirector that subclasses share. The constructor
 * builds the director with the static scene listener. onCreate first takes over pages retained
 * from a previous instance, then sets the layout, then calls onInitData and onCreateFragments in
 * that order. Back and up presses ask the current fragment first, then the director, and finish
 * the activity only when nothing handles them. One lazily created LoadingDialog is reused for
 * every wait, and when it is canceled it reports its action id to cancelAction.
 */
package com.bralevex.tcbox.ui.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.ui.widget.LoadingDialog;

/**
 * 页面的Activity，用于存放Fragment，并实现Fragment 切换
 */
public abstract class ViewFragmentActivity extends AppCompatActivity {
    /**
     * Static, so a proxy set through setSceneListenerProxy reaches every activity constructed
     * afterwards; a null proxy is replaced by the empty listener.
     */
    private static IPageDirector.SceneListener sceneListener = IPageDirector.EMPTY_SCENE_LISTENER;
    private PageDirector pageDirector;
    protected static final int DEFAULT_WAITTING_DELAY = 300;

    private LoadingDialog loadingDialog;
    /**
     * Zero means not yet chosen, and onCreate then asks getLayoutId; a subclass may set it before
     * calling super.onCreate to force a layout.
     */
    protected int mRootLayout = 0;

    public static void setSceneListenerProxy(IPageDirector.SceneListener proxy) {
        sceneListener = (proxy != null) ? proxy : IPageDirector.EMPTY_SCENE_LISTENER;
    }

    public ViewFragmentActivity() {
        pageDirector = new PageDirector(this, BaseAppContext.getInstance().getActivityChecker(), R.id.content);
        // The listener is read once here, so activities already constructed keep the one that was
        // current when they were built.
        pageDirector.setSceneListener(sceneListener);
    }

    protected abstract void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer pageDirector);

    protected abstract void onInitData(Context context, Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //restore the pages retained across a configuration change
        if (getLastCustomNonConfigurationInstance() != null
                && getLastCustomNonConfigurationInstance() instanceof PageDirector) {
            // Runs before super.onCreate and before the subclass hooks, so onCreateFragments sees
            // the pages handed over by onRetainCustomNonConfigurationInstance.
            pageDirector.replacePages((PageDirector) getLastCustomNonConfigurationInstance());
        }
        super.onCreate(savedInstanceState);

        if (mRootLayout == 0) {
            mRootLayout = getLayoutId();
        }
        // A value that is still not positive falls back to the default layout; for example
        // getLayoutId returning 0 gives activity_viewfragment.
        if (mRootLayout > 0) {
            setContentView(mRootLayout);
        } else {
            setContentView(R.layout.activity_viewfragment);
        }
        // Both hooks receive the application context, not this activity, and data is initialised
        // before fragments are created.
        onInitData(getApplicationContext(), savedInstanceState);
        onCreateFragments(getApplicationContext(), savedInstanceState, pageDirector);
    }

    protected int getLayoutId() {
        return 0;
    }

    //子类需要控制自己的页面则需要返回有效的ID，这种情况只是简单的替换布局
    //WARNING 如果页面为自定义页面，则需要在页面中包含fragment容器布局，容器ID必须为 content

    protected IPageDirector.Writer getSceneWriter() {
        return pageDirector;
    }

    protected IPageDirector.Scene getScene() {
        return pageDirector;
    }

    /**
     * 应该返回到到上一页
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // A ViewFragment that returns false from onWillBack vetoes the back press entirely.
        if (fragment instanceof ViewFragment && !((ViewFragment) fragment).onWillBack()) {
            return;
        }

        //首先由Fragment处理关闭操作
        if (fragment instanceof View.OnKeyListener && ((View.OnKeyListener) fragment).onKey(null, KeyEvent.KEYCODE_BACK, null)) {
            return;
        }

        // The current fragment is looked up again for showPrevPage; onBack is called and the
        // activity finished only when neither backPage nor showPrevPage returns true.
        if (pageDirector.backPage(fragment, null, null) == false
                && pageDirector.showPrevPage(getCurrentFragment(), null, null) == false) {
            //关闭当前页面
            if (fragment instanceof ViewFragment) {
                ((ViewFragment) fragment).onBack();
            }
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment currentFragment = getCurrentFragment();
        // With no fragment in the container, any menu item closes the activity, not only home.
        if (currentFragment == null) {
            finish();
            return true;
        }
        if (getCurrentFragment().onOptionsItemSelected(item)) {
            return true;
        }

        // Up is handled like back, except that no OnKeyListener is asked and the same fragment
        // reference goes to both director calls.
        if (item.getItemId() == android.R.id.home) {
            if (currentFragment instanceof ViewFragment && !((ViewFragment) currentFragment).onWillBack()) {
                return true;
            }
            if (pageDirector.backPage(currentFragment, null, null) == false
                    && pageDirector.showPrevPage(currentFragment, null, null) == false) {
                //关闭当前页面
                if (currentFragment instanceof ViewFragment) {
                    ((ViewFragment) currentFragment).onBack();
                }
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Uses cancel rather than dismiss, so a dialog that is still showing fires cancelListener
        // and its action reaches cancelAction.
        cancelLoadingDialog();
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        // A launch the director rejects is dropped with only a debug log; a missing target
        // activity is reported in a confirm dialog instead of crashing.
        if (checkStart(intent, options)) {
            try {
                super.startActivity(intent, options);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
                showConfirmTips("启动页面出错", ex.getLocalizedMessage());
            }
        } else {
            Logger.d("TEST", "checker failed");
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Same guard as startActivity, but a rejected launch is dropped without any log.
        if (checkStart(intent, options)) {
            try {
                super.startActivityForResult(intent, requestCode, options);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
                showConfirmTips("启动页面出错", ex.getLocalizedMessage());
            }
        }
    }

    protected boolean checkStart(Intent intent, @Nullable Bundle options) {
        return pageDirector.checkStart(intent, options);
    }

    //--------------------------------Tips & Loading--------------------------------\
    protected void showConfirmTips(String title, String content) {
        showConfirmTips(title, content, null);
    }

    protected void showConfirmTips(String title, String content, SimpleDialog.OnButtonClickListener listener) {
        // Without a listener, both buttons simply dismiss the dialog.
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
        new SimpleDialog(this, false, false)
                .setTitle(title)
                .setContent(content)
                .setButtonLeft("")
                .setButtonRight("确定")
                .setOnButtonClickListener(listener)
                .show();
    }


    /**
     * The delay applies to this wait only. It is reset afterwards, so later waits show at once.
     */
    protected void showWaitingDialogWithDelay(String waitingText) {
        setWaitingDialogDelayShow(DEFAULT_WAITTING_DELAY);
        showWaitingDialog(waitingText);
        setWaitingDialogDelayShow(0);
    }

    protected void showWaitingDialog(String waitingText) {
        showWaitingDialog(waitingText, 0);
    }

    protected void showWaitingDialog(String waitingText, int actionId) {
        // The dialog is created once and reused; the cancel listener is attached only when it is
        // created.
        if (loadingDialog == null) {
            loadingDialog = ViewUtils.createLoadingDialog(this, null, null);
            loadingDialog.setOnCancelListener(cancelListener);
        }
        loadingDialog.setActionId(actionId);
        loadingDialog.setCancelable(actionId != 0);//如果动作ID不为0，则允许取消
        loadingDialog.setMessage(waitingText);
        loadingDialog.showLoading();
    }

    /**
     * dismiss does not fire the cancel listener, so hiding a finished wait does not call
     * cancelAction.
     */
    protected void hideWaitingDialog() {
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.dismiss();
    }

    /**
     * Empty hook; subclasses override it to stop the work behind a wait, identified by the id
     * passed to showWaitingDialog.
     */
    protected void cancelAction(int actionId) {

    }

    /**
     * Creates the dialog if needed so a delay can be set before the first show; the delay then
     * applies to every later show until it is changed.
     */
    protected void setWaitingDialogDelayShow(int delay) {
        if (loadingDialog == null) {
            loadingDialog = ViewUtils.createLoadingDialog(this, null, null);
            loadingDialog.setOnCancelListener(cancelListener);
        }
        loadingDialog.setDelayShowTime(delay);
    }

    private void cancelLoadingDialog() {
        if (loadingDialog == null) {
            return;
        }
        // Only a showing dialog is canceled, so destroying the activity reports nothing for a wait
        // already hidden.
        if (loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * A user can cancel only a wait shown with a non-zero id, but the cancel from onDestroy can
     * pass 0 to cancelAction.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (dialog instanceof LoadingDialog) {
                cancelAction(((LoadingDialog) dialog).getActionId());
            }
        }
    };


    /**
     * Returns the current fragment only on an exact class match, so a subclass instance does not
     * match. Otherwise it builds a new instance through the no-argument constructor and does not
     * attach it. A failure to build it gives null.
     */
    protected <P extends ViewFragment> P getFragment(Class clazz) {
        Fragment fragment = getCurrentFragment();
        // newInstance needs an accessible no-argument constructor; without one it throws one of
        // the two caught exceptions and the method returns null.
        if (fragment == null || fragment.getClass() != clazz) {
            try {
                fragment = (P) (clazz.newInstance());
                return (P) fragment;
            } catch (InstantiationException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }
        }
        return (P) fragment;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The director and its pages pass to the recreated activity, which takes them in onCreate
        // through getLastCustomNonConfigurationInstance.
        return pageDirector != null ? pageDirector : super.onRetainCustomNonConfigurationInstance();
    }
}
