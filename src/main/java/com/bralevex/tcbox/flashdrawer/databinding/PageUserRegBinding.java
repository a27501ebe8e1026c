/*
 * Binds the page_user_reg registration layout to a RegisterPage.PageActions presenter. The
 * constructor takes the views from the inflated tree by slot index and wraps five clickable views
 * in OnClickListener objects. Their source ids route into _internalCallbackOnClick, which calls
 * the matching presenter method. mDirtyFlags holds two bits: 0x2 for a full invalidation, which
 * makes executeBindings attach the listeners, and 0x1 for a presenter change. Because clicks read
 * mPresenter when they happen, the presenter may be set or replaced after binding, and clicks with
 * no presenter do nothing.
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
import com.bralevex.tcbox.ui.widget.AutoCompleteTextViewWithDeleteView;
import com.bralevex.tcbox.ui.widget.ClearEditText;

public class PageUserRegBinding extends ViewDataBinding  implements OnClickListener.Listener {
    
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Views that have ids but no bindings get slots 6 to 15. Slot 0 is the root and slots 1 to
        // 5 are the five clickable views, which the constructor reads without this table.
        sViewsWithIds.put(R.id.toolbar, 6);
        sViewsWithIds.put(R.id.tvTitle, 7);
        sViewsWithIds.put(R.id.userName, 8);
        sViewsWithIds.put(R.id.realName, 9);
        sViewsWithIds.put(R.id.captchaTitle, 10);
        sViewsWithIds.put(R.id.captcha, 11);
        sViewsWithIds.put(R.id.company, 12);
        sViewsWithIds.put(R.id.nsrsbh, 13);
        sViewsWithIds.put(R.id.yyZzZpHint, 14);
        sViewsWithIds.put(R.id.confirmContractLayout, 15);
    }
    // views
    @NonNull
    public final ClearEditText captcha;
    @NonNull
    public final TextView captchaTitle;
    @NonNull
    public final AutoCompleteTextViewWithDeleteView company;
    @NonNull
    public final LinearLayout confirmContractLayout;
    @NonNull
    public final Button doRegister;
    @NonNull
    public final Button done;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final ClearEditText nsrsbh;
    @NonNull
    public final ClearEditText realName;
    @NonNull
    public final Button sendCaptcha;
    @NonNull
    public final TextView showRegisterContract;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final ClearEditText userName;
    @NonNull
    public final ImageView yyZzZp;
    @NonNull
    public final ImageView yyZzZpHint;
    // variables
    @Nullable
    private com.bralevex.tcbox.flashdrawer.staff.password.RegisterPage.PageActions mPresenter;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with 0x2.
     */
    private long mDirtyFlags = -1L;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener showRegisterContractListener;
    @Nullable
    private final android.view.View.OnClickListener doRegisterListener;
    @Nullable
    private final android.view.View.OnClickListener sendCaptchaListener;
    @Nullable
    private final android.view.View.OnClickListener yyZzZpListener;
    @Nullable
    private final android.view.View.OnClickListener doneListener;

    public PageUserRegBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Returns 16 slots, matching the indices 0 to 15 used below.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.captcha = (ClearEditText) bindings[11];
        this.captchaTitle = (TextView) bindings[10];
        this.company = (AutoCompleteTextViewWithDeleteView) bindings[12];
        this.confirmContractLayout = (LinearLayout) bindings[15];
        this.doRegister = (Button) bindings[4];
        // Clears the tag mapBindings used to find this view; the root and the other four clickable
        // views are cleared the same way.
        this.doRegister.setTag(null);
        this.done = (Button) bindings[5];
        this.done.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nsrsbh = (ClearEditText) bindings[13];
        this.realName = (ClearEditText) bindings[9];
        this.sendCaptcha = (Button) bindings[1];
        this.sendCaptcha.setTag(null);
        this.showRegisterContract = (TextView) bindings[3];
        this.showRegisterContract.setTag(null);
        this.toolbar = (Toolbar) bindings[6];
        this.tvTitle = (TextView) bindings[7];
        this.userName = (ClearEditText) bindings[8];
        this.yyZzZp = (ImageView) bindings[2];
        this.yyZzZp.setTag(null);
        this.yyZzZpHint = (ImageView) bindings[14];
        // Stores this binding on the root view so DataBindingUtil can retrieve it from the view
        // later.
        setRootTag(root);
        // listeners
        showRegisterContractListener = new OnClickListener(this, 3);
        doRegisterListener = new OnClickListener(this, 4);
        sendCaptchaListener = new OnClickListener(this, 1);
        yyZzZpListener = new OnClickListener(this, 2);
        doneListener = new OnClickListener(this, 5);
        // Sets bit 0x2 and schedules the first executeBindings, which attaches these listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any pending bits rather than adding to them. A pending 0x1 is
                // dropped, which changes nothing because executeBindings acts only on 0x2.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any pending bit counts, including a 0x1 left by setPresenter.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 3 is the variable id for the presenter, the same id passed to notifyPropertyChanged
        // below. Any other id returns false and leaves the binding unchanged, and a value of the
        // wrong type throws ClassCastException in the cast.
        if (3 == variableId) {
            setPresenter((com.bralevex.tcbox.flashdrawer.staff.password.RegisterPage.PageActions) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresenter(@Nullable com.bralevex.tcbox.flashdrawer.staff.password.RegisterPage.PageActions presenter) {
        this.mPresenter = presenter;
        synchronized(this) {
            // Bit 0x1 marks a presenter change. executeBindings does no view work for this bit
            // alone, because the listeners fetch mPresenter at click time.
            mDirtyFlags |= 0x1L;
        }
        // Observers of property 3 are told before the rebind is scheduled.
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Nullable
    public com.bralevex.tcbox.flashdrawer.staff.password.RegisterPage.PageActions getPresenter() {
        return mPresenter;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the bits under the lock, so a setter called during this pass sets
            // fresh bits for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field
        com.bralevex.tcbox.flashdrawer.staff.password.RegisterPage.PageActions presenter = mPresenter;
        // Listeners are attached only on a full invalidation. For example, the constructor leaves
        // 0x2, and a setPresenter before the first pass ORs in 0x1 to give 0x3, so that pass
        // attaches the listeners. A later setPresenter gives only 0x1, so nothing is reattached.
        if ((dirtyFlags & 0x2L) != 0) {
            this.doRegister.setOnClickListener(doRegisterListener);
            this.done.setOnClickListener(doneListener);
            this.sendCaptcha.setOnClickListener(sendCaptchaListener);
            this.showRegisterContract.setOnClickListener(showRegisterContractListener);
            this.yyZzZp.setOnClickListener(yyZzZpListener);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Source ids map to presenter calls: 1 sendCaptcha, 2 selectYyZz, 3 showRegisterContract,
        // 4 commitRegister, 5 done.
        switch(sourceId) {
            case 1: {
                // presenter
                com.bralevex.tcbox.flashdrawer.staff.password.RegisterPage.PageActions presenter = mPresenter;
                // presenter.sendCaptcha
                boolean presenterJavaLangObjectNull = false;



                // A click with no presenter set is ignored instead of throwing.
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {




                    presenter.sendCaptcha();
                }
                break;
            }
            case 4: {
                // presenter
                com.bralevex.tcbox.flashdrawer.staff.password.RegisterPage.PageActions presenter = mPresenter;
                // presenter.commitRegister
                boolean presenterJavaLangObjectNull = false;



                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {




                    presenter.commitRegister();
                }
                break;
            }
            case 3: {
                // presenter
                com.bralevex.tcbox.flashdrawer.staff.password.RegisterPage.PageActions presenter = mPresenter;
                // presenter.showRegisterContract
                boolean presenterJavaLangObjectNull = false;



                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {




                    presenter.showRegisterContract();
                }
                break;
            }
            case 5: {
                // presenter
                com.bralevex.tcbox.flashdrawer.staff.password.RegisterPage.PageActions presenter = mPresenter;
                // presenter.done
                boolean presenterJavaLangObjectNull = false;



                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {




                    presenter.done();
                }
                break;
            }
            case 2: {
                // presenter
                com.bralevex.tcbox.flashdrawer.staff.password.RegisterPage.PageActions presenter = mPresenter;
                // presenter.selectYyZz
                boolean presenterJavaLangObjectNull = false;



                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {




                    presenter.selectYyZz();
                }
                break;
            }
        }
    }
    @NonNull
    public static PageUserRegBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageUserRegBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then bind checks the root tag and builds the binding.
        return bind(inflater.inflate(R.layout.page_user_reg, null, false), bindingComponent);
    }
    @NonNull
    public static PageUserRegBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageUserRegBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // When a parent is given, it supplies layout parameters for the root even if attachToRoot
        // is false; whether the root is added to the parent follows attachToRoot.
        return (PageUserRegBinding)DataBindingUtil.inflate(inflater, R.layout.page_user_reg, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static PageUserRegBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageUserRegBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root that carries the page_user_reg layout tag is accepted. Any other view,
        // including one with no tag, throws RuntimeException.
        if (!"layout/page_user_reg_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageUserRegBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so field changes never mark the binding dirty.
        return false;
    }
}
