/*
 * Wraps the page_device_config_mode_help layout in a binding object that exposes its toolbar and
 * linear layout and has no bound expressions or variables. A caller gets an instance from one of
 * the inflate overloads or from bind on an already inflated view, and every path ends in the
 * constructor. The constructor looks the views up once through mapBindings and then marks the
 * binding dirty. The dirty flag is the only mutable state: invalidateAll sets it and
 * executeBindings clears it, both under the instance lock, and hasPendingBindings reports whether
 * a pass is still due.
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

import com.bralevex.tcbox.flashdrawer.R;

public class DeviceConfigModeHelpBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts at -1, with all bits set; the constructor's invalidateAll then replaces it with 1.
     */
    private long dirtyFlags = -1;
    @NonNull
    public final LinearLayout relativeLayout;
    @NonNull
    private final CoordinatorLayout rootLayout;
    @NonNull
    public final Toolbar toolbar;

    static {
        sViewsWithIds.put(R.id.relativeLayout, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
    }

    public DeviceConfigModeHelpBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The count 3 sizes the array: slot 0 for the root, 1 for the linear layout and 2 for the
        // toolbar.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (CoordinatorLayout) bindings[0];
        // The root's tag is cleared once the root has been found; setRootTag then records this
        // binding on the root view.
        this.rootLayout.setTag(null);
        this.relativeLayout = (LinearLayout) bindings[1];
        this.toolbar = (Toolbar) bindings[2];
        setRootTag(root);
        // Runs last, after every final field is assigned, so the rebind it requests sees a fully
        // built object.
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
            // Sets 1 instead of the initial -1; hasPendingBindings only checks for a nonzero
            // value, so either works.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id without storing the value, because the class holds no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor passes 0 observable fields to the superclass, so no field change can
        // require a rebind.
        return false;
    }

    @NonNull
    public static DeviceConfigModeHelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the component set as default in DataBindingUtil and passes it on unchanged, even
        // when it is null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DeviceConfigModeHelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (DeviceConfigModeHelpBinding) DataBindingUtil.inflate(inflater, R.layout.page_device_config_mode_help, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static DeviceConfigModeHelpBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and does not attach, then goes through bind, so the tag check
        // there still guards the result.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DeviceConfigModeHelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.page_device_config_mode_help, null, false), bindingComponent);
    }

    @NonNull
    public static DeviceConfigModeHelpBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DeviceConfigModeHelpBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root's tag must name this layout. A view from any other layout, or one with a null
        // tag, falls through to the exception, whose message shows the tag that was found.
        if ("layout/page_device_config_mode_help_0".equals(view.getTag())) {
            return new DeviceConfigModeHelpBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
