/*
 * Binds the change-password page, exposing the toolbar, user name, password, repeat-password and
 * captcha inputs as fields, and routes clicks on four views to a presenter. Each clickable view
 * gets its own callback listener carrying a source id. A click calls _internalCallbackOnClick,
 * which dispatches on that id to the matching presenter action. setPresenter sets dirty bit 0x1
 * and invalidateAll sets bit 0x2, and only a pass with 0x2 attaches the listeners. The listeners
 * read the presenter when clicked, so changing the presenter needs no re-attachment.
 */
package com.bralevex.tcbox.flashdrawer.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.staff.password.ChangePasswordPage;
import com.bralevex.tcbox.ui.widget.ClearEditText;

public class PageChangePwdBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only views with ids appear here, in slots 5 to 13. Slots 1 to 4 hold the clickable image and
     * button views, located through their binding tags, and slot 0 is the root, giving the size 14
     * used below.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.tvTitle, 6);
        sViewsWithIds.put(R.id.userName, 7);
        sViewsWithIds.put(R.id.titlePwd, 8);
        sViewsWithIds.put(R.id.password, 9);
        sViewsWithIds.put(R.id.titleRePwd, 10);
        sViewsWithIds.put(R.id.repassword, 11);
        sViewsWithIds.put(R.id.captchaTitle, 12);
        sViewsWithIds.put(R.id.captcha, 13);
    }
    // views
    @NonNull
    public final ClearEditText captcha;
    @NonNull
    public final TextView captchaTitle;
    @NonNull
    public final Button commitPassword;
    @NonNull
    public final ImageView imgPwd;
    @NonNull
    public final ImageView imgRePwd;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final ClearEditText password;
    @NonNull
    public final ClearEditText repassword;
    @NonNull
    public final Button sendCaptcha;
    @NonNull
    public final TextView titlePwd;
    @NonNull
    public final TextView titleRePwd;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final ClearEditText userName;
    // variables
    @Nullable
    private ChangePasswordPage.PageActions mPresenter;
    // dirty flags pending a rebind
    private long mDirtyFlags = -1L;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mChangeRePwdListener;
    @Nullable
    private final android.view.View.OnClickListener mCommitPasswordListener;
    @Nullable
    private final android.view.View.OnClickListener mSendCaptchaListener;
    @Nullable
    private final android.view.View.OnClickListener mChangePwdListener;

    /**
     * Root must be the page_change_pwd layout, since each slot is cast to a fixed widget type.
     */
    public PageChangePwdBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.captcha = (ClearEditText) bindings[13];
        this.captchaTitle = (TextView) bindings[12];
        this.commitPassword = (Button) bindings[4];
        // Tags are cleared on slots 0 to 4, the views mapped through binding tags rather than ids,
        // so those markers do not stay on the views.
        this.commitPassword.setTag(null);
        this.imgPwd = (ImageView) bindings[1];
        this.imgPwd.setTag(null);
        this.imgRePwd = (ImageView) bindings[2];
        this.imgRePwd.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.password = (ClearEditText) bindings[9];
        this.repassword = (ClearEditText) bindings[11];
        this.sendCaptcha = (Button) bindings[3];
        this.sendCaptcha.setTag(null);
        this.titlePwd = (TextView) bindings[8];
        this.titleRePwd = (TextView) bindings[10];
        this.toolbar = (Toolbar) bindings[5];
        this.tvTitle = (TextView) bindings[6];
        this.userName = (ClearEditText) bindings[7];
        setRootTag(root);
        // listeners
        mChangeRePwdListener = new android.databinding.generated.callback.OnClickListener(this, 2);
        // Source ids matched in _internalCallbackOnClick are 1 for imgPwd, 2 for imgRePwd, 3 for
        // sendCaptcha and 4 for commitPassword. The listeners are created before invalidateAll, so
        // the first pass has them to attach.
        mCommitPasswordListener = new android.databinding.generated.callback.OnClickListener(this, 4);
        mSendCaptchaListener = new android.databinding.generated.callback.OnClickListener(this, 3);
        mChangePwdListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the initial -1 with the full-refresh bit 0x2, which executeBindings
                // requires before it attaches listeners.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending from construction until the first pass zeroes the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 3 is the only variable this binding accepts. Other ids return false and change
        // nothing.
        if (3 == variableId) {
            // Throws ClassCastException for a value of another type. Null clears the presenter,
            // after which clicks do nothing.
            setPresenter((ChangePasswordPage.PageActions) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresenter(@Nullable ChangePasswordPage.PageActions Presenter) {
        // The field is assigned before the dirty bit is set, so a pass triggered by this call sees
        // the new value.
        this.mPresenter = Presenter;
        synchronized(this) {
            // Bit 0x1 marks a presenter change. On its own it attaches nothing in executeBindings.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding using the same id 3 that setVariable accepts, then
        // schedules a pass.
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Nullable
    public ChangePasswordPage.PageActions getPresenter() {
        return mPresenter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so no field change can dirty this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are read and zeroed together under the lock, so updates that land during the
            // pass are kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ChangePasswordPage.PageActions presenter = mPresenter;
        // Only the full-refresh bit attaches listeners. After construction the flags are 0x2, so
        // all four listeners are set. A later setPresenter alone yields 0x1 and skips this block.
        if ((dirtyFlags & 0x2L) != 0) {
            this.commitPassword.setOnClickListener(mCommitPasswordListener);
            this.imgPwd.setOnClickListener(mChangePwdListener);
            this.imgRePwd.setOnClickListener(mChangeRePwdListener);
            this.sendCaptcha.setOnClickListener(mSendCaptchaListener);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        ChangePasswordPage.PageActions presenter = mPresenter;
        // presenter != null
        presenterJavaLangObjectNull = (presenter) != (null);
        // The null check and each call use the same local copy. With no presenter every click is
        // ignored, and ids outside 1 to 4 match no case and do nothing.
        switch(sourceId) {
            // Id 2 comes from the imgRePwd listener.
            case 2: {
                // presenter != null
                if (presenterJavaLangObjectNull) {
                    // presenter.changeRePwdStatus()
                    presenter.changeRePwdStatus();
                }
                break;
            }
            // Id 4 comes from the commitPassword button listener.
            case 4: {
                // presenter != null
                if (presenterJavaLangObjectNull) {
                    // presenter.commitPassword()
                    presenter.commitPassword();
                }
                break;
            }
            // Id 3 comes from the sendCaptcha button listener.
            case 3: {
                // presenter != null
                if (presenterJavaLangObjectNull) {
                    // presenter.sendCaptcha()
                    presenter.sendCaptcha();
                }
                break;
            }
            // Id 1 comes from the imgPwd listener.
            case 1: {
                // presenter != null
                if (presenterJavaLangObjectNull) {
                    // presenter.changePwdStatus()
                    presenter.changePwdStatus();
                }
                break;
            }
        }
    }
    @NonNull
    public static PageChangePwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageChangePwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The cast relies on the library mapping page_change_pwd to this class.
        return (PageChangePwdBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.page_change_pwd, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static PageChangePwdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageChangePwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and unattached, then bind validates the tag.
        return bind(inflater.inflate(R.layout.page_change_pwd, null, false), bindingComponent);
    }
    @NonNull
    public static PageChangePwdBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageChangePwdBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Throws RuntimeException for any view whose tag is not this layout's marker, including a
        // null tag.
        if (!"layout/page_change_pwd_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageChangePwdBinding(bindingComponent, view);
    }
}
