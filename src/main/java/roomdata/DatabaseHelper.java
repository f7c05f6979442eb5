/*
 * Lazily builds one Room database named efs_room_db and shares it through a synchronized
 * getInstance, so all callers get the same EFSAppDatabase.
 */
package roomdata;

import android.content.Context;

import androidx.room.Room;

import com.efs.universal.EFSRoomDb.EFSAppDatabase;

/**
 * Singleton over the saved-TVs Room database; Room builds it from EFSAppDatabase_Impl.
 */
public class DatabaseHelper {

    /**
     * Public and mutable: once set to null, the next getInstance builds a fresh database, and
     * ScreenTestSupport closes the old one before doing so.
     */
    public static DatabaseHelper instance;
    private final EFSAppDatabase database;

    private DatabaseHelper(Context context) {
        database = Room.databaseBuilder(context.getApplicationContext(), EFSAppDatabase.class, "efs_room_db").build();
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    public EFSAppDatabase getDatabase() {
        return database;
    }
}
