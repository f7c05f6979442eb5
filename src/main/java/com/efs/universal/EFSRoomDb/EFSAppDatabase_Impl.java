/*
 * Concrete Room database for EFSAppDatabase, holding a single EFSTask table. createOpenHelper
 * builds a RoomOpenHelper delegate that creates, drops, opens and validates the schema at version
 * 2, and passes it to the configured SQLite open-helper factory. taskDao lazily builds one
 * TaskDaoImpl per database instance, using double-checked locking on a volatile field. The
 * invalidation tracker watches EFSTask so observers hear about writes. clearAllTables empties that
 * table inside a transaction, then checkpoints and compacts the file.
 */
package com.efs.universal.EFSRoomDb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roomdata.TaskDao;
import roomdata.TaskDaoImpl;

public final class EFSAppDatabase_Impl
extends EFSAppDatabase {
    /**
     * Volatile so that a TaskDaoImpl assigned under the lock in taskDao() is seen fully
     * constructed by threads that read it without taking the lock.
     */
    private volatile TaskDao taskDao;

    @Override
    public TaskDao taskDao() {
        // Reading the field once into a local keeps the fast path to a single volatile read. The
        // second null check inside the synchronized block stops two threads that both saw null
        // from building two instances.
        TaskDao taskDao = this.taskDao;
        if (taskDao != null) {
            return taskDao;
        }
        synchronized (this) {
            if (this.taskDao == null) {
                this.taskDao = new TaskDaoImpl(this);
            }
            return this.taskDao;
        }
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread, because the delete, checkpoint and VACUUM all block
        // on disk work.
        super.assertNotMainThread();
        final SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            database.execSQL("DELETE FROM `EFSTask`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The WAL checkpoint runs after the transaction ends, even when the delete threw.
            // VACUUM runs only when no outer transaction is still open, because SQLite rejects
            // VACUUM inside a transaction.
            database.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!database.inTransaction()) {
                database.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty, so there are no view-to-table or shadow-table mappings and only
        // EFSTask is tracked.
        HashMap<String, String> hashMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> hashMap2 = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, hashMap, hashMap2, new String[] { "EFSTask" });
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The number passed to Delegate is the schema version RoomOpenHelper compares against the
        // file's version to decide between create, migrate or open.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2){

            // Creates all tables
            @Override
            public void createAllTables(SupportSQLiteDatabase database) {
                // Any change to these columns must be mirrored in onValidateSchema, or every open
                // will fail validation. id, remote_icon and location are NOT NULL; the three TEXT
                // columns besides name-like fields accept null.
                database.execSQL("CREATE TABLE IF NOT EXISTS `EFSTask` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `display_name` TEXT, `remote_type` TEXT, `remote_icon` INTEGER NOT NULL, `location` INTEGER NOT NULL, `icon_color` TEXT)");
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The stored hash must equal the first hash passed to RoomOpenHelper below.
                // RoomOpenHelper compares them on open to detect a schema that no longer matches
                // this code.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3883b1a4d603df64d88a07c4890ae580')");
            }

            // Drops all tables
            @Override
            public void dropAllTables(SupportSQLiteDatabase database) {
                database.execSQL("DROP TABLE IF EXISTS `EFSTask`");
                // The table is dropped before any callback in mCallbacks runs; a null mCallbacks
                // skips notification entirely.
                if (EFSAppDatabase_Impl.this.mCallbacks != null) {
                    for (RoomDatabase.Callback callback : (List<RoomDatabase.Callback>) EFSAppDatabase_Impl.this.mCallbacks) {
                        callback.onDestructiveMigration(database);
                    }
                }
            }

            // Database created
            @Override
            public void onCreate(SupportSQLiteDatabase database) {
                // Only notifies registered callbacks; the tables themselves are created in
                // createAllTables.
                if (EFSAppDatabase_Impl.this.mCallbacks != null) {
                    for (RoomDatabase.Callback callback : (List<RoomDatabase.Callback>) EFSAppDatabase_Impl.this.mCallbacks) {
                        callback.onCreate(database);
                    }
                }
            }

            // Database opened
            @Override
            public void onOpen(SupportSQLiteDatabase database) {
                // Assigned before internalInitInvalidationTracker and the callbacks run, so anything
                // they reach through mDatabase already sees this database.
                EFSAppDatabase_Impl.this.mDatabase = database;
                EFSAppDatabase_Impl.this.internalInitInvalidationTracker(database);
                if (EFSAppDatabase_Impl.this.mCallbacks != null) {
                    for (RoomDatabase.Callback callback : (List<RoomDatabase.Callback>) EFSAppDatabase_Impl.this.mCallbacks) {
                        callback.onOpen(database);
                    }
                }
            }

            // Before migration
            @Override
            public void onPreMigrate(SupportSQLiteDatabase database) {
            }

            // After migration
            @Override
            public void onPostMigrate(SupportSQLiteDatabase database) {
                DBUtil.dropFtsSyncTriggers(database);
            }

            // Validates the schema of the EFSTask table
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
                // Capacity 7 matches the seven columns. The third argument is notNull and the
                // fourth is the primary-key position, so id is the only key column. id,
                // remote_icon and location must be non-null, matching the CREATE TABLE statement.
                HashMap<String, TableInfo.Column> hashMap = new HashMap<String, TableInfo.Column>(7);
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                hashMap.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0, null, 1));
                hashMap.put("remote_type", new TableInfo.Column("remote_type", "TEXT", false, 0, null, 1));
                hashMap.put("remote_icon", new TableInfo.Column("remote_icon", "INTEGER", true, 0, null, 1));
                hashMap.put("location", new TableInfo.Column("location", "INTEGER", true, 0, null, 1));
                hashMap.put("icon_color", new TableInfo.Column("icon_color", "TEXT", false, 0, null, 1));
                // Empty sets declare that EFSTask has no foreign keys and no indices.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                TableInfo expected = new TableInfo("EFSTask", hashMap, hashSet, hashSet2);
                TableInfo existing = TableInfo.read(database, "EFSTask");
                // A false result makes RoomOpenHelper treat the open or migration as failed. The
                // message carries both the expected and the found table descriptions.
                if (!expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "EFSTask(roomdata.DeviceRecord).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "3883b1a4d603df64d88a07c4890ae580", "72be9bf3719cddee711b87e4f19847d0");
        // The database file name comes straight from the Room configuration, with this delegate
        // registered as the open callback.
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    protected Map getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // Maps TaskDao to the converter classes TaskDaoImpl reports, so Room can check that they
        // were supplied when the database was built.
        hashMap.put(TaskDao.class, TaskDaoImpl.getRequiredConverters());
        return hashMap;
    }

    @Override
    public List getAutoMigrations(Map map) {
        // No automatic migrations are declared, so the map of specs is ignored.
        return new ArrayList();
    }

    @Override
    public Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

}
