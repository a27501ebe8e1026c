/*
 * Binds the LAN device configuration page, which embeds the IP configuration layout as a nested
 * IpConfigViewBinding, and forwards two clicks to a presenter. invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings each also act on the nested binding. Dirty bit 0x1 is set
 * when the nested binding reports field id 0, 0x2 by setPresenter and 0x4 by invalidateAll. Only
 * 0x4 attaches the click listeners. Clicks reach _internalCallbackOnClick, which reads the
 * presenter at click time.
 */
package com.bralevex.tcbox.flashdrawer.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.device.printer.ui.IpConfigFragment;

public class PageConfigDeviceLanBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    /**
     * Reserves eight slots. The include entry places the ip_config_view layout found inside slot
     * 1, configLayout, into slot 4.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(8);
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sIncludes.setIncludes(1, new String[] {"ip_config_view"}, new int[] {4}, new int[] {R.layout.ip_config_view});
        sViewsWithIds.put(R.id.relativeLayout, 5);
        sViewsWithIds.put(R.id.toolbar, 6);
        sViewsWithIds.put(R.id.confirmConnectUp, 7);
    }
    // views
    @NonNull
    public final LinearLayout configLayout;
    @NonNull
    public final CheckBox confirmConnectUp;
    @NonNull
    public final LinearLayout confirmConnectUpLayout;
    /**
     * The methods below call this without a null check, so the layout must contain the include for
     * them to work.
     */
    @Nullable
    public final IpConfigViewBinding ipConfig;
    @NonNull
    private final CoordinatorLayout rootLayout;
    @NonNull
    public final RelativeLayout relativeLayout;
    @NonNull
    public final Button startConfig;
    @NonNull
    public final Toolbar toolbar;
    // variables
    @Nullable
    private IpConfigFragment.IpConfigActions mPresenter;
    // dirty flags pending a rebind
    private long mDirtyFlags = -1L;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mToggleConnectUpListener;
    @Nullable
    private final android.view.View.OnClickListener mStartConfigListener;

    public PageConfigDeviceLanBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 passed to super reserves one observed local field, which onFieldChange handles as
        // id 0 for the nested binding. setContainedBinding ties the nested binding to this one as
        // its container.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.configLayout = (LinearLayout) bindings[1];
        // Tags are cleared on slots 0 to 3, the views mapped through binding tags rather than ids.
        this.configLayout.setTag(null);
        this.confirmConnectUp = (CheckBox) bindings[7];
        this.confirmConnectUpLayout = (LinearLayout) bindings[2];
        this.confirmConnectUpLayout.setTag(null);
        this.ipConfig = (IpConfigViewBinding) bindings[4];
        setContainedBinding(ipConfig);
        this.rootLayout = (CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.relativeLayout = (RelativeLayout) bindings[5];
        this.startConfig = (Button) bindings[3];
        this.startConfig.setTag(null);
        this.toolbar = (Toolbar) bindings[6];
        setRootTag(root);
        // listeners
        mToggleConnectUpListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Source id 1 comes from confirmConnectUpLayout and toggles connect-up. Source id 2 comes
        // from startConfig and starts configuration. Both are created before invalidateAll, so the
        // first pass can attach them.
        mStartConfigListener = new android.databinding.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-refresh bit. The nested binding is invalidated as well, so both
                // layouts rebind together.
                mDirtyFlags = 0x4L;
        }
        ipConfig.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Also reports pending while the nested binding has unbound changes, even when this
        // binding's own flags are zero.
        if (ipConfig.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 3 is the only accepted variable. Others return false and change nothing.
        if (3 == variableId) {
            setPresenter((IpConfigFragment.IpConfigActions) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresenter(@Nullable IpConfigFragment.IpConfigActions Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            // Bit 0x2 marks a presenter change. It does not attach listeners, because they read
            // the presenter when clicked.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Nullable
    public IpConfigFragment.IpConfigActions getPresenter() {
        return mPresenter;
    }

    @Override
    public void setLifecycleOwner(@Nullable android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner to the nested binding, so both follow one lifecycle.
        ipConfig.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the nested binding. Any other id is ignored and returns false.
        switch (localFieldId) {
            case 0 :
                return onIpConfigChanged((IpConfigViewBinding) object, fieldId);
        }
        return false;
    }
    private boolean onIpConfigChanged(IpConfigViewBinding ipConfig, int fieldId) {
        // Only field id 0 sets bit 0x1 and reports a change. Other field ids return false.
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        IpConfigFragment.IpConfigActions presenter = mPresenter;
        // Flags are 0x4 after construction, so both listeners are attached. A later setPresenter
        // (0x2) or nested change (0x1) alone skips this block.
        if ((dirtyFlags & 0x4L) != 0) {
            this.confirmConnectUpLayout.setOnClickListener(mToggleConnectUpListener);
            this.startConfig.setOnClickListener(mStartConfigListener);
        }
        // Hands the nested binding its pass after this binding's own updates, whatever bits were
        // set here.
        executeBindingsOn(ipConfig);
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // presenter
        IpConfigFragment.IpConfigActions presenter = mPresenter;
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter != null
        presenterJavaLangObjectNull = (presenter) != (null);
        // With a null presenter both clicks are ignored. Ids other than 1 and 2 match no case.
        switch(sourceId) {
            case 1: {
                // presenter != null
                if (presenterJavaLangObjectNull) {
                    // presenter.toggleConnectUp()
                    presenter.toggleConnectUp();
                }
                break;
            }
            case 2: {
                // presenter != null
                if (presenterJavaLangObjectNull) {
                    // presenter.startConfig()
                    presenter.startConfig();
                }
                break;
            }
        }
    }
    @NonNull
    public static PageConfigDeviceLanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageConfigDeviceLanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The cast relies on the library mapping page_config_device_lan to this class.
        return (PageConfigDeviceLanBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.page_config_device_lan, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static PageConfigDeviceLanBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageConfigDeviceLanBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and unattached, then bind validates the tag.
        return bind(inflater.inflate(R.layout.page_config_device_lan, null, false), bindingComponent);
    }
    @NonNull
    public static PageConfigDeviceLanBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageConfigDeviceLanBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Throws RuntimeException for any view whose tag is not this layout's marker, including a
        // null tag.
        if (!"layout/page_config_device_lan_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageConfigDeviceLanBinding(bindingComponent, view);
    }
}
