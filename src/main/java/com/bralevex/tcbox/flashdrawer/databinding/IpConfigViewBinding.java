/*
 * Binds the IP configuration layout to typed view fields, so callers can read and edit the
 * address, gateway, mask and DNS inputs and the assignment spinner without looking views up again.
 * The constructor maps the layout's views into an indexed array and casts each slot to its field.
 * Every static inflate and bind helper ends up in that constructor. No variables are bound, so the
 * dirty flag only records that a binding pass is pending, and executeBindings just clears it.
 */
package com.bralevex.tcbox.flashdrawer.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.ui.widget.ClearEditText;

public class IpConfigViewBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array returned by mapBindings. Slot 0 is the root,
     * which has no entry here, so these eight entries plus the root give the size 9 passed in the
     * constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.scrollView, 1);
        sViewsWithIds.put(R.id.ipAssign, 2);
        sViewsWithIds.put(R.id.ipConfig, 3);
        sViewsWithIds.put(R.id.ipAddress, 4);
        sViewsWithIds.put(R.id.gateway, 5);
        sViewsWithIds.put(R.id.netMask, 6);
        sViewsWithIds.put(R.id.dns1, 7);
        sViewsWithIds.put(R.id.dns2, 8);
    }
    // dirty flags pending a rebind
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    public final ClearEditText dns1;
    @NonNull
    public final ClearEditText dns2;
    @NonNull
    public final ClearEditText gateway;
    @NonNull
    public final EditText ipAddress;
    @NonNull
    public final Spinner ipAssign;
    @NonNull
    public final LinearLayout ipConfig;
    @NonNull
    public final RelativeLayout ipConfigView;
    @NonNull
    public final ClearEditText netMask;
    @NonNull
    public final ScrollView scrollView;

    /**
     * Root must be the inflated ip_config_view layout, because each slot is cast to a fixed widget
     * type and a mismatched view throws ClassCastException. The 0 passed to super means no
     * observable fields are tracked.
     */
    public IpConfigViewBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.dns1 = (ClearEditText) bindings[7];
        this.dns2 = (ClearEditText) bindings[8];
        this.gateway = (ClearEditText) bindings[5];
        this.ipAddress = (EditText) bindings[4];
        this.ipAssign = (Spinner) bindings[2];
        this.ipConfig = (LinearLayout) bindings[3];
        this.ipConfigView = (RelativeLayout) bindings[0];
        // Clears the root's layout marker tag; setRootTag below then attaches this binding to the
        // root.
        this.ipConfigView.setTag(null);
        this.netMask = (ClearEditText) bindings[6];
        this.scrollView = (ScrollView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the initial -1 (all bits set) with the single full-refresh bit, so
                // hasPendingBindings stays true until executeBindings clears it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock that executeBindings uses to zero them.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id and stores nothing.
        return true;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and zeroes the flags in one locked step, so an invalidateAll arriving after this
        // point is kept for the next pass rather than lost. No view updates follow.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static IpConfigViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Falls back to the app-wide default binding component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static IpConfigViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The cast relies on the library mapping ip_config_view to this class.
        return (IpConfigViewBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.ip_config_view, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static IpConfigViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static IpConfigViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and unattached, then bind checks the tag before constructing.
        return bind(inflater.inflate(R.layout.ip_config_view, null, false), bindingComponent);
    }
    @NonNull
    public static IpConfigViewBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static IpConfigViewBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A view from any other layout fails this check. A null tag fails it too, since equals
        // returns false for null, and the RuntimeException message shows the tag that was found.
        if (!"layout/ip_config_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new IpConfigViewBinding(bindingComponent, view);
    }
}
