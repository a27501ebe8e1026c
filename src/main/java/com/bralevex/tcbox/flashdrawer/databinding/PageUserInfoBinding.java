/*
 * Binds the user-info layout's toolbar, RecyclerView and logout button to fields and sends button
 * clicks to a LogoutActions presenter. The constructor maps four slots, creates one click listener
 * with source id 1 and calls invalidateAll. The next executeBindings then attaches the listener to
 * the button. A click reaches _internalCallbackOnClick, which reads the presenter at that moment
 * and calls doLogout only if it is non-null.
 */
package com.bralevex.tcbox.flashdrawer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bralevex.tcbox.flashdrawer.R;

public class PageUserInfoBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the toolbar to slot 2 and the RecyclerView to slot 3. The root (0) and the logout
     * button (1) are found by binding tag, giving the four slots passed to mapBindings.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.recyclerView, 3);
    }
    // views
    @NonNull
    public final Button doLogout;
    /**
     * Slot 0, the root view.
     */
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final Toolbar toolbar;
    // variables
    @Nullable
    private com.bralevex.tcbox.flashdrawer.staff.login.ui.UserInfoPage.LogoutActions presenter;
    /**
     * 0x1 marks a presenter change and 0x2 a full invalidation. The initial -1 is replaced by 0x2
     * in the constructor.
     */
    private long mDirtyFlags = -1L;

    // listeners
    @Nullable
    private final android.view.View.OnClickListener doLogoutListener;

    public PageUserInfoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // No observed fields are registered, so onFieldChange has nothing to do.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.doLogout = (Button) bindings[1];
        // The button and the root were located by binding tag, so those tags are cleared.
        this.doLogout.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[3];
        this.toolbar = (Toolbar) bindings[2];
        // Stores this binding on the root view for later lookup.
        setRootTag(root);
        // listeners
        doLogoutListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Must follow the listener assignment, since the pass it schedules attaches that listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only 0x2 makes executeBindings attach the listener, so this is where the button
                // gets wired.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true while any dirty bit waits for a pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 3 sets the presenter, and other ids return false. A value of any other type throws
        // ClassCastException at the cast.
        if (3 == variableId) {
            setPresenter((com.bralevex.tcbox.flashdrawer.staff.login.ui.UserInfoPage.LogoutActions) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresenter(@Nullable com.bralevex.tcbox.flashdrawer.staff.login.ui.UserInfoPage.LogoutActions presenter) {
        this.presenter = presenter;
        synchronized(this) {
            // 0x1 is never tested in executeBindings, so the button is not rewired. The next click
            // uses the new presenter because it reads the field.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of property 3, the id setVariable accepts.
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Nullable
    public com.bralevex.tcbox.flashdrawer.staff.login.ui.UserInfoPage.LogoutActions getPresenter() {
        return presenter;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock before touching views outside it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.bralevex.tcbox.flashdrawer.staff.login.ui.UserInfoPage.LogoutActions presenter = this.presenter;
        // With flags 0x2, after invalidateAll, the listener is set. With only 0x1, after
        // setPresenter, nothing changes.
        if ((dirtyFlags & 0x2L) != 0) {
            this.doLogout.setOnClickListener(this.doLogoutListener);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        com.bralevex.tcbox.flashdrawer.staff.login.ui.UserInfoPage.LogoutActions presenter = this.presenter;


        // No source id check is needed because one listener feeds this method. A null presenter
        // drops the click.
        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {


            presenter.doLogout();
        }
    }

    @NonNull
    public static PageUserInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent) {
        // Uses the default binding component.
        return inflate(inflater, container, attachToParent, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageUserInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent, @Nullable DataBindingComponent bindingComponent) {
        return (PageUserInfoBinding)DataBindingUtil.inflate(inflater, R.layout.page_user_info, container, attachToParent, bindingComponent);
    }
    @NonNull
    public static PageUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageUserInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and relies on bind for the tag check.
        return bind(inflater.inflate(R.layout.page_user_info, null, false), bindingComponent);
    }
    @NonNull
    public static PageUserInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageUserInfoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects a root without this layout's tag, including a null tag, with RuntimeException.
        if (!"layout/page_user_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageUserInfoBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change is ever reported.
        return false;
    }

}
