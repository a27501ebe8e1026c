package com.bralevex.tcbox.flashdrawer.data.settings.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

/**
 * Binds AppSettingEntity fields by hand to app_settings. The write commits in a transaction, and
 * the read releases its cursor and statement in finally.
 */
public class SettingDao_Impl implements SettingDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter __insertionAdapterOfSetting;

  public SettingDao_Impl(RoomDatabase database) {
    this.database = database;
    this.__insertionAdapterOfSetting = new EntityInsertionAdapter<AppSettingEntity>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_settings`(`key`,`value`,`group`,`subGroup`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppSettingEntity value) {
        stmt.bindString(1, value.key);
        if (value.value == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.value);
        }
        stmt.bindString(3, value.group);
        stmt.bindString(4, value.subGroup);
      }
    };
  }

  @Override
  public long saveOption(AppSettingEntity setting) {
    this.database.beginTransaction();
    try {
      long _result = __insertionAdapterOfSetting.insertAndReturnId(setting);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public AppSettingEntity getOption(String key, String group, String subGroup) {
    final String _sql = "SELECT * FROM app_settings WHERE `key` = ? AND `group` = ? AND `subGroup` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    String[] _args = {key, group, subGroup};
    for (int _i = 0; _i < _args.length; _i++) {
      if (_args[_i] == null) {
        _statement.bindNull(_i + 1);
      } else {
        _statement.bindString(_i + 1, _args[_i]);
      }
    }
    final Cursor _cursor = this.database.query(_statement);
    try {
      if (!_cursor.moveToFirst()) {
        return null;
      }
      final AppSettingEntity _result = new AppSettingEntity();
      _result.key = _cursor.getString(_cursor.getColumnIndexOrThrow("key"));
      _result.value = _cursor.getString(_cursor.getColumnIndexOrThrow("value"));
      _result.group = _cursor.getString(_cursor.getColumnIndexOrThrow("group"));
      _result.subGroup = _cursor.getString(_cursor.getColumnIndexOrThrow("subGroup"));
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
