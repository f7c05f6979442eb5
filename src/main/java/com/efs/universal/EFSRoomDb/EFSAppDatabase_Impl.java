package com.efs.universal.EFSRoomDb;

import a1.j_2;
import a1.k_2;

import androidx.room.InvalidationTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roomdata.TaskDao;
import roomdata.TaskDaoImpl;
import w0.q_2;
import w0.s_2;

public final class EFSAppDatabase_Impl
extends EFSAppDatabase {
    /**
     * Volatile so that the unlocked first read in taskDao sees a fully built instance that another
     * thread published.
     */
    private volatile TaskDao taskDao;

    @Override
    public TaskDao taskDao() {
        // Double-checked locking. The fast path skips the lock once the DAO is set. The second
        // null check inside the lock stops two racing threads from each creating a TaskDaoImpl.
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
    protected InvalidationTracker g() {
        HashMap<String, String> hashMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> hashMap2 = new HashMap<String, Set<String>>(0);
        // EFSTask is the only table watched for changes. Both maps are left empty, so no table
        // aliases or views are registered.
        return new InvalidationTracker(this, hashMap, hashMap2, new String[] { "EFSTask" });
    }

    @Override
    protected k_2 h(w0.f_2 configuration) {
        // The 2 is the schema version. The first hash string after the callback must stay
        // identical to the identity_hash inserted into room_master_table below.
        s_2 openHelper = new s_2(configuration, new s_2.b_2(2){

            // Creates all tables
            @Override
            public void a(j_2 database) {
                // These columns must match the expected map in the validation method exactly, or
                // every open of a freshly created database fails validation.
                database.x("CREATE TABLE IF NOT EXISTS `EFSTask` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `display_name` TEXT, `remote_type` TEXT, `remote_icon` INTEGER NOT NULL, `location` INTEGER NOT NULL, `icon_color` TEXT)");
                database.x("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id 42 with INSERT OR REPLACE keeps a single identity row, so repeating
                // creation overwrites it instead of adding another.
                database.x("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3883b1a4d603df64d88a07c4890ae580')");
            }

            // Drops all tables
            @Override
            public void b(j_2 database) {
                database.x("DROP TABLE IF EXISTS `EFSTask`");
                // The table is dropped before any callback in h runs; a null h skips notification
                // entirely.
                if (EFSAppDatabase_Impl.this.h != null) {
                    for (q_2.b_2 callback : (List<q_2.b_2>) EFSAppDatabase_Impl.this.h) {
                        callback.b(database);
                    }
                }
            }

            // Database created
            @Override
            public void c(j_2 database) {
                if (EFSAppDatabase_Impl.this.h != null) {
                    for (q_2.b_2 callback : (List<q_2.b_2>) EFSAppDatabase_Impl.this.h) {
                        callback.a(database);
                    }
                }
            }

            // Database opened
            @Override
            public void d(j_2 database) {
                // Assigned before u and the callbacks run, so anything they reach through a
                // already sees this database.
                EFSAppDatabase_Impl.this.a = database;
                EFSAppDatabase_Impl.this.u(database);
                if (EFSAppDatabase_Impl.this.h != null) {
                    for (q_2.b_2 callback : (List<q_2.b_2>) EFSAppDatabase_Impl.this.h) {
                        callback.c(database);
                    }
                }
            }

            // Before migration
            @Override
            public void e(j_2 database) {
            }

            // After migration
            @Override
            public void f(j_2 database) {
                y0.b_2.a(database);
            }

            // Validates the schema of the EFSTask table
            @Override
            public s_2.c_2 g(j_2 database) {
                // Expected shape of EFSTask: id is non-null and primary key position 1;
                // remote_icon and location are non-null INTEGER; the three text columns and name
                // allow null. Capacity 7 fits the seven columns.
                HashMap<String, y0.e_2.a_2> hashMap = new HashMap<String, y0.e_2.a_2>(7);
                hashMap.put("id", new y0.e_2.a_2("id", "INTEGER", true, 1, null, 1));
                hashMap.put("name", new y0.e_2.a_2("name", "TEXT", false, 0, null, 1));
                hashMap.put("display_name", new y0.e_2.a_2("display_name", "TEXT", false, 0, null, 1));
                hashMap.put("remote_type", new y0.e_2.a_2("remote_type", "TEXT", false, 0, null, 1));
                hashMap.put("remote_icon", new y0.e_2.a_2("remote_icon", "INTEGER", true, 0, null, 1));
                hashMap.put("location", new y0.e_2.a_2("location", "INTEGER", true, 0, null, 1));
                hashMap.put("icon_color", new y0.e_2.a_2("icon_color", "TEXT", false, 0, null, 1));
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                y0.e_2 expected = new y0.e_2("EFSTask", hashMap, hashSet, hashSet2);
                y0.e_2 existing = y0.e_2.a(database, "EFSTask");
                // Any difference from the live table, such as a missing, extra or retyped column,
                // returns a failed result carrying both descriptions.
                if (!expected.equals(existing)) {
                    return new s_2.c_2(false, "EFSTask(com.efs.universal.EFSRoomDb.EFSTask).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
                return new s_2.c_2(true, null);
            }
        }, "3883b1a4d603df64d88a07c4890ae580", "72be9bf3719cddee711b87e4f19847d0");
        k_2.b_2 helperConfiguration = k_2.b_2.a(configuration.a).c(configuration.b).b(openHelper).a();
        return configuration.c.a(helperConfiguration);
    }

    @Override
    protected Map p() {
        HashMap hashMap = new HashMap();
        // Keyed by the DAO class, so converters are looked up per DAO rather than globally.
        hashMap.put(TaskDao.class, TaskDaoImpl.getRequiredConverters());
        return hashMap;
    }

    @Override
    public List j(Map map) {
        return new ArrayList();
    }

    @Override
    public Set o() {
        return new HashSet();
    }

}
