/*
 * Displays one RequestRecord in the item_request_time_record layout, putting business, timeStamp,
 * duration and error into TextViews 1 to 4 of a LinearLayout row. setRecord or setVariable(4, ...)
 * keeps the record, flags it dirty and requests a rebind. executeBindings runs later, clears the
 * flags and writes all four texts at once. The static inflate and bind methods are the usual way
 * to obtain an instance.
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
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.RequestRecord;

public class RequestTimeRecordBinding extends ViewDataBinding {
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
    @Nullable
    private RequestRecord mRecord;

    /**
     * -1 sets every bit so the first executeBindings writes the views; after that, bit 0 marks a
     * new record and bit 1 a full invalidation.
     */
    private long mDirtyFlags = -1l;

    public RequestTimeRecordBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Five views are looked up: the root at index 0 and the four TextViews at indexes 1–4;
        // each tag is then set to null.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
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
        setRootTag(root);
        // Schedules the first bind; if no record has been set, every TextView gets null text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any pending bit 0 with bit 1; executeBindings treats either bit
                // alike.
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
        // Uses the same variable id 4 as RequestErrorRecordBinding; any other id returns false and
        // leaves mRecord untouched.
        if (4 == variableId) {
            setRecord((RequestRecord) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setRecord(@Nullable RequestRecord Record) {
        this.mRecord = Record;
        synchronized(this) {
            mDirtyFlags |= 1;
        }
        // Observers of id 4 are notified before requestRebind queues the view update.
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Nullable
    public RequestRecord getRecord() {
        return mRecord;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Resetting inside the lock pairs with the setters' locked OR, so a concurrent
            // setRecord lands as a new bit for a later pass.
            mDirtyFlags = 0;
        }
        java.lang.String recordBusiness = null;
        RequestRecord record = mRecord;
        java.lang.String recordError = null;
        java.lang.String recordTimeStamp = null;
        java.lang.String recordDuration = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // Reads the four String fields directly; a null record leaves them null, so old
                // text is cleared.
                if (record != null) {
                    // read record.business
                    recordBusiness = record.business;
                    // read record.error
                    recordError = record.error;
                    // read record.timeStamp
                    recordTimeStamp = record.timeStamp;
                    // read record.duration
                    recordDuration = record.duration;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, recordBusiness);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, recordTimeStamp);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, recordDuration);
            // The error text goes last, in view 4, although it is read second.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, recordError);
        }
    }
    @NonNull
    public static RequestTimeRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RequestTimeRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil into the given root, honoring attachToRoot.
        return android.databinding.DataBindingUtil.<RequestTimeRecordBinding>inflate(inflater, R.layout.item_request_time_record, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static RequestTimeRecordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RequestTimeRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent, then bind performs the tag check before the binding is
        // constructed.
        return bind(inflater.inflate(R.layout.item_request_time_record, null, false), bindingComponent);
    }
    @NonNull
    public static RequestTimeRecordBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RequestTimeRecordBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view not tagged "layout/item_request_time_record_0" with a RuntimeException
        // that shows the actual tag.
        if (!"layout/item_request_time_record_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RequestTimeRecordBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object obj, int fieldId) {
        // Nothing observable is registered, so every call reports no change.
        return false;
    }
}
