/*
 * Defines fixed roles, each pairing an id string with a display name, plus system identifier
 * strings. It builds role groups in which each group copies an earlier group and adds one role.
 * Callers read the groups as ready-made lists of roles.
 */
package com.bralevex.tcbox.flashdrawer.base;

import com.bralevex.tcbox.client.model.RoleInfo;

import java.util.ArrayList;
import java.util.List;

public class RoleRegistry {

    public static String SYS_INVOICE = "system_invoice";
    public static String SYS_ORDER = "system_order";
    public static String SYS_PAY = "system_pay";
    public static String SYS_APP = "system_app";
    public static String SYS_AUTH = "system_authority";

    public final static RoleInfo ROLE_ACCOUNT_ADMIN = new RoleInfo("22", "商户管理员");
    public final static RoleInfo ROLE_STORE_MGR = new RoleInfo("270", "店长");
    public final static RoleInfo ROLE_DRAWER = new RoleInfo("271", "开票员");
    public final static RoleInfo ROLE_TAXATION = new RoleInfo("272", "税务员");
    public final static RoleInfo ROLE_CASHIER = new RoleInfo("273", "收款员");
    public final static RoleInfo ROLE_ORDER = new RoleInfo("274", "接单员");

    public final static List<RoleInfo> rootGroup;
    public final static List<RoleInfo> adminGroup;
    public final static List<RoleInfo> drawerGroup;
    public final static List<RoleInfo> cashierGroup;
    public final static List<RoleInfo> taxationGroup;
    static {
        rootGroup = new ArrayList<>();
        rootGroup.add(ROLE_ACCOUNT_ADMIN);

        adminGroup = new ArrayList<>();
        adminGroup.addAll(rootGroup);
        adminGroup.add(ROLE_STORE_MGR);

        drawerGroup = new ArrayList<>();
        drawerGroup.addAll(adminGroup);
        drawerGroup.add(ROLE_DRAWER);

        cashierGroup = new ArrayList<>();
        cashierGroup.addAll(adminGroup);
        cashierGroup.add(ROLE_CASHIER);

        taxationGroup = new ArrayList<>();
        taxationGroup.addAll(adminGroup);
        taxationGroup.add(ROLE_TAXATION);
    }
}
