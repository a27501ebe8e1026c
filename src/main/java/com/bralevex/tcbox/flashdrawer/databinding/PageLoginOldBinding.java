/*
 * Binds a login layout with account and password fields to view fields and sends three clicks to a
 * LoginActions presenter: login, register and forgot password. The constructor maps the view tree
 * into ten slots, creates the listeners with source ids 1 to 3 and calls invalidateAll. That sets
 * the full-rebind bit, and the next executeBindings attaches the listeners. Clicks go through
 * _internalCallbackOnClick, which reads the presenter when the click happens, so it may be set at
 * any time and null simply ignores clicks.
 */
package com.bralevex.tcbox.flashdrawer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;

public class PageLoginOldBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps resource ids to slots 4 to 9. Slots 0 to 3 are the root and the three click-bound
     * views, found by binding tag, and together they fill the ten slots passed to mapBindings.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.user_portrait, 5);
        sViewsWithIds.put(R.id.accountField, 6);
        sViewsWithIds.put(R.id.view_one, 7);
        sViewsWithIds.put(R.id.pwdField, 8);
        sViewsWithIds.put(R.id.view_two, 9);
    }
    // views
    @NonNull
    public final EditText accountField;
    @NonNull
    public final Button doLogin;
    /**
     * Slot 0, the root view.
     */
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    public final EditText pwdField;
    @NonNull
    public final TextView toForgetPwd;
    @NonNull
    public final TextView toRegister;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final ImageView userPortrait;
    @NonNull
    public final View viewOne;
    @NonNull
    public final View viewTwo;
    // variables
    @Nullable
    private com.bralevex.tcbox.flashdrawer.staff.login.ui.LoginPage.LoginActions presenter;
    /**
     * 0x1 marks a presenter change and 0x2 a full invalidation. The initial -1 has every bit set
     * until invalidateAll in the constructor replaces it with 0x2.
     */
    private long mDirtyFlags = -1L;

    // listeners
    @Nullable
    private final android.view.View.OnClickListener toRegisterListener;
    @Nullable
    private final android.view.View.OnClickListener doLoginListener;
    @Nullable
    private final android.view.View.OnClickListener toForgetPwdListener;

    public PageLoginOldBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // No observed fields are registered with super, so onFieldChange has no work.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.accountField = (EditText) bindings[6];
        this.doLogin = (Button) bindings[1];
        // Tags are cleared on views looked up by binding tag. Views looked up by id, such as the
        // two EditTexts, keep their tags.
        this.doLogin.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.pwdField = (EditText) bindings[8];
        this.toForgetPwd = (TextView) bindings[3];
        this.toForgetPwd.setTag(null);
        this.toRegister = (TextView) bindings[2];
        this.toRegister.setTag(null);
        this.toolbar = (Toolbar) bindings[4];
        this.userPortrait = (ImageView) bindings[5];
        this.viewOne = (View) bindings[7];
        this.viewTwo = (View) bindings[9];
        // Stores this binding on the root view so that it can be found from that view.
        setRootTag(root);
        // listeners
        toRegisterListener = new android.databinding.generated.callback.OnClickListener(this, 2);
        doLoginListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        toForgetPwdListener = new android.databinding.generated.callback.OnClickListener(this, 3);
        // Runs after all listener fields are set, because it schedules the executeBindings pass
        // that attaches them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with only 0x2, the one bit that makes executeBindings wire
                // the clicks.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true whenever any dirty bit is waiting for executeBindings.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable id 3 sets the presenter, and every other id returns false. A value that is not
        // LoginActions throws ClassCastException at the cast.
        if (3 == variableId) {
            setPresenter((com.bralevex.tcbox.flashdrawer.staff.login.ui.LoginPage.LoginActions) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresenter(@Nullable com.bralevex.tcbox.flashdrawer.staff.login.ui.LoginPage.LoginActions presenter) {
        this.presenter = presenter;
        synchronized(this) {
            // executeBindings never tests 0x1, so this only schedules a pass that changes no view.
            // Clicks pick up the new presenter by reading the field.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of property id 3, matching setVariable.
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Nullable
    public com.bralevex.tcbox.flashdrawer.staff.login.ui.LoginPage.LoginActions getPresenter() {
        return presenter;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock so that updates made outside the lock cannot
        // lose a bit set concurrently.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.bralevex.tcbox.flashdrawer.staff.login.ui.LoginPage.LoginActions presenter = this.presenter;
        // For example, flags of 0x2 after invalidateAll attach all three listeners, while 0x1 from
        // setPresenter alone attaches none.
        if ((dirtyFlags & 0x2L) != 0) {
            this.doLogin.setOnClickListener(this.doLoginListener);
            this.toForgetPwd.setOnClickListener(this.toForgetPwdListener);
            this.toRegister.setOnClickListener(this.toRegisterListener);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Selects the presenter call by source id. An id other than 1 to 3 does nothing.
        switch(sourceId) {
            case 1: {
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                com.bralevex.tcbox.flashdrawer.staff.login.ui.LoginPage.LoginActions presenter = this.presenter;



                // With no presenter the click is dropped and nothing throws.
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.doLogin();
                }
                break;
            }
            case 2: {
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                com.bralevex.tcbox.flashdrawer.staff.login.ui.LoginPage.LoginActions presenter = this.presenter;



                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.toRegister();
                }
                break;
            }
            case 3: {
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                com.bralevex.tcbox.flashdrawer.staff.login.ui.LoginPage.LoginActions presenter = this.presenter;



                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.toForgetPwd();
                }
                break;
            }
        }
    }

    @NonNull
    public static PageLoginOldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent) {
        // Uses the default binding component.
        return inflate(inflater, container, attachToParent, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageLoginOldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate creates the binding for this layout and adds the root to the
        // container only when attachToParent is true.
        return (PageLoginOldBinding)DataBindingUtil.inflate(inflater, R.layout.page_login_old, container, attachToParent, bindingComponent);
    }
    @NonNull
    public static PageLoginOldBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageLoginOldBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and then checks the root's tag in bind.
        return bind(inflater.inflate(R.layout.page_login_old, null, false), bindingComponent);
    }
    @NonNull
    public static PageLoginOldBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageLoginOldBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged as this layout is accepted. Any other tag, including null, raises
        // RuntimeException.
        if (!"layout/page_login_old_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageLoginOldBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields exist, so this always reports no change.
        return false;
    }

}
