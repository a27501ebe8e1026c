/*
 * Wraps the page_main_navigation layout and exposes its bottom navigation bar, divider view and
 * ViewPager as public fields. It binds no model. The constructor finds the views once by resource
 * id, and executeBindings only clears the dirty flag that invalidateAll sets. The static factories
 * either inflate the layout or wrap an existing view after checking its tag.
 */
package com.bralevex.tcbox.flashdrawer.binding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.ui.widget.BottomNavigationViewEx;

public class PageMainNavigationBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the array that mapBindings returns; slot 0 is taken by
        // the root, so the ids use 1 to 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bottomNavigationBar, 1);
        sViewsWithIds.put(R.id.line, 2);
        sViewsWithIds.put(R.id.viewPager, 3);
    }

    @NonNull
    public final BottomNavigationViewEx bottomNavigationBar;
    @NonNull
    public final View line;
    @NonNull
    public final ViewPager viewPager;
    /**
     * Starts at -1, so a pass stays pending until the first executeBindings resets it.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    private final RelativeLayout root;

    public PageMainNavigationBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Four slots: the root plus the three views mapped by id.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.bottomNavigationBar = ((BottomNavigationViewEx) bindings[1]);
        this.line = ((View) bindings[2]);
        this.root = ((RelativeLayout) bindings[0]);
        // Only the root has its tag cleared; the other three views are found by id, not by tag.
        this.root.setTag(null);
        this.viewPager = ((ViewPager) bindings[3]);
        setRootTag(root);
        // Schedules the first pass so that hasPendingBindings becomes false once it runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // One bit is enough because the layout has no variables.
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
        // Returns true for every id, although nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Resetting to 0 is what makes hasPendingBindings return false after a pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so no change is ever reported.
        return false;
    }

    @NonNull
    public static PageMainNavigationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PageMainNavigationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (PageMainNavigationBinding) DataBindingUtil.<PageMainNavigationBinding>inflate(inflater, com.bralevex.tcbox.flashdrawer.R.layout.page_main_navigation, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static PageMainNavigationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PageMainNavigationBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and passes the view to bind, which checks its tag.
        return bind(inflater.inflate(com.bralevex.tcbox.flashdrawer.R.layout.page_main_navigation, null, false), bindingComponent);
    }

    @NonNull
    public static PageMainNavigationBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PageMainNavigationBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws a RuntimeException naming the actual tag when the view does not come from
        // page_main_navigation.
        if (!"layout/page_main_navigation_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageMainNavigationBinding(bindingComponent, view);
    }
}
