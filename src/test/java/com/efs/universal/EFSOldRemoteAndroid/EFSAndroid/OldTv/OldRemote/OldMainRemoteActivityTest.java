package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.efs.universal.tv.remote.alltvremote.control.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.hub.HubListFragment;
import app.ir.AppPrefs;
import app.remote.control.NotificationHelper;
import java.security.Security;
import java.util.Collections;
import java.util.List;

import hub.HubItem;
import hub.HubSettingsFragment;
import standin.OldAndroidTv;
import standin.SsdpResponder;
import y3.DeviceScanner;

@RunWith(RobolectricTestRunner.class)
public class OldMainRemoteActivityTest {

    private OldRemoteHost host;
    private OldAndroidTv tv;
    private SsdpResponder responder;

    @Before
    public void setUp() throws Exception {
        host = new OldRemoteHost();
        tv = new OldAndroidTv(0);
        System.setProperty("tvremote.oldatv.port", String.valueOf(tv.port));
        responder = new SsdpResponder(0);
        responder.start();
        System.setProperty("tvremote.ssdp.address", "127.0.0.1:" + responder.getPort());
        tv.announce("Living Room TV");
        System.setProperty("tvremote.mdns.address", "127.0.0.1");
    }

    @After
    public void tearDown() throws Exception {
        host.close();
        responder.stop();
        tv.close();
        System.clearProperty("tvremote.oldatv.port");
        System.clearProperty("tvremote.ssdp.address");
        System.clearProperty("tvremote.mdns.address");
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    /** Taps the one TV that the list shows, once it is listed. */
    private void tapListedTv(OldMainRemoteActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.hubs);
        host.waitFor("the TV is listed", () -> list.getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /** Opens the list past the terms, taps the TV and pairs with the code that it shows. */
    private OldMainRemoteActivity pairThroughList() throws InterruptedException {
        OldMainRemoteActivity activity = launchWithTermsAccepted().get();
        tapListedTv(activity);
        host.waitFor("the code is asked for", () -> activity.currentFragment instanceof HubSettingsFragment && tv.getCode() != null);
        ((EditText) activity.findViewById(R.id.pairing_code)).setText(tv.getCode());
        activity.findViewById(R.id.pairing_pair).performClick();
        host.waitFor("paired and configured", () -> activity.isConnected);
        return activity;
    }

    private ActivityController<OldMainRemoteActivity> launchWithTermsAccepted() {
        LocationHelper.setTosAccepted(host.app, true);
        LocationHelper.setDisclosureAccepted(host.app, true);
        return host.launch(OldMainRemoteActivity.class);
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0));
    }

    /** A first-time user accepts the terms and the disclosure once, then sees the TV list. */
    @Test
    public void termsAreAcceptedOnceBeforeTheList() throws Exception {
        // on a device with location, switched on
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        shadowOf(host.app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        OldMainRemoteActivity gated = host.launch(OldMainRemoteActivity.class).get();
        assertTrue(gated.isFinishing());
        Intent next = shadowOf(gated).getNextStartedActivity();
        assertEquals(OldOneTimeActivity.class.getName(), next.getComponent().getClassName());

        OldOneTimeActivity terms = host.launch(OldOneTimeActivity.class).get();
        terms.findViewById(R.id.positive_button).performClick();
        host.idle();
        terms.findViewById(R.id.positive_button).performClick();
        host.idle();
        assertTrue(LocationHelper.isTosAcknowledged(host.app));
        assertTrue(terms.isFinishing());
        next = shadowOf(terms).getNextStartedActivity();
        assertEquals(OldMainRemoteActivity.class.getName(), next.getComponent().getClassName());

        OldMainRemoteActivity remote = host.launch(OldMainRemoteActivity.class).get();
        assertFalse(remote.isFinishing());
        assertTrue(remote.currentFragment instanceof HubListFragment);
    }

    /** Declining the terms leaves the older remote closed, and asks again next time. */
    @Test
    public void declinedTermsKeepTheRemoteClosed() {
        OldOneTimeActivity terms = host.launch(OldOneTimeActivity.class).get();
        terms.findViewById(R.id.negative_button).performClick();
        host.idle();
        assertTrue(terms.isFinishing());
        assertNull(shadowOf(terms).getNextStartedActivity());
        assertFalse(LocationHelper.isTosAcknowledged(host.app));
        assertTrue(host.launch(OldMainRemoteActivity.class).get().isFinishing());
    }

    /** The first-run screen is drawn in the language chosen in the app. */
    @Test
    public void theFirstRunScreenIsInTheChosenLanguage() {
        AppPrefs.getInstance(host.app).setSelectedLangCode("es");
        OldOneTimeActivity terms = host.launch(OldOneTimeActivity.class).get();
        assertEquals("Salir", ((TextView) terms.findViewById(R.id.exit)).getText().toString());
    }

    /** The older TV picked in the list pairs with the code it shows, then takes keys, volume and text. */
    @Test
    public void pairingAndKeysReachTheTv() throws Exception {
        OldMainRemoteActivity activity = pairThroughList();
        assertTrue(tv.received.contains("paired"));

        activity.onBackPressed();
        host.idle();
        assertTrue(activity.currentFragment instanceof RemoteInputFragment);
        View home = activity.findViewById(R.id.home_btn);
        touch(home, MotionEvent.ACTION_DOWN);
        touch(home, MotionEvent.ACTION_UP);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        shadowOf(activity).clickMenuItem(R.id.menu_action_keyboard);
        host.idle();
        ((OldImeInterceptView) activity.findViewById(R.id.ime_intercept)).onCreateInputConnection(new EditorInfo())
                .commitText("news", 1);
        host.waitFor("the keys and the text reach the TV", () -> tv.received.contains("commit news"));
        assertTrue(tv.received.toString(), tv.received.containsAll(List.of("key 3 down", "key 3 up", "key 24 down")));
    }

    /** A TV paired on an earlier start is connected on the next one with the kept keys, no code asked, and takes keys. */
    @Test
    public void aTvPairedBeforeTakesKeysOnTheNextStart() throws Exception {
        // Each start is a new process, where BouncyCastle is not yet among the security providers
        // (making a certificate, as the stand-in TV did, puts it first).
        Security.removeProvider("BC");
        pairThroughList();
        host.close();

        // The next start, on the same app data: a new screen and service.
        Security.removeProvider("BC");
        host = new OldRemoteHost();
        OldMainRemoteActivity activity = host.launch(OldMainRemoteActivity.class).get();
        tapListedTv(activity);
        host.waitFor("the pad shows, no code asked for", () -> activity.isConnected && activity.currentFragment instanceof RemoteInputFragment);
        assertEquals(1, Collections.frequency(tv.received, "paired"));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        host.waitFor("the key reaches the TV", () -> tv.received.contains("key 24 down"));
    }

    /** The service relays every event of a long session; it neither stops itself nor closes the remote. */
    @Test
    public void theServiceRelaysEveryEvent() {
        OldMainRemoteActivity activity = launchWithTermsAccepted().get();
        int[] relayed = {0};
        for (int i = 0; i < 300; i++) {
            host.service.postToMainThread(() -> relayed[0]++);
        }
        host.idle();
        assertEquals(300, relayed[0]);
        assertFalse(activity.isFinishing());
    }

    /** The TV's bug report status is shown on the remote's channel, with an immutable tap action. */
    @Test
    public void notificationsUseTheRemotesChannel() throws Exception {
        LocationHelper.setSelectedDevice(host.app, new HubItem("Living Room TV", "127.0.0.1", 0, DeviceScanner.SERVICE_TYPE));
        host.service.startClient2();
        host.waitFor("connected", () -> host.service.remoteClient != null && host.service.remoteClient.isConnected());
        host.service.remoteClient.onByteReceived((byte) 0);
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        host.waitFor("notified", () -> shadowOf(notifications).getNotification(NotificationHelper.NOTIFICATION_ID_BUG_REPORT) != null);
        Notification notification = shadowOf(notifications).getNotification(NotificationHelper.NOTIFICATION_ID_BUG_REPORT);
        assertEquals("universal_tv_remote", notification.getChannelId());
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
    }

    /** Sending a bug report that the TV took hands it to a mail app as content, not as a file path. */
    @Test
    public void aTakenBugReportIsSentAsContent() throws Exception {
        // as Android does for an app that targets API 24 or later
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        LocationHelper.setSelectedDevice(host.app, new HubItem("Living Room TV", "127.0.0.1", 0, DeviceScanner.SERVICE_TYPE));
        host.service.startClient2();
        host.waitFor("connected", () -> host.service.remoteClient != null && host.service.remoteClient.isConnected());
        host.service.remoteClient.onByteReceived((byte) 2);
        host.waitFor("the report is started", () -> host.service.bugReport != null);
        host.service.onStartCommand(new Intent().putExtra("com.google.android.tv.remote.bug_report", "send"), 0, 1);
        Intent mail = shadowOf(host.app).getNextStartedActivity();
        List<Uri> attachments = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content", attachments.get(0).getScheme());
    }

    /** The remote asks for Bluetooth with the request code it answers, and leaves Bluetooth on when it closes. */
    @Test
    public void bluetoothIsOnlyEverSwitchedOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        ActivityController<OldMainRemoteActivity> controller = launchWithTermsAccepted();
        OldMainRemoteActivity activity = controller.get();
        activity.setBluetoothEnabled(true);
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(adapter.isEnabled());
        controller.pause().stop().destroy();
        assertTrue(adapter.isEnabled());
    }

    /** Tapping the failed bug report's notice opens the remote. */
    @Test
    public void theFailedBugReportNoticeOpensTheRemote() {
        launchWithTermsAccepted();
        host.service.notifyBugReportFailed();
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getNotification(NotificationHelper.NOTIFICATION_ID_BUG_REPORT);
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
    }

    /** Recreated with the TV list shown, the remote comes back without an error. */
    @Test
    public void recreatedOnTheListShowsNoError() {
        ActivityController<OldMainRemoteActivity> controller = launchWithTermsAccepted();
        assertTrue(controller.get().currentFragment instanceof HubListFragment);
        controller.recreate();
        host.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
