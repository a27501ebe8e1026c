/*
 * Binds page_device_config_mode_help_new, exposing the toolbar, the linear layout and four text
 * views but evaluating nothing, since the layout has no bound expressions. Every factory path,
 * whether it inflates directly or calls bind on an inflated view, reaches the constructor. The
 * constructor resolves all views once through mapBindings and then invalidates. After that the
 * only moving part is the dirty flag: invalidateAll and executeBindings write it under the
 * instance lock, and hasPendingBindings reads it. Callers reach the views through the public final
 * fields, while the root coordinator layout stays private.
 */
package com.bralevex.tcbox.flashdrawer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;

public class DeviceConfigModeHelpNewBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final TextView boxContent;
    /**
     * All bits are set at first, so the binding counts as pending until executeBindings() runs.
     */
    private long dirtyFlags = -1;
    @NonNull
    public final TextView phoneContent;
    @NonNull
    public final TextView printerContent;
    @NonNull
    public final LinearLayout relativeLayout;
    @NonNull
    private final CoordinatorLayout rootLayout;
    @NonNull
    public final TextView textView;
    @NonNull
    public final Toolbar toolbar;

    static {
        sViewsWithIds.put(R.id.relativeLayout, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.printer_content, 3);
        sViewsWithIds.put(R.id.box_content, 4);
        sViewsWithIds.put(R.id.textView, 5);
        sViewsWithIds.put(R.id.phone_content, 6);
    }

    public DeviceConfigModeHelpNewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 7 is one past the highest slot in the table (6), so the root at 0 and every mapped view
        // fit. For example, box_content maps to 4, so bindings[4] becomes boxContent.
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.boxContent = (TextView) bindings[4];
        this.rootLayout = (CoordinatorLayout) bindings[0];
        // Only the root has its tag cleared; the other views are located through the id table
        // instead.
        this.rootLayout.setTag(null);
        this.phoneContent = (TextView) bindings[6];
        this.printerContent = (TextView) bindings[3];
        this.relativeLayout = (LinearLayout) bindings[1];
        this.textView = (TextView) bindings[5];
        this.toolbar = (Toolbar) bindings[2];
        // setRootTag stores this binding on the root so that later lookups from the view return
        // this object.
        setRootTag(root);
        // Must stay last: it requests a rebind, which should only be scheduled once every field
        // above is assigned.
        invalidateAll();
    }

    // Executes the pending bindings; this layout has no bound expressions, so only the flags are cleared.
    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags2 = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value counts as pending, and executeBindings() resets the flags to 0.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero flag means pending, including the initial -1; executeBindings is the
            // only place that clears it.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts any id, keeps nothing and reports success.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields were registered (0 was passed to super), so nothing here triggers a
        // rebind.
        return false;
    }

    @NonNull
    public static DeviceConfigModeHelpNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DeviceConfigModeHelpNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate handles attaching to the parent. The cast relies on the binding
        // it returns for this layout id being this class.
        return (DeviceConfigModeHelpNewBinding) DataBindingUtil.inflate(inflater, R.layout.page_device_config_mode_help_new, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static DeviceConfigModeHelpNewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DeviceConfigModeHelpNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // The inflated view has no parent and is not attached anywhere, so the caller must add the
        // returned root itself.
        return bind(inflater.inflate(R.layout.page_device_config_mode_help_new, null, false), bindingComponent);
    }

    @NonNull
    public static DeviceConfigModeHelpNewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DeviceConfigModeHelpNewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout is accepted. A null or different tag ends in the
        // RuntimeException below, which includes the tag found in its message.
        if ("layout/page_device_config_mode_help_new_0".equals(view.getTag())) {
            return new DeviceConfigModeHelpNewBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
