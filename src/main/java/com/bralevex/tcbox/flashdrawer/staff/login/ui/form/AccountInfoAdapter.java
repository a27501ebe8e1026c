/*
 * Shows the signed-in user's account details as a fixed list of labelled rows. updateView copies
 * values from a UserInfo into FormField entries keyed by their Chinese labels. On the first call
 * it hands those entries to the data manager in insertion order, then refreshes. Later calls
 * change the same FormField objects in place, so the list keeps its five rows and their order.
 * FieldBinder with a SectionDecoration draws the rows, and row clicks reach the listener given to
 * setItemClickListener.
 */
package com.bralevex.tcbox.flashdrawer.staff.login.ui.form;

import android.content.Context;

import com.a.a.f;
import com.a.a.k;
import com.bralevex.tcbox.client.model.RoleInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.RoleRegistry;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.model.FormField;
import com.bralevex.tcbox.flashdrawer.staff.password.ChangePasswordPage;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AccountInfoAdapter extends k {

    /**
     * The LinkedHashMap keeps rows in the order addField first saw each label, and that is the
     * order passed to the data manager.
     */
    private Map<String, FormField> fieldMap = new LinkedHashMap<>();

    private f<FormField> dataManager = new f<>(this);
    private FieldBinder fieldBinder;

    public AccountInfoAdapter(Context context) {
        addDataManager(dataManager);
        fieldBinder = new FieldBinder(new SectionDecoration(context));
        registerBinder(fieldBinder);
    }

    public void updateView(UserInfo userInfo) {
        fillAccountFields(userInfo);
        // Rows are added only once. On later calls the map's entries have already been changed in
        // place, so notifyDataSetChanged alone shows the new values, and adding again would list
        // each row twice.
        if(dataManager.isEmpty()) {
            dataManager.addAll(fieldMap.values());
        }
        notifyDataSetChanged();
    }

    private void fillAccountFields(UserInfo userInfo) {
        addField("账号", userInfo.account);
        addField("名字", userInfo.name);
        addField("商户名称", userInfo.merchantMc);
        addField("账号角色", buildRoleText(userInfo));
        addField("修改密码", "", ChangePasswordPage.class);
    }

    private void addField(String name, String value) {
        addField(name, value, null);
    }

    private void addField(String name, String value, Class<?> klass) {
        FormField field = fieldMap.get(name);
        if(field == null) {
            // Only a row given a target class gets showNext true, which here is just the
            // change-password row; tag is always 0.
            field = new FormField(name, value, (klass != null), klass, 0);
            fieldMap.put(name, field);
        }
        // This runs for new and existing fields alike, so a repeated label overwrites that row's
        // value instead of adding a row.
        field.value = value;
    }

    private String buildRoleText(UserInfo userInfo) {
        StringBuilder builder = new StringBuilder();

        // Only roles in AppConfig.supportRoleList, plus the account-admin role, are listed; the
        // user's other roles are skipped. Because this is a HashSet, matching relies on RoleInfo's
        // equals and hashCode.
        Set<RoleInfo> roles = new HashSet<>(AppConfig.supportRoleList);
        roles.add(RoleRegistry.ROLE_ACCOUNT_ADMIN);

        for(RoleInfo role : userInfo.appRoles) {
            if(!roles.contains(role)) continue;
            builder.append(role.name).append("/");
        }

        // Drops the trailing slash: roles A and B build "A/B/", which becomes "A/B". With no
        // matching role the text stays empty.
        if(builder.length() > 0) {
            builder.delete(builder.length() - 1, builder.length());
        }
        return builder.toString();
    }

    public void setItemClickListener(FieldBinder.OnItemClickListener listener) {
        fieldBinder.setItemClickListener(listener);
    }
}
