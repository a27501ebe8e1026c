/*
 * Wraps the page_profile_stat_list layout and sends taps on its clear-records button to a
 * StatListPage.ClearPresenter. The constructor locates nine views, creates one click callback with
 * source id 1 and requests a full pass, and that pass installs the callback on the button.
 * setPresenter only stores the presenter and sets a dirty bit. The callback reads the presenter
 * when the button is tapped, so swapping the presenter needs no new listener. The dirty flags are
 * shared between the setters and executeBindings and are guarded by a lock on this.
 */
package com.bralevex.tcbox.flashdrawer.binding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.profiler.ui.StatListPage;

public class PageProfileStatListBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots start at 2 because 0 is the root and 1 is the clear button, which is found by its
        // binding tag instead of an id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.toolbar_title, 3);
        sViewsWithIds.put(R.id.deviceLayout, 4);
        sViewsWithIds.put(R.id.deviceTitle, 5);
        sViewsWithIds.put(R.id.deviceId, 6);
        sViewsWithIds.put(R.id.bottomBar, 7);
        sViewsWithIds.put(R.id.statItemList, 8);
    }

    @NonNull
    public final LinearLayout bottomBar;
    @NonNull
    public final Button clearRecords;
    @NonNull
    public final TextView deviceId;
    @NonNull
    public final RelativeLayout deviceLayout;
    @NonNull
    public final TextView deviceTitle;
    @NonNull
    public final RecyclerView statItemList;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView toolbarTitle;
    /**
     * Created once in the constructor and reused; it forwards clicks to _internalCallbackOnClick
     * with source id 1.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    /**
     * 0x1 marks a presenter change and 0x2 a full rebind; -1 leaves a pass pending until the first
     * executeBindings.
     */
    private long mDirtyFlags = -1L;
    /**
     * Read when the button is tapped; a null value turns taps into no-ops.
     */
    @Nullable
    private StatListPage.ClearPresenter presenter;

    @NonNull
    private final RelativeLayout root;

    public PageProfileStatListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Nine slots: the root, the tag-located button and the seven views listed in
        // sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.bottomBar = ((LinearLayout) bindings[7]);
        this.clearRecords = ((Button) bindings[1]);
        // The button was located by its tag, so the tag is cleared here like the root's.
        this.clearRecords.setTag(null);
        this.deviceId = ((TextView) bindings[6]);
        this.deviceLayout = ((RelativeLayout) bindings[4]);
        this.deviceTitle = ((TextView) bindings[5]);
        this.root = ((RelativeLayout) bindings[0]);
        this.root.setTag(null);
        this.statItemList = ((RecyclerView) bindings[8]);
        this.toolbar = ((Toolbar) bindings[2]);
        this.toolbarTitle = ((TextView) bindings[3]);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        // Sets bit 0x2, which is the only bit that leads executeBindings to install the click
        // listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        // Id 3 is the presenter; other ids return false, and a value of the wrong type fails the
        // cast.
        if (3 == variableId) {
            setPresenter((StatListPage.ClearPresenter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setPresenter(@Nullable StatListPage.ClearPresenter presenter) {
        this.presenter = presenter;
        synchronized (this) {
            // Only bit 0x1 is set, and executeBindings does not test it, so the listener is not
            // reinstalled. This works because the click path reads this.presenter at tap time.
            mDirtyFlags |= 0x1L;
        }
        // Notifies property-change listeners for id 3 before scheduling the pass.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Nullable
    public StatListPage.ClearPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.bralevex.tcbox.flashdrawer.profiler.ui.StatListPage.ClearPresenter presenter = this.presenter;
        // Installs the listener only on a full rebind. For example, after setPresenter alone the
        // flags are 0x1, and 0x1 & 0x2 = 0, so this is skipped.
        if ((dirtyFlags & 0x2L) != 0) {

            this.clearRecords.setOnClickListener(mCallback1);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        boolean presenterJavaLangObjectNull = false;
        // The presenter is read into a local once, so the null check and the call below use the
        // same reference.
        com.bralevex.tcbox.flashdrawer.profiler.ui.StatListPage.ClearPresenter presenter = this.presenter;


        presenterJavaLangObjectNull = (presenter) != (null);
        // A tap before any presenter is set, or after it is set to null, does nothing.
        if (presenterJavaLangObjectNull) {


            presenter.clearRecords();
        }
    }

    @NonNull
    public static PageProfileStatListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PageProfileStatListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and creates the binding, attaching it to root only
        // when asked.
        return (PageProfileStatListBinding) DataBindingUtil.<PageProfileStatListBinding>inflate(inflater, com.bralevex.tcbox.flashdrawer.R.layout.page_profile_stat_list, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static PageProfileStatListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PageProfileStatListBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, then relies on bind for the tag check.
        return bind(inflater.inflate(com.bralevex.tcbox.flashdrawer.R.layout.page_profile_stat_list, null, false), bindingComponent);
    }

    @NonNull
    public static PageProfileStatListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PageProfileStatListBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Views from any other layout are rejected with a RuntimeException that includes the tag
        // found.
        if (!"layout/page_profile_stat_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageProfileStatListBinding(bindingComponent, view);
    }
}
