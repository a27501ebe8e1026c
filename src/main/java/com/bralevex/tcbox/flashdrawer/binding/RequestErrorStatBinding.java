/*
 * Shows one BusinessStatSummary in the item_request_error_stat layout: errorNo, totalCount,
 * percent, maxCount and maxBusiness go, in that order, into the five TextViews below a
 * LinearLayout root. Setting the summary through setError or setVariable(1, ...) records a dirty
 * bit and asks for a rebind. executeBindings later consumes the bits and writes the text. The
 * static inflate and bind methods are the usual way to create one.
 */
package com.bralevex.tcbox.flashdrawer.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.BusinessStatSummary;

public class RequestErrorStatBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final TextView mboundView4;
    @NonNull
    private final TextView mboundView5;
    @Nullable
    private BusinessStatSummary mError;

    /**
     * Two bits are used: 1 for a new summary and 2 for a full invalidation; -1 at the start sets
     * both.
     */
    private long mDirtyFlags = -1l;

    public RequestErrorStatBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Expects 6 views: slot 0 is the root and slots 1–5 are the TextViews; each tag is nulled
        // once its view is held in a field.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        setRootTag(root);
        // Guarantees an initial bind even if setError is never called, in which case every
        // TextView shows empty text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 2 outright; because executeBindings tests the 0x3 mask, either bit
                // causes the same full write.
                mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 1 is the "error" variable here; returning false for any other id tells the caller the
        // value was not taken.
        if (1 == variableId) {
            setError((BusinessStatSummary) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setError(@Nullable BusinessStatSummary Error) {
        this.mError = Error;
        synchronized(this) {
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public BusinessStatSummary getError() {
        return mError;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and resetting the bits in one locked step means a setError racing with this
            // pass leaves a nonzero flag, so another pass follows.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String errorPercent = null;
        java.lang.String errorErrorNo = null;
        java.lang.String errorMaxBusiness = null;
        java.lang.String errorMaxCount = null;
        java.lang.String errorTotalCount = null;
        BusinessStatSummary error = mError;

        if ((dirtyFlags & 0x3L) != 0) {

                // All five strings are read straight off the summary's fields with no formatting;
                // a null summary leaves them null and empties the views.
                if (error != null) {
                    // read error.percent
                    errorPercent = error.percent;
                    // read error.errorNo
                    errorErrorNo = error.errorNo;
                    // read error.maxBusiness
                    errorMaxBusiness = error.maxBusiness;
                    // read error.maxCount
                    errorMaxCount = error.maxCount;
                    // read error.totalCount
                    errorTotalCount = error.totalCount;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The screen order differs from the read order above: view 3 shows percent and view 5
            // shows maxBusiness.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, errorErrorNo);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, errorTotalCount);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, errorPercent);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, errorMaxCount);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, errorMaxBusiness);
        }
    }
    @NonNull
    public static RequestErrorStatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RequestErrorStatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Delegates to DataBindingUtil, which inflates the layout into root, attaching it if
        // asked, and returns this binding type.
        return android.databinding.DataBindingUtil.<RequestErrorStatBinding>inflate(inflater, R.layout.item_request_error_stat, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static RequestErrorStatBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RequestErrorStatBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent, so the root's layout_ attributes are not applied at this
        // point, then runs the tag check in bind.
        return bind(inflater.inflate(R.layout.item_request_error_stat, null, false), bindingComponent);
    }
    @NonNull
    public static RequestErrorStatBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RequestErrorStatBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Any view whose tag is not exactly "layout/item_request_error_stat_0" is rejected with a
        // RuntimeException naming the tag it had.
        if (!"layout/item_request_error_stat_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RequestErrorStatBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object obj, int fieldId) {
        // The super constructor was given 0 observed fields, so no field change arrives and false
        // is returned.
        return false;
    }
}
