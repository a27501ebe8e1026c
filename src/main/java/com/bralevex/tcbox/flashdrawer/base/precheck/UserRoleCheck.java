/*
 * Gates a feature on the logged-in staff user and their roles. The constructor splits
 * requiredRoles by isEnabled into enabled role ids and disabled roles, skipping any role with an
 * empty id. check passes outright when there is no device info or the device is a LAN device, and
 * otherwise requires a logged-in user. When roles are required, it rejects a user holding any
 * disabled required role before demanding at least one enabled one. Each rejection shows a dialog
 * whose right button opens StaffManageActivity.
 */
package com.bralevex.tcbox.flashdrawer.base.precheck;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.client.model.RoleInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.flashdrawer.base.widget.checker.StartChecker;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.StaffManageActivity;
import com.bralevex.tcbox.flashdrawer.staff.session.UserSession;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;

import java.util.ArrayList;
import java.util.List;

public class UserRoleCheck implements StartChecker {
    private final UserSession staffService;
    private final TaxDevice taxDevice;

    /**
     * Kept in full, including roles with empty ids, so the no-permission dialog lists every
     * required role name.
     */
    private final List<RoleInfo> requiredRoles;
    /**
     * Ids of the required roles that are enabled; holding any one of them grants access.
     */
    private final List<String> enabledRoleIds;
    /**
     * Parallel to disabledRoleIds: the RoleInfo objects supply the dialog text, and the ids are
     * used for matching.
     */
    private final List<RoleInfo> disabledRoles;
    private final List<String> disabledRoleIds;

    public UserRoleCheck(final UserSession service, final List<RoleInfo> requiredRoles, final TaxDevice taxDevice) {
        staffService = service;
        this.taxDevice = taxDevice;
        this.requiredRoles = requiredRoles;

        this.enabledRoleIds = new ArrayList<String>();
        this.disabledRoles = new ArrayList<RoleInfo>();
        this.disabledRoleIds = new ArrayList<String>();

        for (RoleInfo role : requiredRoles) {
            // Roles with an empty id end up in neither list, so if every required role has one,
            // enabledRoleIds stays empty and no user can pass the final role test.
            if (role.rid.isEmpty()) {
                //角色ID为空的不参与启用/禁用判断
                continue;
            }
            if (role.isEnabled) {
                enabledRoleIds.add(role.rid);
            } else {
                disabledRoleIds.add(role.rid);
                disabledRoles.add(role);
            }
        }
    }

    @Override
    public boolean check(final Activity activity, final Intent intent) {
        DeviceInfo info = taxDevice.getDeviceInfo();
        if (info == null || info.isLanDevice()) {
            //无设备信息或局域网设备不检查用户权限
            return true;
        }

        UserInfo userInfo = staffService.getOnlineUser();
        // A null user and a user who has not logged in are handled alike.
        if (userInfo == null || !userInfo.hasLogined()) {
            showLoginDialog(activity);
            return false;
        }

        // An empty role list means login alone is enough.
        if (requiredRoles.isEmpty()) {
            return true;
        }

        List<String> roleIds = new ArrayList<String>();
        for (RoleInfo roleInfo : userInfo.getRoles()) {
            roleIds.add(roleInfo.rid);
        }

        //角色被禁用了。
        if (!disabledRoleIds.isEmpty() && containsAnyRole(roleIds, disabledRoleIds)) {
            showDisabledRoleDialog(activity, joinRoleNames(disabledRoles));
            return false;
        }

        //角色不够用。
        if (!containsAnyRole(roleIds, enabledRoleIds)) {
            showNoPermissionDialog(activity, joinRoleNames(requiredRoles));
            return false;
        }

        return true;
    }

    /**
     * Returns true on the first id of sourceRoleIds found in destRoleIds; an empty source list
     * gives false.
     */
    private boolean containsAnyRole(final List<String> sourceRoleIds, final List<String> destRoleIds) {
        for (String rid : sourceRoleIds) {
            if (destRoleIds.contains(rid)) {
                return true;
            }
        }
        return false;
    }

    private void showLoginDialog(final Activity activity) {
        SimpleDialog dialog = new SimpleDialog(activity, false, false)
                .setTitle("用户账号")
                .setContent("用户未登录，此功能无法使用，请先登录")
                .setButtonLeft("取消")
                .setButtonRight("登录")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                        openStaffManage(activity);
                    }
                });
        dialog.show();
    }

    private void showNoPermissionDialog(final Activity activity, final String roleNames) {
        String content = String.format("当前用户没有权限使用此功能，如需使用请先切换用户的账号\n此功能需要[ %s ] 角色", roleNames);
        SimpleDialog dialog = new SimpleDialog(activity, false, false)
                .setTitle("用户账号")
                .setContent(content)
                .setButtonLeft("取消")
                .setButtonRight("切换账户")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                        openStaffManage(activity);
                    }
                });
        dialog.show();
    }

    private void showDisabledRoleDialog(final Activity activity, final String roleNames) {
        String content = String.format("当前用户没有权限使用此功能，[ %s ] 角色已经被禁用", roleNames);
        SimpleDialog dialog = new SimpleDialog(activity, false, false)
                .setTitle("用户账号")
                .setContent(content)
                .setButtonLeft("取消")
                .setButtonRight("切换账户")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                        openStaffManage(activity);
                    }
                });
        dialog.show();
    }

    private void openStaffManage(Activity activity) {
        // This intent is built from the activity itself, whereas the other dialogs build theirs
        // from the application context.
        Intent intent = new Intent(activity, StaffManageActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Appends each name followed by the separator, then deletes the last character to drop the
     * trailing one: [A, B] becomes "A、B、" and then "A、B". Callers here pass only non-empty lists,
     * since check returns early on an empty requiredRoles, and disabledRoles grows together with
     * disabledRoleIds.
     */
    private String joinRoleNames(final List<RoleInfo> roles) {
        StringBuilder sb = new StringBuilder();
        for (RoleInfo role : roles) {
            sb.append(role.name);
            sb.append("、");
        }
        sb.delete(sb.length() - 1, sb.length());
        return sb.toString();
    }
}
