/*
 * Concrete database that opens the SQLite file through Room's open helper and defines schema
 * version 3 with one table, tax_device_request_measures. The helper's delegate creates or drops
 * that table, forwards create and open events to the registered callbacks, and checks after a
 * migration that the table matches exactly. The invalidation tracker watches only this table,
 * clearAllTables empties it, and taxDeviceRequestMeasureDao lazily builds one MeasureDaoImpl that
 * later calls reuse.
 */
package com.bralevex.tcbox.flashdrawer.profiler.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.bralevex.tcbox.flashdrawer.profiler.dao.MeasureDao;
import com.bralevex.tcbox.flashdrawer.profiler.dao.MeasureDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class ProfileDatabase_Impl extends ProfileDatabase {
  /**
   * Cached DAO; volatile so the unlocked read in taxDeviceRequestMeasureDao sees a fully
   * constructed object.
   */
  private volatile MeasureDao measureDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 3 must equal migration2To3's target, so a version-2 file is first upgraded and then
    // validated. The hash strings after the delegate are identity hashes that Room compares on
    // open with the one stored in room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id autoincrements; requestTime, duration and errorCode are NOT NULL integers, while
        // deviceId, businessId and errorMessage may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tax_device_request_measures` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceId` TEXT, `businessId` TEXT, `requestTime` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `errorCode` INTEGER NOT NULL, `errorMessage` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash at creation; on later opens it must equal the hash given to
        // RoomOpenHelper, or Room refuses to open the file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"647e636de1cc2ddb43b5d16284110c68\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the data table is dropped; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `tax_device_request_measures`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the opened handle in the RoomDatabase base before invalidation tracking starts
        // and before the user callbacks run.
        mDatabase = _db;
        ProfileDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected schema: each Column gives the name, SQLite type, whether it is NOT NULL, and
        // its primary-key position (1 for id, 0 for the rest).
        final HashMap<String, TableInfo.Column> _columnsRequestMeasure = new HashMap<String, TableInfo.Column>(7);
        _columnsRequestMeasure.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRequestMeasure.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0));
        _columnsRequestMeasure.put("businessId", new TableInfo.Column("businessId", "TEXT", false, 0));
        _columnsRequestMeasure.put("requestTime", new TableInfo.Column("requestTime", "INTEGER", true, 0));
        _columnsRequestMeasure.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsRequestMeasure.put("errorCode", new TableInfo.Column("errorCode", "INTEGER", true, 0));
        _columnsRequestMeasure.put("errorMessage", new TableInfo.Column("errorMessage", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRequestMeasure = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRequestMeasure = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRequestMeasure = new TableInfo("tax_device_request_measures", _columnsRequestMeasure, _foreignKeysRequestMeasure, _indicesRequestMeasure);
        final TableInfo _existingRequestMeasure = TableInfo.read(_db, "tax_device_request_measures");
        // Any difference in columns, types, nullability, keys or indices raises an
        // IllegalStateException showing both schemas. For example, a version-3 file without
        // businessId fails here.
        if (! _infoRequestMeasure.equals(_existingRequestMeasure)) {
          throw new IllegalStateException("Migration didn't properly handle tax_device_request_measures(com.bralevex.tcbox.flashdrawer.profiler.net.taxdevice.db.entity.RequestMeasureEntity).\n"
                  + " Expected:\n" + _infoRequestMeasure + "\n"
                  + " Found:\n" + _existingRequestMeasure);
        }
      }
    }, "647e636de1cc2ddb43b5d16284110c68", "13bc587e24d3376fd4cd97c0ad439fc0");
    // The file name comes from the configuration, so it is the DATABASE_NAME given to the builder.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only this table is observed, so observers are notified only of writes to it.
    return new InvalidationTracker(this, "tax_device_request_measures");
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming block, so this throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tax_device_request_measures`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the deletions into the main file,
      // and VACUUM then shrinks it. VACUUM is skipped while an outer transaction is still open,
      // because SQLite rejects it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MeasureDao taxDeviceRequestMeasureDao() {
    // The fast path returns the cached DAO without locking; the second check under the lock makes
    // sure only one MeasureDaoImpl is created per database.
    if (measureDao != null) {
      return measureDao;
    } else {
      synchronized(this) {
        if(measureDao == null) {
          measureDao = new MeasureDaoImpl(this);
        }
        return measureDao;
      }
    }
  }
}
