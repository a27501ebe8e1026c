/*
 * Wraps the page_request_error_record layout and exposes its toolbar, device header views, list
 * header and record RecyclerView for callers to fill in. It carries no variables. The constructor
 * looks each view up by resource id, and executeBindings only resets the pending flag that
 * invalidateAll sets. The static inflate and bind methods create instances, and bind checks the
 * root tag first.
 */
package com.bralevex.tcbox.flashdrawer.binding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;

public class PageRequestErrorRecordBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 7 go to the id-mapped views in this order; slot 0 is the root, and the casts
        // in the constructor depend on these numbers.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.toolbar_title, 2);
        sViewsWithIds.put(R.id.deviceLayout, 3);
        sViewsWithIds.put(R.id.deviceTitle, 4);
        sViewsWithIds.put(R.id.deviceId, 5);
        sViewsWithIds.put(R.id.measureListHeader, 6);
        sViewsWithIds.put(R.id.recordList, 7);
    }

    @NonNull
    public final TextView deviceId;
    @NonNull
    public final RelativeLayout deviceLayout;
    @NonNull
    public final TextView deviceTitle;
    @NonNull
    public final LinearLayout measureListHeader;
    @NonNull
    public final RecyclerView recordList;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView toolbarTitle;
    /**
     * Every bit is set at first, so a pass counts as pending until executeBindings resets the
     * flag.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    private final RelativeLayout root;

    public PageRequestErrorRecordBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Eight slots: the root plus the seven views registered above.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.deviceId = ((TextView) bindings[5]);
        this.deviceLayout = ((RelativeLayout) bindings[3]);
        this.deviceTitle = ((TextView) bindings[4]);
        this.root = ((RelativeLayout) bindings[0]);
        // Only the root was found by its tag, so only its tag is cleared.
        this.root.setTag(null);
        this.measureListHeader = ((LinearLayout) bindings[6]);
        this.recordList = ((RecyclerView) bindings[7]);
        this.toolbar = ((Toolbar) bindings[1]);
        this.toolbarTitle = ((TextView) bindings[2]);
        setRootTag(root);
        // Marks a full pass as pending and schedules it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // One bit is enough, since there are no variables.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any id is reported as set, but the value is ignored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the flag under the lock keeps hasPendingBindings consistent with
            // this pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so this never reports a change.
        return false;
    }

    @NonNull
    public static PageRequestErrorRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PageRequestErrorRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil performs the inflation and creates this binding; the view is attached to
        // root only if attachToRoot is true.
        return (PageRequestErrorRecordBinding) DataBindingUtil.<PageRequestErrorRecordBinding>inflate(inflater, com.bralevex.tcbox.flashdrawer.R.layout.page_request_error_record, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static PageRequestErrorRecordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PageRequestErrorRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and passes the result to bind.
        return bind(inflater.inflate(com.bralevex.tcbox.flashdrawer.R.layout.page_request_error_record, null, false), bindingComponent);
    }

    @NonNull
    public static PageRequestErrorRecordBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PageRequestErrorRecordBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view whose tag is not page_request_error_record's root tag raises a RuntimeException
        // naming the tag it had.
        if (!"layout/page_request_error_record_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageRequestErrorRecordBinding(bindingComponent, view);
    }
}
