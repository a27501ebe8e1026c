/*
 * Binds the forgotten-password page. The constructor resolves fifteen views and exposes the input
 * fields, titles, images, buttons and toolbar as fields. It also creates four click listeners
 * numbered 1 to 4. executeBindings attaches them whenever the full-invalidation bit is set, which
 * the constructor ensures for the first pass by calling invalidateAll. Each click returns to
 * _internalCallbackOnClick with the listener's number. A switch on that number picks the
 * PageActions method, which is called on the presenter current at click time. The presenter is set
 * through setPresenter or through setVariable with id 3.
 */
package com.bralevex.tcbox.flashdrawer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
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
import com.bralevex.tcbox.flashdrawer.staff.password.ForgetPwdPage.PageActions;
import com.bralevex.tcbox.ui.widget.ClearEditText;

/**
 * Binds page_forget_pwd and forwards four clicks to a PageActions presenter: the two password
 * images, the send-captcha button and the commit button.
 */
public class ForgetPwdBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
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
    /**
     * Each listener's number is the sourceId it reports: 1 for the password image, 2 for the
     * repeat-password image, 3 for send captcha and 4 for commit. The constructor creates them in
     * the order 3, 2, 1, 4, which does not change the numbers.
     */
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback3;
    @Nullable
    private final View.OnClickListener mCallback4;
    /**
     * Bit value 1 marks a presenter change and bit value 2 marks a full invalidation. Starting at
     * -1 keeps the binding pending until executeBindings() runs.
     */
    private long mDirtyFlags = -1;
    @NonNull
    private final LinearLayout mboundView0;
    @Nullable
    private PageActions mPresenter;
    @NonNull
    public final ClearEditText password;
    @NonNull
    public final ClearEditText repassword;
    @NonNull
    public final Button sendCaptcha;
    @NonNull
    public final ClearEditText taxNumber;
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

    static {
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.tvTitle, 6);
        sViewsWithIds.put(R.id.userName, 7);
        sViewsWithIds.put(R.id.taxNumber, 8);
        sViewsWithIds.put(R.id.titlePwd, 9);
        sViewsWithIds.put(R.id.password, 10);
        sViewsWithIds.put(R.id.titleRePwd, 11);
        sViewsWithIds.put(R.id.repassword, 12);
        sViewsWithIds.put(R.id.captchaTitle, 13);
        sViewsWithIds.put(R.id.captcha, 14);
    }

    public ForgetPwdBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 15 is one past the largest slot, 14 for the captcha field, so the array covers
        // everything from the root at slot 0 up to that field.
        Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.captcha = (ClearEditText) bindings[14];
        this.captchaTitle = (TextView) bindings[13];
        this.commitPassword = (Button) bindings[4];
        // Each view that later gets a listener has its tag cleared after lookup, as does the root.
        this.commitPassword.setTag(null);
        this.imgPwd = (ImageView) bindings[1];
        this.imgPwd.setTag(null);
        this.imgRePwd = (ImageView) bindings[2];
        this.imgRePwd.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.password = (ClearEditText) bindings[10];
        this.repassword = (ClearEditText) bindings[12];
        this.sendCaptcha = (Button) bindings[3];
        this.sendCaptcha.setTag(null);
        this.taxNumber = (ClearEditText) bindings[8];
        this.titlePwd = (TextView) bindings[9];
        this.titleRePwd = (TextView) bindings[11];
        this.toolbar = (Toolbar) bindings[5];
        this.tvTitle = (TextView) bindings[6];
        this.userName = (ClearEditText) bindings[7];
        setRootTag(root);
        this.mCallback3 = new OnClickListener(this, 3);
        this.mCallback2 = new OnClickListener(this, 2);
        this.mCallback1 = new OnClickListener(this, 1);
        // The listeners must exist before invalidateAll, because the rebind it requests may attach
        // them in executeBindings.
        this.mCallback4 = new OnClickListener(this, 4);
        invalidateAll();
    }

    // Executes the pending bindings: attaches the click callbacks on a full invalidation.
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        PageActions presenter = this.mPresenter;
        // Example: after construction the flags are 2, so all four listeners are attached. A later
        // setPresenter leaves the flags at 1 and this test fails, but the attached listeners keep
        // working because they look up the presenter when clicked.
        if ((dirtyFlags & 2) != 0) {
            this.commitPassword.setOnClickListener(this.mCallback4);
            this.imgPwd.setOnClickListener(this.mCallback1);
            this.imgRePwd.setOnClickListener(this.mCallback2);
            this.sendCaptcha.setOnClickListener(this.mCallback3);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The flags are replaced with the full-invalidation bit alone. Any pending presenter
            // bit is dropped, and executeBindings() never reads it anyway.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero with either bit, so a presenter change still waiting for its pass also
            // counts as pending.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only id 3 is recognised. For it the value must be a PageActions or null, or the cast
        // throws ClassCastException.
        if (3 != variableId) {
            return false;
        }
        setPresenter((PageActions) variable);
        return true;
    }

    public void setPresenter(@Nullable PageActions Presenter) {
        this.mPresenter = Presenter;
        synchronized (this) {
            // Adds bit 1 without clearing bit 2, so a full invalidation that is still pending
            // survives a presenter change.
            this.mDirtyFlags |= 1;
        }
        // Announces property 3 to observers before requesting the rebind.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Nullable
    public PageActions getPresenter() {
        return this.mPresenter;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        PageActions presenter;
        // The source id picks the action. Each case reads mPresenter again on its own, so a click
        // uses whichever presenter is current, and a null presenter ends the case without calling
        // anything.
        switch (sourceId) {
            case 1:
                presenter = this.mPresenter;
                if ((presenter != null ? 1 : 0) != 0) {
                    presenter.changePwdStatus();
                    return;
                }
                return;
            case 2:
                presenter = this.mPresenter;
                if ((presenter != null ? 1 : 0) != 0) {
                    presenter.changeRePwdStatus();
                    return;
                }
                return;
            case 3:
                presenter = this.mPresenter;
                if ((presenter != null ? 1 : 0) != 0) {
                    presenter.sendCaptcha();
                    return;
                }
                return;
            case 4:
                presenter = this.mPresenter;
                if ((presenter != null ? 1 : 0) != 0) {
                    presenter.commitPassword();
                    return;
                }
                return;
            // An unknown source id is ignored; the constructor only creates ids 1 to 4.
            default:
                return;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields were declared to the superclass, so there is nothing to react to
        // here.
        return false;
    }

    @NonNull
    public static ForgetPwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes on the default component as it is, even when it is null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ForgetPwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ForgetPwdBinding) DataBindingUtil.inflate(inflater, R.layout.page_forget_pwd, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ForgetPwdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ForgetPwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates the page with no parent, and the view goes through the same tag check as any
        // other view given to bind.
        return bind(inflater.inflate(R.layout.page_forget_pwd, null, false), bindingComponent);
    }

    @NonNull
    public static ForgetPwdBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ForgetPwdBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root's tag must name page_forget_pwd. Any other tag, including null, ends in the
        // RuntimeException below, which quotes the tag found.
        if ("layout/page_forget_pwd_0".equals(view.getTag())) {
            return new ForgetPwdBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
