/*
 * Binds StaffInfo items to list rows for the multitype item-binder library, with an optional
 * select mode. In normal mode a row tap reports onClickedStaff. In select mode the checkbox is
 * shown, a row tap toggles it, and each user change reports onSelectedStaff or onUnSelectedStaff.
 * Holders report through a forwarder that reads the adapter's current listener at call time, and
 * each bind pushes the select-mode flag and then the staff item into the holder.
 */
package com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;

public class StaffListAdapter extends me.drakeet.multitype.ItemViewBinder {
    public interface OnStaffActionListener {
        void onClickedStaff(StaffInfo staff);
        void onSelectedStaff(StaffInfo staff);
        void onUnSelectedStaff(StaffInfo staff);

        /**
         * No-op implementation used in place of null, so calls on listener need no null checks.
         */
        OnStaffActionListener EMPTY = new OnStaffActionListener() {
            @Override
            public void onClickedStaff(StaffInfo staff) {
            }
            @Override
            public void onSelectedStaff(StaffInfo staff) {
            }
            @Override
            public void onUnSelectedStaff(StaffInfo staff) {
            }
        };
    }

    private OnStaffActionListener listener = OnStaffActionListener.EMPTY;
    private boolean enableSelectMode = false;

    /**
     * Holders get this forwarder rather than listener itself, so a later setListener also reaches
     * holders that already exist.
     */
    private OnStaffActionListener internalListener = new OnStaffActionListener() {
        @Override
        public void onClickedStaff(StaffInfo staff) {
            listener.onClickedStaff(staff);
        }

        @Override
        public void onSelectedStaff(StaffInfo staff) {
            listener.onSelectedStaff(staff);
        }

        @Override
        public void onUnSelectedStaff(StaffInfo staff) {
            listener.onUnSelectedStaff(staff);
        }
    };

    public StaffListAdapter (OnStaffActionListener listener) {
        setListener(listener);
    }

    public void setListener(OnStaffActionListener listener) {
        if (listener == null)
            this.listener = OnStaffActionListener.EMPTY;
        else
            this.listener = listener;
    }

    /**
     * Only stored here. Rows pick it up in bindStaffViewHolder, so rows already on screen change
     * only once they are rebound.
     */
    public void setEnableSelectMode(boolean enabled) {
        this.enableSelectMode = enabled;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        return createViewHolder(layoutInflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        StaffViewHolder viewHolder = (StaffViewHolder)holder;
        bindStaffViewHolder(viewHolder, (StaffInfo)item);
    }

    @NonNull
    protected StaffViewHolder createViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        final View view = layoutInflater.inflate(R.layout.item_staff_list, parent, false);
        return new StaffViewHolder(view, internalListener);
    }

    protected void bindStaffViewHolder(@NonNull StaffViewHolder holder, @NonNull StaffInfo staff) {
        holder.setEnableSelectMode(enableSelectMode);
        holder.setStaff(staff);
    }

    static class StaffViewHolder extends RecyclerView.ViewHolder {
        private StaffInfo staff;
        private boolean enableSelectMode = false;
        private TextView nameView;
        private CheckBox checkBox;
        private OnStaffActionListener listener;
        /**
         * True while setStaff updates the checkbox, so binding a row does not report a selection
         * change.
         */
        private boolean ignoreCheckChange = false;

        StaffViewHolder(View itemView, OnStaffActionListener listener) {
            super(itemView);
            this.listener = listener;
            nameView = (TextView) itemView.findViewById(R.id.nameFiled);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            // Applies the default false, which hides the checkbox until a bind turns select mode
            // on.
            setEnableSelectMode(enableSelectMode);

            itemView.setOnClickListener(v -> {
                // Toggling the checkbox here fires the checked-change listener below, and that
                // listener sends the select or unselect callback.
                if (enableSelectMode) {
                    checkBox.setChecked(!checkBox.isChecked());
                } else {
                    this.listener.onClickedStaff(staff);
                }
            });

            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // staff is null before the first bind, and ignoreCheckChange covers changes made
                // by setStaff itself.
                if (ignoreCheckChange || staff == null)
                    return;

                if (isChecked)
                    this.listener.onSelectedStaff(staff);
                else
                    this.listener.onUnSelectedStaff(staff);
            });
        }

        public void setEnableSelectMode(boolean enabled) {
            enableSelectMode = enabled;
            checkBox.setVisibility(enableSelectMode ? View.VISIBLE : View.GONE);
        }

        public void setStaff(StaffInfo staff) {
            ignoreCheckChange = true;
            this.staff = staff;
            nameView.setText(staff.realName);
            // Outside select mode the checkbox state is left as it was; the checkbox is hidden
            // then.
            if (enableSelectMode)
                checkBox.setChecked(staff.isSelected);
            ignoreCheckChange = false;
        }
    }

}
