// Stand-in for Play in-app update's AppUpdateManager. The Play Store is not here.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;

public interface AppUpdateManager {

    Task<AppUpdateInfo> getAppUpdateInfo();

    boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity,
                                     int requestCode) throws IntentSender.SendIntentException;
}
