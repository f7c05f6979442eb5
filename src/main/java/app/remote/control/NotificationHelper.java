/*
 * Builds the app's notifications without posting them. One is a control notification that opens
 * the main remote screen and has a button that broadcasts a stop request. The other two are
 * bug-report notifications made through buildNotification. Every pending intent here uses request
 * code 0 with FLAG_UPDATE_CURRENT, so a new one matching an earlier intent of the same kind
 * replaces that intent's extras instead of adding another. All of them are immutable.
 */
package app.remote.control;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.OldClientListenerService;
import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.OldMainRemoteActivity;
import com.efs.universal.tv.remote.alltvremote.control.R;

public abstract class NotificationHelper {
    public static int NOTIFICATION_ID_BUG_REPORT = 370;
    public static int NOTIFICATION_ID_BUG_REPORT_FAILED = 369;

    private static Notification buildNotification(
            Context context, Intent intent, CharSequence title, CharSequence text) {
        // The pending intent must match the kind of target. When the component is the main
        // activity it is wrapped with getActivity, otherwise with getService. So the bug-report
        // intent aimed at the listener service starts that service on tap, and an intent with no
        // component also takes the service path.
        PendingIntent pendingIntent = intent.getComponent() != null
                && OldMainRemoteActivity.class.getName().equals(intent.getComponent().getClassName())
                ? PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Plays the default sound and is dismissed on tap. The channel id must name a channel
        // registered with the system, or the notification will not show on Android 8 and later.
        return new NotificationCompat.Builder(context, "universal_tv_remote")
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.remote_input_background))
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .build();
    }

    private static PendingIntent getKillServicePendingIntent(Context context) {
        // Identified only by its action string, so the broadcast reaches any receiver registered
        // for that action.
        return PendingIntent.getBroadcast(
                context, 0, new Intent("com.google.android.tv.remote.KILL_SERVICE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static PendingIntent getMainActivityPendingIntent(Context context) {
        return PendingIntent.getActivity(
                context, 0, new Intent(context, OldMainRemoteActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Unlike buildNotification, this one is not auto-cancelled and has no default sound. Priority
     * 1 is NotificationCompat's high priority. A tap on the body opens the main activity, while
     * the action button sends the stop broadcast.
     */
    public static Notification createControlNotification(Context context, String text) {
        String appName = context.getString(R.string.app_name);
        PendingIntent mainActivityPendingIntent = getMainActivityPendingIntent(context);
        PendingIntent killServicePendingIntent = getKillServicePendingIntent(context);
        return new NotificationCompat.Builder(context, "universal_tv_remote")
                .setContentTitle(appName)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.remote_input_background))
                .setContentText(text)
                .setContentIntent(mainActivityPendingIntent)
                .addAction(
                        R.drawable.ic_notifications_remotestop_light,
                        context.getResources().getString(R.string.close_remote_control),
                        killServicePendingIntent)
                .setPriority(1)
                .build();
    }

    /**
     * Tapping delivers the cancel extra to the listener service through the service branch of
     * buildNotification.
     */
    public static Notification createBugReportNotification(Context context) {
        return buildNotification(
                context,
                new Intent(context, OldClientListenerService.class)
                        .putExtra("com.google.android.tv.remote.bug_report", "cancel"),
                context.getText(R.string.title_capturing),
                context.getText(R.string.cancel_bugreport));
    }

    /**
     * Has empty content text, and a tap opens the main activity through the activity branch of
     * buildNotification.
     */
    public static Notification createBugReportFailedNotification(Context context) {
        return buildNotification(
                context,
                new Intent(context, OldMainRemoteActivity.class),
                context.getText(R.string.title_failed),
                "");
    }
}
