package com.efs.universal.EFSRoomDb;

import roomdata.TaskDao;
import w0.q_2;

public abstract class EFSAppDatabase extends q_2 {

    /**
     * Access to the EFSTask rows; the subclass builds the DAO lazily, once per database instance.
     */
    public abstract TaskDao taskDao();
}
