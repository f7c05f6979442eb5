/*
 * Abstract Room database that exposes task data through the abstract taskDao() accessor.
 */
package com.efs.universal.EFSRoomDb;

import androidx.room.RoomDatabase;

import roomdata.TaskDao;

public abstract class EFSAppDatabase extends RoomDatabase {

    public abstract TaskDao taskDao();
}
