/*
 * Holds one UserInfo. It starts as a new default instance, so the getter returns non-null until
 * null is set.
 */
package com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo;

import com.bralevex.tcbox.client.model.UserInfo;

/**
 * 保存用户信息
 */
public class StaffUserInfoHolder {
    private UserInfo userInfo = new UserInfo();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
