/*
 * Wraps the page_profile_device_list layout and gives callers its toolbar, toolbar title and
 * device RecyclerView. It holds no variables. The only state is a dirty flag: invalidateAll sets
 * it and executeBindings clears it. Views are looked up once by resource id in the constructor.
 * The inflate overloads lead either to DataBindingUtil or to bind, and bind checks the view's tag
 * before building the binding.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;

public class PageProfileDeviceListBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Assigns slots 1 to 3 to the three views looked up by id; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.toolbar_title, 2);
        sViewsWithIds.put(R.id.deviceList, 3);
    }

    @NonNull
    public final RecyclerView deviceList;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView toolbarTitle;
    /**
     * -1 makes a pass pending from the start; the first executeBindings brings it to 0.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    private final RelativeLayout root;

    public PageProfileDeviceListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Four slots; the casts below assume slot 3 is the RecyclerView, 1 the Toolbar and 2 the
        // title TextView.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.deviceList = ((RecyclerView) bindings[3]);
        this.root = ((RelativeLayout) bindings[0]);
        // The root is the only view found by its tag, so it is the only view whose tag is cleared.
        this.root.setTag(null);
        this.toolbar = ((Toolbar) bindings[1]);
        this.toolbarTitle = ((TextView) bindings[2]);
        setRootTag(root);
        // Requests the first pass through the shared dirty flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A single bit, since there are no variables to track separately.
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
        // Every id is reported as accepted, but the value is discarded.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flag is reset under the lock so that hasPendingBindings and this method see the
            // same state.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so there is never a change to report.
        return false;
    }

    @NonNull
    public static PageProfileDeviceListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PageProfileDeviceListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (PageProfileDeviceListBinding) DataBindingUtil.<PageProfileDeviceListBinding>inflate(inflater, com.bralevex.tcbox.flashdrawer.R.layout.page_profile_device_list, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static PageProfileDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PageProfileDeviceListBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with a null parent and attachToRoot false, then validates the view in bind.
        return bind(inflater.inflate(com.bralevex.tcbox.flashdrawer.R.layout.page_profile_device_list, null, false), bindingComponent);
    }

    @NonNull
    public static PageProfileDeviceListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PageProfileDeviceListBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view from any other layout fails this check and raises a RuntimeException that shows
        // its tag.
        if (!"layout/page_profile_device_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageProfileDeviceListBinding(bindingComponent, view);
    }
}
