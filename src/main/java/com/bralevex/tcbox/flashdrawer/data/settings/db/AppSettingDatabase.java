package com.bralevex.tcbox.flashdrawer.data.settings.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.bralevex.tcbox.flashdrawer.base.AppExecutors;

/**
 * 系统配置数据持久化。
 */
@Database(entities = {AppSettingEntity.class}, version = 1, exportSchema = false)
public abstract class AppSettingDatabase extends RoomDatabase {
    private static volatile AppSettingDatabase instance;

    public static final String DATABASE_NAME = "app-settings.db";

    /**
     * One database per process, over the application context. Settings are read and written on
     * the calling thread, which is often the main thread.
     */
    public static AppSettingDatabase getInstance(Context context, AppExecutors appExecutors) {
        if (instance == null) {
            synchronized (AppSettingDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            AppSettingDatabase.class, DATABASE_NAME).allowMainThreadQueries().build();
                }
            }
        }
        return instance;
    }

    public abstract SettingDao getSettings();
}
