/*
 * Keeps one process-wide instance that wraps an AppSettingDatabase and hands out its settings DAO.
 * getInstance creates the instance on its first call, checking twice around a class lock. The
 * database passed on later calls is ignored, so the first caller decides which database every
 * later caller gets.
 */
package com.bralevex.tcbox.flashdrawer.data;

import com.bralevex.tcbox.flashdrawer.data.settings.db.AppSettingDatabase;
import com.bralevex.tcbox.flashdrawer.data.settings.db.SettingDao;

public final class AppSettingsProvider
{
    /**
     * 获取系统配置数据接口。
     */
    public SettingDao  getAppSettings()
    {
        return database.getSettings();
    }


    private AppSettingsProvider( AppSettingDatabase database ) {
        this.database = database;
    }

    public static AppSettingsProvider getInstance( AppSettingDatabase database )
    {
        if (instance == null)
        {
            synchronized (AppSettingsProvider.class)
            {
                if ( instance == null )
                    instance = new AppSettingsProvider(database);
            }
        }
        return instance;
    }

    private final AppSettingDatabase database;
    private static AppSettingsProvider instance = null;
}
