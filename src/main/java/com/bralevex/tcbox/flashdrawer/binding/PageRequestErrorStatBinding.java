package com.bralevex.tcbox.flashdrawer.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;

/**
 * Gives typed access to the views of page_request_error_stat: the selected device and the record
 * list. There are no variables, so binding writes nothing to the views.
 */
public class PageRequestErrorStatBinding extends ViewDataBinding {
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.deviceId, 1);
        sViewsWithIds.put(R.id.recordList, 2);
    }

    @NonNull
    public final TextView deviceId;
    @NonNull
    public final RecyclerView recordList;

    private long mDirtyFlags = -1L;

    public PageRequestErrorStatBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 3, null, sViewsWithIds);
        this.deviceId = (TextView) bindings[1];
        this.recordList = (RecyclerView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @NonNull
    public static PageRequestErrorStatBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/page_request_error_stat_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageRequestErrorStatBinding(bindingComponent, view);
    }
}
