/*
 * Maps the saved-TV calls onto Room's runtime classes. The constructor builds three statement
 * helpers once: the insert, the delete by id and the delete of every row. A single private query
 * method turns any SELECT over EFSTask into DeviceRecord objects. Each write runs in its own
 * transaction, which commits only if the statement returns without throwing. Every acquired
 * statement or query is handed back in a finally block, so the pooled objects return even when the
 * SQL fails.
 */
package roomdata;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * TaskDao as Room generates it, written by hand: this build runs no annotation processor.
 */
public final class TaskDaoImpl implements TaskDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<DeviceRecord> __insertionAdapterOfDeviceRecord;

    private final EntityDeletionOrUpdateAdapter<DeviceRecord> __deletionAdapterOfDeviceRecord;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public TaskDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDeviceRecord = new EntityInsertionAdapter<DeviceRecord>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint failure throw out of insert, and the surrounding
                // transaction then rolls back. nullif(?, 0) turns an id of 0 into NULL so SQLite
                // picks the key: a fresh record with id 0 gets the next free id, while one with id
                // 7 is stored as 7.
                return "INSERT OR ABORT INTO `EFSTask` (`id`,`name`,`display_name`,`remote_type`,`remote_icon`,`location`,`icon_color`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DeviceRecord value) {
                // Positions follow the column list in createQuery, 1 for id through 7 for
                // icon_color; ints bind as longs, and strings go through bindText so a null field
                // stores SQL NULL.
                stmt.bindLong(1, value.getId());
                bindText(stmt, 2, value.getName());
                bindText(stmt, 3, value.getDisplayName());
                bindText(stmt, 4, value.getRemoteType());
                stmt.bindLong(5, value.getRemoteIcon());
                stmt.bindLong(6, value.getLocation());
                bindText(stmt, 7, value.getIconColor());
            }
        };
        this.__deletionAdapterOfDeviceRecord = new EntityDeletionOrUpdateAdapter<DeviceRecord>(__db) {
            @Override
            public String createQuery() {
                // Only the id is bound, so the record's other fields play no part in which row is
                // deleted.
                return "DELETE FROM `EFSTask` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DeviceRecord value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM EFSTask";
            }
        };
    }

    @Override
    public DeviceRecord findByName(final String name) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM EFSTask WHERE name = ? LIMIT 1", 1);
        // A null name binds SQL NULL, and since name = NULL is never true in SQL, the lookup then
        // returns null rather than a row with no name.
        if (name == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, name);
        }
        List<DeviceRecord> _result = query(_statement);
        // LIMIT 1 leaves at most one row; no TV by that name gives an empty list and so null.
        return _result.isEmpty() ? null : _result.get(0);
    }

    @Override
    public List<DeviceRecord> getAll() {
        return query(RoomSQLiteQuery.acquire("SELECT * FROM EFSTask", 0));
    }

    @Override
    public void insert(final DeviceRecord record) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfDeviceRecord.insert(record);
            // endTransaction commits only after this mark; if the insert throws, the mark is
            // skipped and the finally block rolls the write back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteDevice(final DeviceRecord record) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfDeviceRecord.handle(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is taken before the transaction and released in the finally after
        // it ends, so it goes back for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    private List<DeviceRecord> query(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indexes are looked up by name once, before the loop, so the mapping does not depend
            // on the column order of SELECT *; a missing column throws IllegalArgumentException.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
            final int _cursorIndexOfRemoteType = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_type");
            final int _cursorIndexOfRemoteIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_icon");
            final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
            final int _cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
            // For zero rows the loop never runs and an empty list comes back, never null, which
            // findByName relies on.
            final List<DeviceRecord> _result = new ArrayList<DeviceRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DeviceRecord _item = new DeviceRecord();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
                _item.setDisplayName(_cursor.isNull(_cursorIndexOfDisplayName) ? null : _cursor.getString(_cursorIndexOfDisplayName));
                _item.setRemoteType(_cursor.isNull(_cursorIndexOfRemoteType) ? null : _cursor.getString(_cursorIndexOfRemoteType));
                _item.setRemoteIcon(_cursor.getInt(_cursorIndexOfRemoteIcon));
                _item.setLocation(_cursor.getInt(_cursorIndexOfLocation));
                _item.setIconColor(_cursor.isNull(_cursorIndexOfIconColor) ? null : _cursor.getString(_cursorIndexOfIconColor));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and the pooled query are freed even if mapping throws, so a query passed
            // in must not be used again afterwards.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * bindString does not accept null, hence the explicit branch to bindNull.
     */
    private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
