/*
 * Holds a signed-in user's session token, account details, application list, roles and terminals.
 * Roles and terminals live in hash sets, so a role is stored once per rid and a terminal once per
 * its equals fields. The get methods hand back fresh lists, while the put and clear methods change
 * the sets in place. copy builds a new user through replace, and equals and hashCode compare uid,
 * account, name, createTime and the role set.
 */
package com.bralevex.tcbox.client.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用户信息
 */
public final class UserInfo {
    public String token = "";           // 令牌
    public String uid = "";         // 用户ID
    public String account = "";     // 账号
    public String name = "";        // 账号名称
    public String phone = "";       // 电话号码
    public String lastLoginIp = ""; // 上次登录IP
    public String lastLoginTime = "";// 上次登录时间
    public int loginCount = 0;      // 登录次数
    public String createTime = "";  // 创建时间
    public boolean isEnabled = false;   // 是否启用
    public String merchantMc = "";      //商户名称
    public String merchantId = "";      //商户ID
    public String storeId = "";

    public List<AppInfo> appList = new ArrayList<>();
    public Set<RoleInfo> appRoles = new HashSet<>();
    /**
     * Private so callers go through putTerminals and getTerminals, which drop null entries.
     */
    private Set<TerminalInfo> terminals = new HashSet<>();
    public String md5Pwd = "";      // md5密码
    public String password = "";    // 口令
    public boolean needChangePwd = false;    // 修改密码
    public String mobile = "";  // 手机

    /**
     * True only when token, account and uid are all non-empty.
     */
    public boolean hasLogined() {
        return !token.isEmpty() && !account.isEmpty() && !uid.isEmpty();
    }

    public List<RoleInfo> getRoles() {
        return new ArrayList<>(appRoles);
    }

    /**
     * Adds roles to the set; a role whose rid is already present is skipped, so the stored name
     * and sort stay as they were.
     */
    public void putRoles(List<RoleInfo> roles) {
        appRoles.addAll(roles);
    }

    public void clearRoles() {
        appRoles.clear();
    }

    /**
     * Returns early on null or empty input; otherwise it adds all entries and then removes null,
     * so a list containing nulls leaves none in the set.
     */
    public void putTerminals(List<TerminalInfo> terminals) {
        if (terminals == null || terminals.isEmpty()) {
            return;
        }
        this.terminals.addAll(terminals);
        this.terminals.remove(null);
    }

    public List<TerminalInfo> getTerminals() {
        terminals.remove(null);
        return new ArrayList<>(terminals);
    }

    public void clearTerminals() {
        terminals.clear();
    }

    /**
     * Matches on rid text, and an empty role set gives false.
     */
    public boolean hasRole(String rid) {
        for (RoleInfo role: appRoles) {
            if (role.rid.equals(rid))
                return true;
        }
        return false;
    }

    /**
     * True when at least one given role shares a rid with a held role; an empty argument list
     * gives false.
     */
    public boolean hasRole(List<RoleInfo> roles) {
        for (RoleInfo role: roles) {
            if (appRoles.contains(role))
                return true;
        }
        return false;
    }

    /**
     * Compares uid only; a null rhs or a null own uid gives false.
     */
    public boolean hasSameAccount(UserInfo rhs) {
        if (null == rhs) return false;
        return null != uid && uid.equals(rhs.uid);
    }

    public UserInfo copy() {
        UserInfo user = new UserInfo();
        user.replace(this);
        return user;
    }

    /**
     * Copies scalar fields and adds src's apps, roles and terminals to the existing collections
     * without clearing them first, so the result mirrors src only on a fresh user, as copy
     * provides; password is not copied.
     */
    public void replace(UserInfo src) {
        this.token = src.token;
        this.uid = src.uid;
        this.account = src.account;
        this.name = src.name;
        this.phone = src.phone;
        this.lastLoginIp = src.lastLoginIp;
        this.lastLoginTime = src.lastLoginTime;
        this.loginCount = src.loginCount;
        this.createTime = src.createTime;
        this.isEnabled = src.isEnabled;
        this.merchantMc = src.merchantMc;
        this.merchantId = src.merchantId;
        this.storeId = src.storeId;
        this.appList.addAll(src.appList);
        this.appRoles.addAll(src.appRoles);
        this.terminals.addAll(src.terminals);
        this.md5Pwd = src.md5Pwd;
        this.needChangePwd = src.needChangePwd;
        this.mobile = src.mobile;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof UserInfo)) return false;

        UserInfo rhs = (UserInfo) o;

        if (uid != null ? !uid.equals(rhs.uid) : rhs.uid != null) return false;
        if (account != null ? !account.equals(rhs.account) : rhs.account != null) return false;
        if (name != null ? !name.equals(rhs.name) : rhs.name != null) return false;
        if (createTime != null ? !createTime.equals(rhs.createTime) : rhs.createTime != null)
            return false;
        // Role sets are equal when they hold roles with the same rids, since RoleInfo equality
        // rests on rid.
        return appRoles != null ? appRoles.equals(rhs.appRoles) : rhs.appRoles == null;
    }

    @Override
    public int hashCode() {
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (account != null ? account.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (createTime != null ? createTime.hashCode() : 0);
        result = 31 * result + (appRoles != null ? appRoles.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "token='" + token + '\'' +
                ", uid='" + uid + '\'' +
                ", account='" + account + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", lastLoginIp='" + lastLoginIp + '\'' +
                ", lastLoginTime='" + lastLoginTime + '\'' +
                ", loginCount=" + loginCount +
                ", createTime='" + createTime + '\'' +
                ", isEnabled=" + isEnabled +
                ", merchantMc='" + merchantMc + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", storeId='" + storeId + '\'' +
                ", appList=" + appList +
                ", appRoles=" + appRoles +
                ", mobile=" + mobile +
                ", md5Pwd='" + md5Pwd + '\'' +
                '}';
    }
}
