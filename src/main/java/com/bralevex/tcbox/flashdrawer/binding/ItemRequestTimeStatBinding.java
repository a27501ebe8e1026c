/*
 * Holds the views of one item_request_time_stat row and copies the six text fields of a
 * BusinessDurationStat into them. The constructor locates every view once through mapBindings and
 * keeps it in a final field. setMeasure stores the model and marks it dirty, and the deferred
 * executeBindings pass reads the model and writes all six TextViews. mDirtyFlags is shared between
 * the setters and executeBindings and is always touched while synchronized on this. Instances come
 * from the static inflate and bind factories, which reject views whose tag does not name this
 * layout.
 */
package com.bralevex.tcbox.flashdrawer.binding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.BusinessDurationStat;

public class ItemRequestTimeStatBinding extends ViewDataBinding {
    /**
     * No included sub-layouts, so mapBindings gets null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Null because no view here is looked up by resource id; all seven views are found through
     * their binding tags instead.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = null;
    }

    @NonNull
    private final TextView businessText;
    @NonNull
    private final TextView maxDurationText;
    @NonNull
    private final TextView medianDurationText;
    @NonNull
    private final TextView minDurationText;
    @NonNull
    private final TextView requestCountText;
    @NonNull
    private final TextView timeoutCountText;
    /**
     * Bit 0x1 means the measure changed and bit 0x2 means a full rebind was asked for. Starting at
     * -1 sets every bit, so hasPendingBindings already reports true before the constructor reaches
     * invalidateAll.
     */
    private long mDirtyFlags = -1;
    /**
     * When this is null, the next pass sets every TextView's text to null.
     */
    @Nullable
    private BusinessDurationStat measure;

    @NonNull
    private final LinearLayout root;

    public ItemRequestTimeStatBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Seven slots: index 0 is the root LinearLayout and 1 to 6 are the text views; the casts
        // below rely on this order matching the layout.
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.root = ((LinearLayout) bindings[0]);
        // The tag was only needed for mapBindings to locate the view, so it is cleared once the
        // field holds the reference.
        this.root.setTag(null);
        this.businessText = ((TextView) bindings[1]);
        this.businessText.setTag(null);
        this.medianDurationText = ((TextView) bindings[2]);
        this.medianDurationText.setTag(null);
        this.minDurationText = ((TextView) bindings[3]);
        this.minDurationText.setTag(null);
        this.maxDurationText = ((TextView) bindings[4]);
        this.maxDurationText.setTag(null);
        this.timeoutCountText = ((TextView) bindings[5]);
        this.timeoutCountText.setTag(null);
        this.requestCountText = ((TextView) bindings[6]);
        this.requestCountText.setTag(null);
        // Attaches this binding to the root view so it can be found from that view later.
        setRootTag(root);
        // Forces the first pass to fill every text view even if setMeasure is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so a pending measure bit is replaced by the full-rebind
            // bit; both bits lead to the same work in executeBindings.
            mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // Only variable id 2 is accepted; a value of another type throws ClassCastException at the
        // cast, and any other id returns false without changing anything.
        if (2 == variableId) {
            setMeasure((BusinessDurationStat) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setMeasure(@Nullable BusinessDurationStat measure) {
        // Written outside the lock; executeBindings reads the field later, so the last value
        // assigned before the pass is what gets shown.
        this.measure = measure;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies property-change listeners for id 2, then schedules the rebind instead of
        // applying it at once.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Nullable
    public BusinessDurationStat getMeasure() {
        return measure;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and reset happen under one lock, so a change that arrives during the pass
            // sets fresh bits and causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.BusinessDurationStat measureGet = measure;
        java.lang.String measureMedianDuration = null;
        java.lang.String measureBusiness = null;
        java.lang.String measureMaxDuration = null;
        java.lang.String measureRequestCount = null;
        java.lang.String measureMinDuration = null;
        java.lang.String measureTimeoutCount = null;

        // 0x3 covers both the measure bit and the full-rebind bit. For example, after construction
        // the flags are 0x2, and 0x2 & 0x3 = 2, so the fields are read.
        if ((dirtyFlags & 0x3L) != 0) {


            // With a null measure all six strings stay null, and the block below writes null to
            // every view.
            if (measureGet != null) {
                // read measure.medianDuration
                measureMedianDuration = measureGet.medianDuration;
                // read measure.business
                measureBusiness = measureGet.business;
                // read measure.maxDuration
                measureMaxDuration = measureGet.maxDuration;
                // read measure.requestCount
                measureRequestCount = measureGet.requestCount;
                // read measure.minDuration
                measureMinDuration = measureGet.minDuration;
                // read measure.timeoutCount
                measureTimeoutCount = measureGet.timeoutCount;
            }
        }
        // The same mask as above, so the views are written whenever the fields were read,
        // including when all of them are null.
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.businessText, measureBusiness);
            TextViewBindingAdapter.setText(this.medianDurationText, measureMedianDuration);
            TextViewBindingAdapter.setText(this.minDurationText, measureMinDuration);
            TextViewBindingAdapter.setText(this.maxDurationText, measureMaxDuration);
            TextViewBindingAdapter.setText(this.timeoutCountText, measureTimeoutCount);
            TextViewBindingAdapter.setText(this.requestCountText, measureRequestCount);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The super constructor was given 0 observed fields, so there is never a field change to
        // react to.
        return false;
    }

    @NonNull
    public static ItemRequestTimeStatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemRequestTimeStatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and builds the binding, attaching it to root only
        // when attachToRoot is true.
        return (ItemRequestTimeStatBinding) DataBindingUtil.<ItemRequestTimeStatBinding>inflate(inflater, com.bralevex.tcbox.flashdrawer.R.layout.item_request_time_stat, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemRequestTimeStatBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemRequestTimeStatBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no parent layout params are applied, then hands the view to
        // bind for the tag check.
        return bind(inflater.inflate(com.bralevex.tcbox.flashdrawer.R.layout.item_request_time_stat, null, false), bindingComponent);
    }

    @NonNull
    public static ItemRequestTimeStatBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemRequestTimeStatBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any view whose tag is not this layout's root tag, such as a view from another layout, is
        // rejected with a RuntimeException that shows the actual tag.
        if (!"layout/item_request_time_stat_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemRequestTimeStatBinding(bindingComponent, view);
    }
}
