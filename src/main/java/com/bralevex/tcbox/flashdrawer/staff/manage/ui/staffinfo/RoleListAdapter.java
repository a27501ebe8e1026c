/*
 * Shows a list of roles as checkboxes in a RecyclerView and writes each toggle straight back into
 * the RoleInfo objects of the list given to the constructor, so the caller's list holds the
 * current selection. Unchecking the last enabled role shows a short toast and re-checks the box,
 * which keeps at least one role enabled.
 */
package com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.ui.base.ViewUtils;

import java.util.List;

public class RoleListAdapter extends RecyclerView.Adapter<RoleListAdapter.RoleViewHolder> {
    /**
     * Held by reference, not copied, so every change to isEnabled is visible to whoever owns the
     * list.
     */
    private List<StaffInfo.RoleInfo> roles;

    public RoleListAdapter(List<StaffInfo.RoleInfo> roles) {
        this.roles = roles;
    }

    @Override
    public RoleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_staff_role_list, parent, false);
        return new RoleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RoleViewHolder holder, int position) {
        StaffInfo.RoleInfo roleInfo = roles.get(position);
        holder.setStaff(roleInfo);
    }

    @Override
    public int getItemCount() {
        return roles.size();
    }

    public class RoleViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        private CheckBox checkBox;

        public RoleViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.roleName);
        }

        public void setStaff(StaffInfo.RoleInfo roleInfo) {
            checkBox.setText(roleInfo.name);
            checkBox.setChecked(roleInfo.isEnabled);

            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            // The holder is reused across positions, so getAdapterPosition is what maps it back to
            // its RoleInfo when the change happens.
            int position = getAdapterPosition();
            roles.get(position).isEnabled = isChecked;

            // The count is taken after the model update. If only one role was enabled and it is
            // unchecked, the count is 0 and the revert runs; if two were enabled, unchecking one
            // leaves 1 and the change stands.
            int count = countEnabledRoles();
            if (!isChecked && count < 1) {
                ViewUtils.showShortToast("最少必须选择其中一个角色");
                // The re-check is posted instead of being done inside this callback. When it runs
                // it fires onCheckedChanged again with true, and that call sets isEnabled back to
                // true in the model.
                checkBox.post(new Runnable() {
                    @Override
                    public void run() {
                        buttonView.setChecked(true);
                    }
                });
            }
        }
    }

    private int countEnabledRoles() {
        int count = 0;
        for (StaffInfo.RoleInfo roleInfo : roles) {
            if (roleInfo.isEnabled)
                count++;
        }
        return count;
    }
}
