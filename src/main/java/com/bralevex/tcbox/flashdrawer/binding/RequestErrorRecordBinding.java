/*
 * Binds one RequestTimeEntry to the item_request_error_record layout, writing its errorNo,
 * business, timeStamp and duration fields into four TextViews under a LinearLayout root. setRecord
 * or setVariable(4, ...) stores the entry, sets a dirty bit and requests a rebind. The framework
 * later calls executeBindings, which takes and clears the dirty bits under the lock and then
 * pushes the text. The static inflate and bind methods are the usual way to obtain an instance.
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
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.RequestTimeEntry;

public class RequestErrorRecordBinding extends ViewDataBinding {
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
    private RequestTimeEntry mRecord;

    /**
     * Bit 0 means the record changed and bit 1 means everything is invalid; starting at -1 sets
     * all bits, so nothing is skipped before the first bind.
     */
    private long mDirtyFlags = -1l;

    public RequestErrorRecordBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Collects the 5 views of the layout: index 0 is the root LinearLayout and indexes 1–4 are
        // the TextViews filled by executeBindings. Each view's tag is cleared once it is held in a
        // field.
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
        // Marks everything dirty so the first pass shows the record, or empty text if none has
        // been set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces, rather than ORs, the flags with bit 1; the 0x3 mask in executeBindings
                // still covers it.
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
        // 4 is the binding variable id for "record"; any other id is reported as not handled by
        // returning false.
        if (4 == variableId) {
            setRecord((RequestTimeEntry) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setRecord(@Nullable RequestTimeEntry Record) {
        this.mRecord = Record;
        synchronized(this) {
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Nullable
    public RequestTimeEntry getRecord() {
        return mRecord;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the same lock the setters use means an update arriving
            // mid-bind sets a fresh bit and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String recordErrorNo = null;
        java.lang.String recordBusiness = null;
        java.lang.String recordTimeStamp = null;
        java.lang.String recordDuration = null;
        RequestTimeEntry record = mRecord;

        if ((dirtyFlags & 0x3L) != 0) {

                // With a null record the four locals stay null, so the TextViews are cleared
                // rather than keeping their old text.
                if (record != null) {
                    // read record.errorNo
                    recordErrorNo = record.errorNo;
                    // read record.business
                    recordBusiness = record.business;
                    // read record.timeStamp
                    recordTimeStamp = record.timeStamp;
                    // read record.duration
                    recordDuration = record.duration;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, recordErrorNo);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, recordBusiness);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, recordTimeStamp);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, recordDuration);
        }
    }
    @NonNull
    public static RequestErrorRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RequestErrorRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<RequestErrorRecordBinding>inflate(inflater, R.layout.item_request_error_record, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static RequestErrorRecordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RequestErrorRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with a null parent, so the root's layout_ attributes are not applied here, then
        // validates and wraps the view through bind.
        return bind(inflater.inflate(R.layout.item_request_error_record, null, false), bindingComponent);
    }
    @NonNull
    public static RequestErrorRecordBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RequestErrorRecordBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A view without this exact tag, such as one from another layout, fails here with a
        // RuntimeException that shows the tag it had.
        if (!"layout/item_request_error_record_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RequestErrorRecordBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object obj, int fieldId) {
        // No observable fields are tracked (0 is passed to the super constructor), so there is
        // never a field change to act on.
        return false;
    }
}
