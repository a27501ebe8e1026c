/*
 * Mutable value object for one staff member, with nested RoleInfo entries. copy and replace
 * duplicate it field by field, and roles are copied one by one so the result shares no RoleInfo
 * instances with the source. isSelected is a UI selection flag that replace does not carry over,
 * so a copy starts unselected.
 */
package com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo;

import java.util.ArrayList;
import java.util.List;

public class StaffInfo {
    public String uid = "";
    public String account = "";
    public String realName = "";
    public String password = "";
    public boolean isEnabled = false;

    public String merchantMc = "";
    public String merchantId = "";

    public String storeMc = "";
    public String storeId = "";

    /**
     * Starts non-null; replace clears and refills this same list instance instead of assigning a
     * new one.
     */
    public List<RoleInfo> roleList = new ArrayList<>();

    public boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public StaffInfo copy() {
        StaffInfo dst = new StaffInfo();
        return dst.replace(this);
    }

    /**
     * Overwrites this object's fields from src and returns this, which lets copy chain it onto a
     * fresh instance.
     */
    public StaffInfo replace(StaffInfo src) {
        uid = src.uid;
        account = src.account;
        realName = src.realName;
        password = src.password;
        isEnabled = src.isEnabled;

        merchantMc = src.merchantMc;
        merchantId = src.merchantId;

        storeMc = src.storeMc;
        storeId = src.storeId;

        roleList.clear();
        for (RoleInfo role : src.roleList) {
            roleList.add(role.copy());
        }
        return this;
    }

    @Override
    public String toString() {
        // The password always prints as '***', and storeMc, roleList and isSelected are left out
        // of the text.
        return "StaffInfo{" +
                "uid='" + uid + '\'' +
                ", account='" + account + '\'' +
                ", realName='" + realName + '\'' +
                ", password='***'" +
                ", isEnabled=" + isEnabled +
                ", merchantMc='" + merchantMc + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", storeId='" + storeId + '\'' +
                '}';
    }

    static public class RoleInfo {
        public String rid = "";
        public String name = "";
        public String descr = "";
        public boolean isEnabled = false;

        public RoleInfo() {
        }

        public RoleInfo(String rid, String name) {
            this.rid = rid;
            this.name = name;
        }

        public RoleInfo copy() {
            RoleInfo dst = new RoleInfo();
            return dst.replace(this);
        }

        /**
         * The fields are strings and a boolean, so after these assignments nothing mutable is
         * shared with src.
         */
        public RoleInfo replace(RoleInfo src) {
            rid = src.rid;
            name = src.name;
            descr = src.descr;
            isEnabled = src.isEnabled;

            return this;
        }
    }
}
