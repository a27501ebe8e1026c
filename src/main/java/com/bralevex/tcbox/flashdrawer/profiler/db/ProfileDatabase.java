/*
 * Keeps one process-wide Room database of request-duration measurements in the file
 * profile-data.db. getInstance builds it lazily through createDatabase, which registers the
 * version 2 to 3 migration and a creation callback that only logs. Callers then reach the
 * measurement table through taxDeviceRequestMeasureDao.
 */
package com.bralevex.tcbox.flashdrawer.profiler.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.flashdrawer.base.AppExecutors;
import com.bralevex.tcbox.flashdrawer.profiler.dao.MeasureDao;

/**
 * 业务请求耗时数据持久化。
 */
public abstract class ProfileDatabase extends RoomDatabase {
    /**
     * Written once under the class lock; volatile lets threads that read it without locking see
     * the fully built database.
     */
    private static volatile ProfileDatabase instance;

    @VisibleForTesting
    public static final String DATABASE_NAME = "profile-data.db";

    /**
     * The first check avoids locking once the database exists, and the second, inside the lock,
     * stops two racing first callers from each building one. The application context is passed on,
     * so a short-lived context given here is not retained.
     */
    public static ProfileDatabase getInstance(Context context, AppExecutors appExecutors){
        if (instance == null){
            synchronized(ProfileDatabase.class){
                if (instance == null){
                    instance = createDatabase(context.getApplicationContext(), appExecutors);
                }
            }
        }
        return instance;
    }

    //数据库版本升级
    static final Migration migration2To3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The new column is nullable with no default, so version-2 rows get null businessId,
            // which matches the nullable TEXT column the schema check expects.
            database.execSQL("ALTER TABLE tax_device_request_measures "
                    + " ADD COLUMN businessId TEXT");
        }
    };

    private static ProfileDatabase createDatabase(Context applicationContext, AppExecutors executors) {
        // Room locates the concrete subclass by the _Impl naming rule. Only the 2 to 3 step is
        // registered, so a file at any other older version has no migration path.
        return Room.databaseBuilder(applicationContext, ProfileDatabase.class, DATABASE_NAME)
                    .addMigrations(migration2To3)
                    .addCallback(new Callback() {
                @Override
                public void onCreate(@NonNull SupportSQLiteDatabase db) {
                    super.onCreate(db);

                    Logger.d("APPDB", "onCreate callback");
                }
            }).build();
    }

    public abstract MeasureDao taxDeviceRequestMeasureDao();
}
