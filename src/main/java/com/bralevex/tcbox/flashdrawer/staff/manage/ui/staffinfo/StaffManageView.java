/*
 * Getter and setter pairs for the staff member, store id, offered roles and a dirty flag;
 * StaffManageState keeps these in memory.
 */
package com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo;

import java.util.List;

/**
 * 员工管理，专有状态
 */
public interface StaffManageView {
    void setStaff(StaffInfo staff);
    StaffInfo getStaff();

    void setStoreId(String storeId);
    String getStoreId();

    void setSupportRoleList(List<StaffInfo.RoleInfo> roles);
    List<StaffInfo.RoleInfo> getSupportRoleList();

    void setStaffInfoDirty(boolean isDirty);
    boolean isStaffInfoDirty();

}
