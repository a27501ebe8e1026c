package com.bralevex.tcbox.flashdrawer.data.settings.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

/**
 * 系统配置数据读写接口。
 */
@Dao
public interface SettingDao {
    /** Returns the row id of the saved setting. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long saveOption(AppSettingEntity setting);

    /** Returns null when no such setting is stored. */
    @Query("SELECT * FROM app_settings WHERE `key` = :key AND `group` = :group AND `subGroup` = :subGroup")
    AppSettingEntity getOption(String key, String group, String subGroup);
}
