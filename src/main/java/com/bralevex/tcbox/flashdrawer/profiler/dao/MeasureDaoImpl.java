/*
 * Implements MeasureDao on a RoomDatabase over the tax_device_request_measures table. The
 * constructor builds two reusable SQL helpers: an insertion adapter that maps each Measure field
 * onto seven bind slots, and a shared delete statement that is bound on each call. Writes run
 * inside beginTransaction, setTransactionSuccessful and endTransaction. If an exception is thrown,
 * the transaction is never marked successful and its changes are rolled back. Reads acquire a
 * RoomSQLiteQuery, bind their arguments and copy the Cursor rows into new objects, then close the
 * cursor and release the query in finally.
 */
package com.bralevex.tcbox.flashdrawer.profiler.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.bralevex.tcbox.flashdrawer.profiler.entity.Measure;

import java.util.ArrayList;
import java.util.List;

public class MeasureDaoImpl implements MeasureDao {
  private final RoomDatabase database;

  /**
   * Bound to the database passed in; its insert methods run the SQL from createQuery and fill the
   * placeholders through bind for each entity.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMeasure;

  private final SharedSQLiteStatement __deleteAdapter;

  public MeasureDaoImpl(RoomDatabase database) {
    this.database = database;   // store the database

    this.__insertionAdapterOfMeasure = new EntityInsertionAdapter<Measure>(database) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a row whose key collides with an existing one replace it;
        // nullif(?, 0) stores an id of 0, which a Measure keeps unless it is set, as NULL instead
        // of 0.
        return "INSERT OR REPLACE INTO `tax_device_request_measures`(`id`,`deviceId`,`businessId`,`requestTime`,`duration`,`errorCode`,`errorMessage`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Measure value) {
        // Slot order follows the column list in createQuery; nullable String fields are bound as
        // SQL NULL rather than being passed to bindString.
        stmt.bindLong(1, value.id);
        if (value.deviceId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.deviceId);
        }
        if (value.businessId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.businessId);
        }
        stmt.bindLong(4, value.requestTime);
        stmt.bindLong(5, value.duration);
        stmt.bindLong(6, value.errorCode);
        if (value.errorMessage == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.errorMessage);
        }
      }
    };

    this.__deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Comparing with = never matches a NULL deviceId, so a null argument deletes no rows.
        final String _query = "delete from tax_device_request_measures where deviceId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<Measure> measures) {
    // One transaction wraps the whole list, so if any row fails, none of the list is committed.
    this.database.beginTransaction();
    try {
      __insertionAdapterOfMeasure.insert(measures);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public long insert(Measure measure) {
    this.database.beginTransaction();
    try {
      // Returns the row id SQLite assigns to the new or replacing row.
      long _result = __insertionAdapterOfMeasure.insertAndReturnId(measure);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void clearDeviceMeasures(String deviceId) {
    // The shared statement is taken before the transaction and handed back in finally after
    // endTransaction, so the next call can reuse it even when the delete throws.
    final SupportSQLiteStatement _stmt = __deleteAdapter.acquire();
    this.database.beginTransaction();
    try {
      int _argIndex = 1;
      if (deviceId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, deviceId);
      }
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      __deleteAdapter.release(_stmt);
    }
  }

  @Override
  public List<Measure> loadMeasuresByDevice(String deviceId) {
    // Rows come back newest first by requestTime; as with the delete, a null deviceId matches
    // nothing and yields an empty list.
    final String _sql = "select * from tax_device_request_measures where deviceId = ? order by requestTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    final Cursor _cursor = this.database.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if the result lacks one of them.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfBusinessId = _cursor.getColumnIndexOrThrow("businessId");
      final int _cursorIndexOfRequestTime = _cursor.getColumnIndexOrThrow("requestTime");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
      final int _cursorIndexOfErrorMessage = _cursor.getColumnIndexOrThrow("errorMessage");
      // Sized to the row count so the list does not grow while rows are copied.
      final List<Measure> _result = new ArrayList<Measure>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Measure _item;
        _item = new Measure();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.deviceId = _tmpDeviceId;
        final String _tmpBusinessId;
        _tmpBusinessId = _cursor.getString(_cursorIndexOfBusinessId);
        _item.businessId = _tmpBusinessId;
        final long _tmpRequestTime;
        _tmpRequestTime = _cursor.getLong(_cursorIndexOfRequestTime);
        _item.requestTime = _tmpRequestTime;
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _item.duration = _tmpDuration;
        final int _tmpErrorCode;
        _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        _item.errorCode = _tmpErrorCode;
        final String _tmpErrorMessage;
        _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        _item.errorMessage = _tmpErrorMessage;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> queryDeviceList() {
    // A stored NULL deviceId comes back as a single null entry, since DISTINCT folds all NULLs
    // together.
    final String _sql = "select distinct deviceId from tax_device_request_measures";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = this.database.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // The query selects a single column, so it is always read at index 0.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> queryBusinessList() {
    // Same pattern as queryDeviceList, but over businessId; no ORDER BY is given, so SQLite
    // decides the order of the ids.
    final String _sql = "select distinct businessId from tax_device_request_measures";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = this.database.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
