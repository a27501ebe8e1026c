package com.bralevex.tcbox.flashdrawer.data.settings.db;

import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * One stored setting. A row is found by key, group and sub group together, so saving the same
 * three again replaces its value.
 */
@Entity(tableName = "app_settings", primaryKeys = {"key", "group", "subGroup"})
public class AppSettingEntity {
    @NonNull
    public String key = "";
    public String value;
    @NonNull
    public String group = "";
    @NonNull
    public String subGroup = "";

    public AppSettingEntity() {
    }

    public AppSettingEntity(@NonNull String key, String value, @NonNull String group, @NonNull String subGroup) {
        this.key = key;
        this.value = value;
        this.group = group;
        this.subGroup = subGroup;
    }
}
