/*
 * Binds the staff edit page: it exposes the title, the two name fields, the role list and the
 * toolbar, and routes the commit button's click to a FormCommitter presenter. The presenter comes
 * in through setPresenter, or through setVariable with id 3, and is kept in mPresenter; setting it
 * marks bit 1 and requests a rebind. executeBindings only acts on bit 2, which invalidateAll sets,
 * and then attaches the single reusable click listener to the commit button. On a click, that
 * listener calls _internalCallbackOnClick, which reads the presenter current at that moment.
 */
package com.bralevex.tcbox.flashdrawer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.StaffEditPage.FormCommitter;
import com.bralevex.tcbox.ui.widget.ClearEditText;

public class EditStaffBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final Button doCommit;
    @Nullable
    private final View.OnClickListener mCallback1;
    /**
     * Bit value 1 marks a presenter change and bit value 2 marks a full invalidation. Starting at
     * -1 sets both bits and all others until executeBindings() runs.
     */
    private long mDirtyFlags = -1;
    @NonNull
    private final LinearLayout mboundView0;
    @Nullable
    private FormCommitter mPresenter;
    @NonNull
    public final TextView pageTitle;
    @NonNull
    public final ClearEditText realName;
    @NonNull
    public final RecyclerView roleList;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final ClearEditText userName;

    static {
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.pageTitle, 3);
        sViewsWithIds.put(R.id.userName, 4);
        sViewsWithIds.put(R.id.realName, 5);
        sViewsWithIds.put(R.id.roleList, 6);
    }

    public EditStaffBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 7 slots: root at 0, commit button at 1, then the five id-mapped views at 2 to 6.
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.doCommit = (Button) bindings[1];
        // The button's tag is cleared once it has been located, the same as the root's below.
        this.doCommit.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.pageTitle = (TextView) bindings[3];
        this.realName = (ClearEditText) bindings[5];
        this.roleList = (RecyclerView) bindings[6];
        this.toolbar = (Toolbar) bindings[2];
        this.userName = (ClearEditText) bindings[4];
        setRootTag(root);
        // The listener is created once, after the views are mapped, and every later
        // executeBindings() call reuses it.
        this.mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    // Executes the pending bindings: attaches the click callback on a full invalidation.
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        FormCommitter presenter = this.mPresenter;
        // Only bit 2 attaches the listener. A presenter change sets bit 1 alone and needs no
        // listener work, because the listener looks the presenter up on each click. Example: right
        // after construction the flags are 2, so the first pass attaches the listener; a later
        // setPresenter leaves the flags at 1, and that pass does nothing.
        if ((dirtyFlags & 2) != 0) {
            this.doCommit.setOnClickListener(this.mCallback1);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only the full-invalidation bit is set here. Any pending presenter bit is
            // overwritten, which does no harm because executeBindings() never reads that bit.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                // Nonzero when either bit is set, so a pending presenter change alone counts as
                // pending.
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any id other than 3 returns false, so the caller learns this binding has no such
        // variable. For id 3 the value is cast to FormCommitter, and a value of any other non-null
        // type throws ClassCastException.
        if (3 != variableId) {
            return false;
        }
        setPresenter((FormCommitter) variable);
        return true;
    }

    public void setPresenter(@Nullable FormCommitter Presenter) {
        this.mPresenter = Presenter;
        synchronized (this) {
            // ORs in bit 1 without clearing bit 2, so a full invalidation that is still pending
            // survives a presenter change.
            this.mDirtyFlags |= 1;
        }
        // Notifies observers of property 3, then asks for a rebind so the pending bit gets
        // processed.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Nullable
    public FormCommitter getPresenter() {
        return this.mPresenter;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        FormCommitter presenter = this.mPresenter;
        // A null presenter turns the click into a no-op. sourceId is not checked, since 1 is the
        // only callback.
        if ((presenter != null ? 1 : 0) != 0) {
            presenter.commitForm();
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass was told of 0 observable fields, so this method has nothing to react to.
        return false;
    }

    @NonNull
    public static EditStaffBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static EditStaffBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast relies on DataBindingUtil returning the binding that belongs to
        // page_edit_staff.
        return (EditStaffBinding) DataBindingUtil.inflate(inflater, R.layout.page_edit_staff, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static EditStaffBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static EditStaffBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so nothing is attached, and the result is checked through bind.
        return bind(inflater.inflate(R.layout.page_edit_staff, null, false), bindingComponent);
    }

    @NonNull
    public static EditStaffBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static EditStaffBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root whose tag names another layout, or that has no tag, is rejected with the
        // exception below, which quotes the tag found.
        if ("layout/page_edit_staff_0".equals(view.getTag())) {
            return new EditStaffBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
