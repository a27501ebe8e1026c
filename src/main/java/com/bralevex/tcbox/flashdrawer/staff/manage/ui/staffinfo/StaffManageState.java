/*
 * In-memory implementation of StaffManageView. It holds the staff being managed, its store id, the
 * roles that can be offered and a dirty flag. The staff object is stored by reference, while the
 * role list is copied into a list this object owns.
 */
package com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo;

import java.util.ArrayList;
import java.util.List;

public class StaffManageState implements StaffManageView {
    private StaffInfo staff = new StaffInfo();
    private String storeId = "";
    private List<StaffInfo.RoleInfo> supportRoleList = new ArrayList<>();
    private boolean staffInfoDirty;

    public StaffManageState() {
    }


    @Override
    public void setStaff(StaffInfo staff) {
        this.staff = staff;
    }

    @Override
    public StaffInfo getStaff() {
        return staff;
    }

    @Override
    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    @Override
    public String getStoreId() {
        return storeId;
    }

    @Override
    public List<StaffInfo.RoleInfo> getSupportRoleList() {
        return supportRoleList;
    }

    @Override
    public void setSupportRoleList(List<StaffInfo.RoleInfo> supportRoleList) {
        // Clears and refills the one owned list instance, so a list returned earlier by
        // getSupportRoleList shows the new contents.
        this.supportRoleList.clear();
        this.supportRoleList.addAll(supportRoleList);
    }

    @Override
    public void setStaffInfoDirty(boolean dirty) {
        this.staffInfoDirty = dirty;
    }

    @Override
    public boolean isStaffInfoDirty() {
        return staffInfoDirty;
    }
}
