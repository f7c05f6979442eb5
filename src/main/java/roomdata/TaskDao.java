package roomdata;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * The saved TVs of EFSAppDatabase; TaskDaoImpl implements it. Every call blocks, so callers run it
 * off the main thread.
 */
@Dao
public interface TaskDao {
    @Query("SELECT * FROM EFSTask WHERE name = ? LIMIT 1")
    DeviceRecord findByName(String name);

    @Query("SELECT * FROM EFSTask")
    List<DeviceRecord> getAll();

    @Insert
    void insert(DeviceRecord record);

    @Delete
    void deleteDevice(DeviceRecord record);

    @Query("DELETE FROM EFSTask")
    void deleteAll();
}
