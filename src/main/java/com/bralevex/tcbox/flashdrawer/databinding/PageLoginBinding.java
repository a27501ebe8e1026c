/*
 * Binds the login layout's views to fields and sends their clicks to a LoginActions presenter. The
 * constructor maps the view tree into a slot array and assigns each slot to a field. It then
 * creates five click listeners with source ids 1 to 5 and calls invalidateAll. That sets the
 * full-rebind bit, so the next executeBindings attaches the listeners. Each click then arrives in
 * _internalCallbackOnClick, which reads the presenter at click time and calls it only when it is
 * non-null, so setPresenter may come before or after the first bind.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.ui.widget.AutoCompleteTextViewWithDeleteView;
import com.bralevex.tcbox.ui.widget.ClearEditText;

public class PageLoginBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view resource ids to slots 6 to 12 of the bindings array. Slots 0 to 5 are the root and
     * the click-bound views, which are found by their binding tags. The two ranges together cover
     * 0 to 12, matching the count of 13 given to mapBindings.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 6);
        sViewsWithIds.put(R.id.user_portrait, 7);
        sViewsWithIds.put(R.id.accountField, 8);
        sViewsWithIds.put(R.id.view_one, 9);
        sViewsWithIds.put(R.id.rl_pwd, 10);
        sViewsWithIds.put(R.id.pwdField, 11);
        sViewsWithIds.put(R.id.view_two, 12);
    }
    // views
    @NonNull
    public final AutoCompleteTextViewWithDeleteView accountField;
    @NonNull
    public final Button doLogin;
    @NonNull
    public final ImageView imgPwd;
    /**
     * Slot 0, the root view; it is kept private because nothing outside needs it.
     */
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final TextView registerLink;
    @NonNull
    public final ClearEditText pwdField;
    @NonNull
    public final RelativeLayout rlPwd;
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
     * Dirty bits: 0x1 marks a presenter change and 0x2 a full invalidation. Starting at -1, with
     * all bits set, makes hasPendingBindings true even before the constructor's invalidateAll
     * narrows the flags to 0x2.
     */
    private long mDirtyFlags = -1L;

    // listeners
    @Nullable
    private final android.view.View.OnClickListener toRegisterListener;
    @Nullable
    private final android.view.View.OnClickListener toForgetPwdListener;
    @Nullable
    private final android.view.View.OnClickListener doLoginListener;
    @Nullable
    private final android.view.View.OnClickListener registerLinkListener;
    @Nullable
    private final android.view.View.OnClickListener changePwdListener;

    /**
     * Passing 0 to super registers no observed fields, which is why onFieldChange never has
     * anything to handle.
     */
    public PageLoginBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 13 is the slot count: the root, five click-bound views and seven views found only by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.accountField = (AutoCompleteTextViewWithDeleteView) bindings[8];
        this.doLogin = (Button) bindings[2];
        // Views found by binding tag have the tag cleared after lookup. Views found by id, such as
        // accountField, keep theirs.
        this.doLogin.setTag(null);
        this.imgPwd = (ImageView) bindings[1];
        this.imgPwd.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.registerLink = (TextView) bindings[3];
        this.registerLink.setTag(null);
        this.pwdField = (ClearEditText) bindings[11];
        this.rlPwd = (RelativeLayout) bindings[10];
        this.toForgetPwd = (TextView) bindings[5];
        this.toForgetPwd.setTag(null);
        this.toRegister = (TextView) bindings[4];
        this.toRegister.setTag(null);
        this.toolbar = (Toolbar) bindings[6];
        this.userPortrait = (ImageView) bindings[7];
        this.viewOne = (View) bindings[9];
        this.viewTwo = (View) bindings[12];
        // Stores this binding on the root view so that it can be looked up from that view later.
        setRootTag(root);
        // listeners
        toRegisterListener = new android.databinding.generated.callback.OnClickListener(this, 4);
        toForgetPwdListener = new android.databinding.generated.callback.OnClickListener(this, 5);
        doLoginListener = new android.databinding.generated.callback.OnClickListener(this, 2);
        registerLinkListener = new android.databinding.generated.callback.OnClickListener(this, 3);
        changePwdListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        // This call must come last. It schedules the first executeBindings, which needs every
        // listener field already assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flags are replaced, not OR-ed, with 0x2. That bit alone makes executeBindings attach
        // the listeners, so this is the only path that wires clicks.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings instead of running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any bit from invalidateAll or setPresenter still waits for
        // executeBindings.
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
        // Id 3 is the presenter variable. Any other id returns false, so the caller knows the
        // value was not taken. A value of another type fails at the cast with ClassCastException.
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
            // Bit 0x1 is not tested in executeBindings, so a presenter change rebinds nothing. The
            // new presenter still takes effect because clicks read the field when they happen.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of property 3, the same id that setVariable accepts.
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
        // The flags are copied and cleared under the lock and the views are updated outside it. A
        // change made during this pass sets fresh bits and schedules another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.bralevex.tcbox.flashdrawer.staff.login.ui.LoginPage.LoginActions presenter = this.presenter;
        // After invalidateAll the flags are 0x2, so all five listeners are set. After only
        // setPresenter they are 0x1, and no view is touched.
        if ((dirtyFlags & 0x2L) != 0) {
            this.doLogin.setOnClickListener(this.doLoginListener);
            this.imgPwd.setOnClickListener(this.changePwdListener);
            this.registerLink.setOnClickListener(this.registerLinkListener);
            this.toForgetPwd.setOnClickListener(this.toForgetPwdListener);
            this.toRegister.setOnClickListener(this.toRegisterListener);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Dispatches on the source id given to each listener. Ids outside 1 to 5 match no case and
        // do nothing.
        switch(sourceId) {
            case 1: {
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                com.bralevex.tcbox.flashdrawer.staff.login.ui.LoginPage.LoginActions presenter = this.presenter;



                // A null presenter turns this click into a no-op instead of throwing.
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.changePwdStatus();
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


                    presenter.doLogin();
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


                    presenter.toRegister();
                }
                break;
            }
            // Ids 3 and 4 both call toRegister, one from the register link and one from the
            // register text.
            case 4: {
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
            case 5: {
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
    public static PageLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent) {
        // Uses the default component from DataBindingUtil.
        return inflate(inflater, container, attachToParent, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate creates the binding for this layout. It adds the root to the
        // container only when attachToParent is true.
        return (PageLoginBinding)DataBindingUtil.inflate(inflater, R.layout.page_login, container, attachToParent, bindingComponent);
    }
    @NonNull
    public static PageLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no container layout params apply, then passes through the
        // tag check in bind.
        return bind(inflater.inflate(R.layout.page_login, null, false), bindingComponent);
    }
    @NonNull
    public static PageLoginBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageLoginBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged as this layout is accepted. Any other tag, including null, throws
        // RuntimeException, naming the tag it found.
        if (!"layout/page_login_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageLoginBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a field change to handle.
        return false;
    }

}
