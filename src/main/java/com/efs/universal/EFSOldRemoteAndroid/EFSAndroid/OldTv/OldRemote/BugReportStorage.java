package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import android.content.Context;

import java.io.File;

/**
 * Where the TV's bug reports are kept: a folder of the app's own files.
 */
public abstract class BugReportStorage {

    public static File getDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "bugreports");
        dir.mkdirs();
        return dir;
    }
}
