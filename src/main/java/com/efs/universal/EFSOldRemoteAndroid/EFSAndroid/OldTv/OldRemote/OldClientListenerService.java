/*
 * Runs a bound Android service that keeps one RemoteClient session to the hub returned by
 * LocationHelper.getCurrentHub and relays work to it from three sources: the InputEditorConnection
 * editing calls, key events from paired wearables over the Wearable MessageApi, and bound UI code
 * through LocalBinder and setListener. A background HandlerThread first builds the GoogleApiClient
 * (message 1, from onCreate) and then creates or reuses the RemoteClient (message 2, sent on every
 * start command). clientListener turns each client event into updates of connectionState,
 * capabilities and the tv_reachable wearable capability, then reposts the event to the registered
 * RemoteListener on the main thread. Bug reports are gathered into a BugReport across
 * onBugReportStatus and onAsset and shared through a SEND_MULTIPLE intent when the service is
 * started with the send action. The editing methods act only while remoteClient exists and is
 * connected; otherwise they return false, null, 0 or nothing.
 */
package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.FileProvider;

import app.remote.control.InputEditorConnection;
import app.remote.control.NotificationHelper;

import com.efs.universal.tv.remote.alltvremote.control.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import client.RemoteClient;
import hub.HubItem;

/**
 * Implementing the Wearable message listener and both Google API connection callbacks lets
 * connectClient register this instance directly. Implementing InputEditorConnection lets callers
 * hold the service itself as the editor target.
 */
public class OldClientListenerService extends Service implements MessageApi.MessageListener, InputEditorConnection, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * onBind returns this binder, and getService hands back the live service instance, so it is
     * usable only by clients in the same process.
     */
    public class LocalBinder extends Binder {
        public OldClientListenerService getService() {
            return OldClientListenerService.this;
        }
    }

    /** Bug report fields. */
    class BugReport {
        /**
         * Bytes of the asset at path bugreport/data, filled in by onAsset; it stays null if that
         * asset never arrives.
         */
        byte[] data;
        String name;
        boolean hasScreenshot;
        /**
         * Bytes of the bugreport/screenshot asset. hasScreenshot is set together with it, and
         * fireBugReportIntent uses that flag to decide on the .png attachment.
         */
        byte[] screenshot;
    }

    /** Connection state. */
    public enum ConnectionState {
        /** Connected. */
        CONNECTED,
        /** Connecting. */
        CONNECTING,
        /** Disconnected. */
        DISCONNECTED,
        /** Neither configured nor connected. */
        NO_CONNECTION
    }

    /** Extend the {@link RemoteClient.RemoteClientListener} to add the service stopped event. */
    public abstract static class RemoteListener extends RemoteClient.RemoteClientListener {

        /** Fired when the service stops. */
        public abstract void onServiceStopped();
    }

    /**
     * Does nothing unless a report is in progress, meaning after status 0 or 2 and before status 1
     * or 3 in onBugReportStatus. It is reached from onStartCommand with the cancel extra.
     */
    private void cancelBugReport() {
        if (bugReportInProgress) {
            cancelRequested = true;
            remoteClient.cancelBugReport();
        }
    }

    /** Subscribe/unsubscribe */
    private void setPathEnabled(String path, boolean enabled) {
        // apiClient stays null until connectClient has run on the background thread, so an earlier
        // call is dropped rather than queued.
        if (apiClient == null) {
            return;
        }
        if (enabled) {
            // The path becomes a capability that this device advertises to other Wearable nodes.
            // The only path passed here is the tv_reachable one from setTvReachable.
            Wearable.CapabilityApi.addLocalCapability(apiClient, path);
        } else {
            Wearable.CapabilityApi.removeLocalCapability(apiClient, path);
        }
    }

    /**
     * Created on the background thread by connectClient. DisconnectTask disconnects it but never
     * sets it back to null.
     */
    public GoogleApiClient apiClient = null;
    /**
     * Guards onDestroy's unregisterReceiver, so that call is made only when onCreate actually
     * registered killReceiver.
     */
    boolean receiverRegistered = false;

    /** Binder given to clients. */
    private Binder binder = new LocalBinder();

    /**
     * Started in onCreate and quit in onDestroy. Its handler runs connectClient and startClient2
     * one at a time, in the order their messages were sent.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    /**
     * Set in onCreate. notifyBugReportFailed and notifyCapturingBugReport both post through it, so
     * they depend on onCreate having run.
     */
    private NotificationManager notificationManager;

    /**
     * Set once startForegroundNotification has posted its status notification. updateForeground
     * reposts only while it is true, and clearForegroundFlag resets it without removing any
     * notification.
     */
    private boolean foregroundStarted = false;

    /** Bug report in progress. */
    public boolean bugReportInProgress;

    /** Bug report being collected. */
    public BugReport bugReport;

    /** Bug report cancel requested. */
    private boolean cancelRequested;

    /**
     * Registered in onCreate only when LocationHelper.enabled is true. On the kill action it stops
     * the service, which leads to onDestroy and the usual teardown.
     */
    private BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent data) {
            if (debugLogging) {
                Log.d("AtvRemote.ClntLstnrSrvc", "Service killed from intent.");
            }
            OldClientListenerService.this.stopSelf();
            // stopSelf only requests the stop, so the flag is cleared right away as well;
            // onDestroy clears it again.
            OldClientListenerService.this.clearForegroundFlag();
        }
    };

    /** Text for the foreground notification, based on the connection state. */
    private String getStatusText() {
        // The CONNECTED case reads the hub from LocationHelper at call time, not from
        // connectedDevice. NO_CONNECTION, DISCONNECTED and any other value all map to the
        // disconnected string.
        switch (connectionState) {
            case CONNECTED: {
                HubItem hub = LocationHelper.getCurrentHub(this);
                if (hub == null) {
                    return getApplicationContext().getString(R.string.status_connected);
                }
                CharSequence hubName = hub.getName();
                // The hub name is appended directly to the status_connected_to string; no
                // separator is added here.
                return getApplicationContext().getString(R.string.status_connected_to) + hubName;
            }
            case CONNECTING:
                return getApplicationContext().getString(R.string.status_connecting);
            case NO_CONNECTION:
            case DISCONNECTED:
                return getApplicationContext().getString(R.string.status_disconnected);
            default:
                return getApplicationContext().getString(R.string.status_disconnected);
        }
    }

    private void sendAppSwitchAvailability() {
        boolean supportAppSwitch = false;
        // capabilities is null before the TV's onCapabilities arrives and after any disconnect,
        // and that case is reported as unsupported.
        if (capabilities != null) {
            supportAppSwitch = capabilities.isAppSwitchSupported();
        }
        byte b = supportAppSwitch ? (byte) 1 : (byte) 0;
        // The reply is a single byte, 1 when app switching is supported and 0 otherwise. It goes
        // to every connected node, not only to the node that asked.
        sendToConnectedNodes("/send_app_switch_availability", new byte[] { b });
    }

    /**
     * Fire bug report capture intent.
     *
     * @param hasScreenshot Whether the screenshot is available or not.
     */
    private void fireBugReportIntent(final String basename, boolean hasScreenshot) {
        // A null or empty basename ends the call with only a log entry, and no intent is sent.
        if (TextUtils.isEmpty(basename)) {
            Log.wtf("AtvRemote.ClntLstnrSrvc", "Cannot trigger bug report with no basename");
            return;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", "Firing Bug Report intent " + basename + " " + hasScreenshot);
        }

        // Points at basename.zip and, when hasScreenshot is set, basename.png in
        // BugReportStorage's directory, as content URIs that the receiving app is granted to read.
        // Nothing here checks that the files exist.
        File dir = BugReportStorage.getDirectory(OldClientListenerService.this);
        String authority = getPackageName() + ".bugreports";
        Uri bugReportUri = FileProvider.getUriForFile(this, authority, new File(dir, basename + ".zip"));
        if (debugLogging) {
            Log.v("AtvRemote.ClntLstnrSrvc", "URI = " + bugReportUri);
        }
        Uri screenshotUri = null;
        if (hasScreenshot) {
            screenshotUri = FileProvider.getUriForFile(this, authority, new File(dir, basename + ".png"));
        }

        // SEND_MULTIPLE with a STREAM list carries the zip and the optional screenshot in one
        // share. The intent is passed to startActivity directly, with no chooser around it.
        Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
        intent.addFlags(1);
        intent.addFlags(268435456);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setType("application/vnd.android.bugreport");
        intent.putExtra("android.intent.extra.SUBJECT", "Bug Report");
        // The text extra is a one-element ArrayList holding a placeholder line for the user to
        // replace, not a plain String.
        ArrayList<String> emailText = new ArrayList();
        emailText.add("[enter a description of your issue]");

        intent.putExtra("android.intent.extra.TEXT", emailText);
        ArrayList<Uri> attachments = new ArrayList<Uri>();
        // The zip URI is always first in the list; the screenshot, when present, comes second.
        attachments.add(bugReportUri);

        if (screenshotUri != null) {
            attachments.add(screenshotUri);
        }

        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", attachments);
        startActivity(intent);
    }

    /** Send a message to all connected wearable nodes. */
    private void sendToConnectedNodes(final String message, final byte[] payload) {
        // Sending needs a connected GoogleApiClient. Before onConnected the message is dropped
        // with a warning, not queued.
        if (apiClient == null || !apiClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "GoogleApiClient not available");
            return;
        }

        // Both steps are asynchronous: the node list arrives in one callback and each send
        // completes in its own callback, so this method returns before anything is delivered.
        Wearable.NodeApi.getConnectedNodes(apiClient).setResultCallback(new ResultCallback() {
            public void onNodesResult(final NodeApi.GetConnectedNodesResult result) {
                if (result == null) {
                    Log.w("AtvRemote.ClntLstnrSrvc", "Nodes result is null.");
                    return;
                }

                List<Node> nodes = result.getNodes();

                // With no wearable connected the message is dropped; nothing retries it later.
                if (nodes.size() == 0) {
                    Log.w("AtvRemote.ClntLstnrSrvc", "No connected nodes.");
                    return;
                }

                for (Node node : nodes) {
                    // Each node gets the same path and payload. Per-node send results are only
                    // logged, and a failed send is not repeated.
                    Wearable.MessageApi.sendMessage(apiClient, node.getId(), message, payload).setResultCallback(new ResultCallback() {
                        public void onSendResult(MessageApi.SendMessageResult resultSendMessage) {
                            if (debugLogging) {
                                Log.d("AtvRemote.ClntLstnrSrvc", resultSendMessage.getStatus().toString());
                            }
                        }

                        @Override
                        public void onResult(Result sendResult) {
                            onSendResult((MessageApi.SendMessageResult) sendResult);
                        }
                    });
                }
            }

            @Override
            public void onResult(Result nodesResult) {
                // The raw ResultCallback is bridged to the typed handler by a cast, because
                // getConnectedNodes yields a GetConnectedNodesResult.
                onNodesResult((NodeApi.GetConnectedNodesResult) nodesResult);
            }
        });
    }

    /**
     * Reached through message 2, this runs on backgroundThread in queue order with connectClient.
     * It can also be called directly from other threads, one call at a time so that only one
     * client is created.
     */
    public synchronized void startClient2() {
        // The target hub is read again on each call, so changing the current hub and calling again
        // moves the connection. Example: connected and configured to hub A while the current hub
        // is now B, equals is false, the old client is disconnected and a new one is created for
        // B.
        HubItem hub = LocationHelper.getCurrentHub(getApplicationContext());
        // disconnectClient and onDisconnected set the field to null; the local copy keeps the
        // checks below and the posted runnable on one object.
        final RemoteClient client = remoteClient;
        if (client != null) {
            // We're already connected or trying
            if (client.isConnected()) {
                if (client.isConfigured()) {
                    // and we know our dongle
                    if (connectedDevice != null && connectedDevice.equals(hub)) {
                        if (debugLogging) {
                            Log.v("AtvRemote.ClntLstnrSrvc", "startClient(): already connected to " + hub);
                        }
                        // This listener call goes through postToMainThread, as the
                        // clientListener callbacks do.
                        if (listener != null) {
                            postToMainThread(new Runnable() {
                                public void run() {
                                    listener.onConfigurationAccepted(client);
                                }
                            });
                        }
                        // The state is set directly because the existing session needs no new
                        // connect.
                        connectionState = ConnectionState.CONNECTED;
                        return;
                    } else {
                        if (debugLogging) {
                            Log.v("AtvRemote.ClntLstnrSrvc", "startClient(): disconnecting from another device " + connectedDevice);
                        }
                        // But we're connected to a different device...
                        disconnectClient();
                    }
                } else if (connectionState == ConnectionState.CONNECTING) {
                    if (debugLogging) {
                        Log.v("AtvRemote.ClntLstnrSrvc", "startClient(): device if not configured but connecting.");
                    }
                    return;
                } else {
                    if (debugLogging) {
                        Log.v("AtvRemote.ClntLstnrSrvc", "startClient(): device if not configured and not connecting.");
                    }
                    disconnectClient();
                }
            } else if (connectionState == ConnectionState.CONNECTING) {
                if (debugLogging) {
                    Log.v("AtvRemote.ClntLstnrSrvc", "startClient(): device is still connecting");
                }
                return;
            } else {
                if (debugLogging) {
                    Log.v("AtvRemote.ClntLstnrSrvc", "startClient(): device is not connected.");
                }
                disconnectClient();
            }
        }

        // Need to (re)connect

        connectionState = ConnectionState.CONNECTING;
        connectedDevice = hub;
        if (connectedDevice != null) {
            if (debugLogging) {
                Log.d("AtvRemote.ClntLstnrSrvc", "Connecting to " + connectedDevice);
            }
            // The new client reports through clientListener and is given mainHandler. It may not
            // be connected yet when create returns, which the log below shows.
            remoteClient = RemoteClient.create(getApplicationContext(), connectedDevice, clientListener, mainHandler);
            if (debugLogging) {
                Log.d("AtvRemote.ClntLstnrSrvc", "Client is connected (" + remoteClient.isConnected() + ") to " + connectedDevice);
            }
        } else {
            if (debugLogging) {
                Log.d("AtvRemote.ClntLstnrSrvc", "No connection info " + connectedDevice);
            }
        }
    }

    /**
     * Only asks the TV for a report; progress and data come back later through onBugReportStatus
     * and onAsset.
     */
    public void takeBugReport() {
        if (remoteClient == null || !remoteClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send takeBugReport");
            return;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", "takeBugReport");
        }
        remoteClient.requestBugReport();
    }

    /**
     * Called from clientListener's onConnected, onConnecting and onDisconnected so the status text
     * follows connectionState. It does nothing before startForegroundNotification has run, or
     * after clearForegroundFlag.
     */
    public void updateForeground() {
        if (foregroundStarted) {
            startForegroundNotification();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (debugLogging) {
            Log.d("AtvRemote.ClntLstnrSrvc", "Google API Client connected!");
        }
        if (remoteClient != null && remoteClient.isConnected()) {
            setTvReachable(true);
        } else {
            setTvReachable(false);
        }
    }

    @Override
    public void clearComposition() {
        if (remoteClient == null || !remoteClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send start voice");
            return;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", "startVoice");
        }
        remoteClient.startVoice();
    }

    @Override
    public boolean beginBatchEdit() {
        if (remoteClient == null || !remoteClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send beginBatchEdit");
            return false;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", "beginBatchEdit");
        }
        remoteClient.beginBatch();
        return true;
    }

    /**
     * Reports whether voice input is on at the TV; nothing is cleared.
     */
    @Override
    public boolean clearSelection() {
        if (remoteClient == null || !remoteClient.isConnected()) {
            return false;
        }
        return remoteClient.isEditorActive();
    }

    @Override
    public boolean commitCompletion(CompletionInfo myCompletionInfo) {
        if (remoteClient == null || !remoteClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send commitCompletion");
            return false;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", String.format("commitCompletion %s", myCompletionInfo));
        }
        remoteClient.commitCompletion(myCompletionInfo);
        return true;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        if (remoteClient == null || !remoteClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send commit text");
            return false;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", "commitText " + text + " " + newCursorPosition);
        }
        remoteClient.commitText(text, newCursorPosition);
        return true;
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        // Every wearable message is ignored while no connected TV client exists, and each such
        // message also withdraws the tv_reachable capability.
        if (remoteClient == null || !remoteClient.isConnected()) {
            setTvReachable(false);
            return;
        }

        if (messageEvent == null || messageEvent.getPath() == null) {
            return;
        }

        if (messageEvent.getPath().equals("/send_key_event")) {
            byte[] data = messageEvent.getData();
            // The key-event payload must be exactly five bytes: a four-byte keyCode followed by a
            // one-byte action.
            if (data == null || data.length != 5) {
                Log.w("AtvRemote.ClntLstnrSrvc", "Received invalid data for key event.");
                return;
            }

            // ByteBuffer reads big-endian by default. Example: the bytes 00 00 00 42 03 give
            // keyCode 66 and action 3, which sends ACTION_DOWN and then ACTION_UP for that key.
            ByteBuffer buffer = ByteBuffer.wrap(data);
            int keyCode = buffer.getInt();
            // get returns a signed byte, so a value of 0x80 or above becomes negative and matches
            // no case. Such events, like 0 or any value above 3, are dropped without a log entry.
            int action = buffer.get();

            if (debugLogging) {
                Log.d("AtvRemote.ClntLstnrSrvc", "Received key event from wear: " + keyCode + " " + action);
            }

            // 1: press, 2: release, 3: press and release
            switch (action) {
                case 1:
                    remoteClient.sendKeyEvent(keyCode, KeyEvent.ACTION_DOWN);
                    break;
                case 2:
                    remoteClient.sendKeyEvent(keyCode, KeyEvent.ACTION_UP);
                    break;
                case 3:
                    remoteClient.sendKeyEvent(keyCode, KeyEvent.ACTION_DOWN);
                    remoteClient.sendKeyEvent(keyCode, KeyEvent.ACTION_UP);
            }
        } else if (messageEvent.getPath().equals("/query_app_switch_availability")) {
            // Answers the query by broadcasting the current app-switch flag. Any path other than
            // these two falls through and is ignored.
            sendAppSwitchAvailability();
        }
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        if (remoteClient == null || !remoteClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send delete surrounding text");
            return false;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", "deleteSurroundingText " + beforeLength + " " + afterLength);
        }
        remoteClient.deleteSurroundingText(beforeLength, afterLength);
        return true;
    }

    @Override
    public void closeConnection() {
        if (remoteClient == null || !remoteClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send stop voice");
            return;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", "stopVoice");
        }
        remoteClient.stopVoice();
    }

    @Override
    public boolean endBatchEdit() {
        if (remoteClient == null || !remoteClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send endBatchEdit");
            return false;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", "endBatchEdit");
        }
        remoteClient.endBatch();
        return true;
    }

    @Override
    public void moveCursor(int keyCode, int action) {
        if (remoteClient == null || !remoteClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send key event " + keyCode + " " + action);
            return;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", "sendKeyEvent " + keyCode + " " + action);
        }
        remoteClient.sendKeyEvent(keyCode, action);
    }

    @Override
    public boolean finishComposingText() {
        if (remoteClient == null || !remoteClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send finishComposingText");
            return false;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", "finishComposingText");
        }
        remoteClient.finishComposingText();
        return true;
    }

    /**
     * Used to retrieve the capitalised ("caps" for short) mode of the position after the cursor
     * location in the remote text editing field.
     */
    @Override
    public int getCursorCapsMode(int reqModes) {
        if (remoteClient == null || !remoteClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot getCursorCapsMode");
            return 0;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", "getCursorCapsMode " + reqModes);
        }
        return remoteClient.getCursorCapsMode(reqModes);
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        if (remoteClient == null || !remoteClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot getExtractedText");
            return null;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", "getExtractedText " + request + " " + flags);
        }
        return remoteClient.getExtractedText(request, flags);
    }

    @Override
    public CharSequence getSelectedText(final int flags) {
        if (remoteClient == null || !remoteClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot getSelectedText");
            return null;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", "getSelectedText " + flags);
        }
        return remoteClient.getSelectedText(flags);
    }

    @Override
    public CharSequence getTextAfterCursor(int length, int flags) {
        if (remoteClient == null || !remoteClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot getTextAfterCursor");
            return null;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", "getTextAfterCursor " + length + " " + flags);
        }
        return remoteClient.getTextAfterCursor(length, flags);
    }

    @Override
    public CharSequence getTextBeforeCursor(int length, int flags) {
        if (remoteClient == null || !remoteClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot getTextBeforeCursor");
            return null;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", "getTextBeforeCursor " + length + " " + flags);
        }
        return remoteClient.getTextBeforeCursor(length, flags);
    }

    /**
     * Only a non-null client is needed here, unlike the editor methods, which also require
     * isConnected. onPairingRequired calls this when no listener is set.
     */
    public void cancelPairing() {
        if (remoteClient != null) {
            remoteClient.cancelPairing();
        } else {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot cancel pairing");
        }
    }

    /**
     * Advertises or withdraws the tv_reachable path as a local Wearable capability. Callers are
     * the Google API onConnected, TV connect, disconnect and connect failure, a wearable message
     * arriving with no TV, and DisconnectTask during shutdown.
     */
    public void setTvReachable(boolean reachable) {
        setPathEnabled("/android_tv_remote/tv_reachable", reachable);
    }

    /** Clean up prior to stopping. */
    public void disconnectClient() {
        // Clears remoteClient, connectedDevice and capabilities together so that later calls see
        // no session. With no client it does nothing, so it can be called repeatedly.
        // connectionState is not changed here.
        final RemoteClient client = remoteClient;
        if (client != null) {
            if (debugLogging) {
                Log.v("AtvRemote.ClntLstnrSrvc", "disconnect");
            }
            client.disconnect();
            connectedDevice = null;
            remoteClient = null;
            capabilities = null;
        }
    }

    /**
     * Splits shutdown in two. The capability is withdrawn off the main thread, and then
     * onPostExecute removes the message listener and disconnects on the main thread, so the
     * withdrawal is issued before the client disconnects.
     */
    private class DisconnectTask extends AsyncTask<Void, Void, Void> {

        /** Marks the TV as unreachable in the background. */
        @Override
        protected Void doInBackground(Void... voids) {
            setTvReachable(false);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The shutdown is skipped when apiClient is null; the listener is removed only from a
            // connected client.
            if (apiClient != null) {
                if (apiClient.isConnected()) {
                    Wearable.MessageApi.removeListener(apiClient, OldClientListenerService.this);
                }
                apiClient.disconnect();
            }
        }
    }

    boolean uiOverflowed = false;

    /** Start the foreground notification with the current status, when enabled. */
    public void startForegroundNotification() {
        // Does nothing while LocationHelper.enabled is false, which leaves foregroundStarted false
        // so updateForeground stays inactive too. The notification built from getStatusText
        // replaces any earlier one posted under the same ID.
        if (LocationHelper.enabled) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                String statusText = getStatusText();
                startForeground(NotificationHelper.NOTIFICATION_ID_BUG_REPORT_FAILED, NotificationHelper.createControlNotification(getApplicationContext(), statusText));
            } else {
                String statusText = getStatusText();
                startForeground(NotificationHelper.NOTIFICATION_ID_BUG_REPORT_FAILED, NotificationHelper.createControlNotification(getApplicationContext(), statusText));
            }
            foregroundStarted = true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", "Creating Virtual Remote Client Service");
        }
        // On Android O and newer the service enters the foreground with the generic channel
        // notification before any other setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannelAndStartForeground();
        }
        // Connection work runs on this dedicated thread, so RemoteClient.create and the Google API
        // setup stay off the main thread.
        backgroundThread = new HandlerThread("AtvRemote.ClntLstnrSrvc.Background");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper()) {
            @Override
            public void handleMessage(final Message message) {
                switch (message.what) {
                    case 1:
                        if (debugLogging) {
                            Log.v("AtvRemote.ClntLstnrSrvc", "Initializing");
                        }
                        connectClient();
                        break;
                    case 2:
                        if (debugLogging) {
                            Log.v("AtvRemote.ClntLstnrSrvc", "Start client");
                        }
                        startClient2();
                        break;
                }
            }
        };
        // Message 1 is queued here before onStartCommand can queue message 2. The handler runs
        // messages in order, so connectClient runs before the first startClient2.
        backgroundHandler.sendEmptyMessage(1);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The kill receiver exists only in background mode; onDestroy checks the same flag, and
        // receiverRegistered, before unregistering.
        if (LocationHelper.enabled) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.google.android.tv.remote.KILL_SERVICE");
            // Android 13 and newer get the export flag explicitly; older releases use the
            // two-argument call.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(killReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(killReceiver, filter);
            }
            receiverRegistered = true;
        }
    }

    @Override
    public void onDestroy() {
        if (debugLogging) {
            Log.d("AtvRemote.ClntLstnrSrvc", "onDestroy");
        }
        if (LocationHelper.enabled) {
            try {
                if (receiverRegistered) {
                    OldClientListenerService.this.unregisterReceiver(killReceiver);
                    receiverRegistered = false;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            clearForegroundFlag();
        }

        // The listener hears of the stop through a main-thread post, so it runs after onDestroy
        // has returned.
        if (listener != null) {
            postToMainThread(new Runnable() {
                public void run() {
                    listener.onServiceStopped();
                }
            });
        }

        // The TV client is dropped before the Google API shutdown starts, and connectionState
        // keeps its last value.
        disconnectClient();

        // Gracefully shutdown the API client in the background
        new DisconnectTask().execute();
        // quit discards messages still queued, so a pending start message is dropped rather than
        // run after destruction.
        backgroundThread.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start, including a sticky restart with a null intent, re-enters the foreground on
        // O and newer and then queues message 2, even after a bug-report action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannelAndStartForeground();
        }
        if (debugLogging) {
            Log.v("AtvRemote.ClntLstnrSrvc", "onStartCommand " + intent + " " + flags);
        }
        boolean bugReportHandled = false;
        if (intent != null) {
            // The bug_report extra selects cancel or send. Any other value, or no extra at all,
            // counts as an ordinary start.
            String bugReportAction = intent.getStringExtra("com.google.android.tv.remote.bug_report");
            if (TextUtils.equals("cancel", bugReportAction)) {
                if (debugLogging) {
                    Log.v("AtvRemote.ClntLstnrSrvc", "Cancelling bug report");
                }
                cancelBugReport();
                bugReportHandled = true;
            } else if (TextUtils.equals("send", bugReportAction)) {
                // send needs a BugReport created by status 2 in onBugReportStatus.
                // bugReportInProgress is not checked here, so the intent can fire before status 3
                // arrives.
                if (bugReport != null) {
                    if (debugLogging) {
                        Log.i("AtvRemote.ClntLstnrSrvc", "Firing intent to send Bug Report");
                    }
                    fireBugReportIntent(bugReport.name, bugReport.hasScreenshot);
                } else if (debugLogging) {
                    Log.v("AtvRemote.ClntLstnrSrvc", "Can't send bug report as there is no data");
                }
                bugReportHandled = true;
            }
        }

        // Only an ordinary start moves NO_CONNECTION or DISCONNECTED to CONNECTING; a bug-report
        // start leaves the state as it is.
        if (!bugReportHandled) {
            if (connectionState == ConnectionState.NO_CONNECTION || connectionState == ConnectionState.DISCONNECTED) {
                connectionState = ConnectionState.CONNECTING;
            }
        }
        backgroundHandler.sendEmptyMessage(2);
        // START_STICKY has the system recreate the service after it is killed and call this with a
        // null intent, which the null check above handles.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Keep the connection only while the background mode is enabled
        if (!LocationHelper.enabled) {
            disconnectClient();
        }

        if (debugLogging) {
            Log.d("AtvRemote.ClntLstnrSrvc", "onUnbind Service reports status: " + connectionState);
        }
        return true;
    }

    /**
     * Only stops updateForeground from reposting; the foreground notification itself is not
     * removed here.
     */
    public void clearForegroundFlag() {
        foregroundStarted = false;
    }

    /**
     * Creates the universal_tv_remote channel at minimum importance and puts the service in the
     * foreground with a notification that opens OldMainRemoteActivity on top of its parent stack.
     * Creating a channel with an existing ID keeps the single existing channel.
     */
    public void createChannelAndStartForeground() {
        try {
            // NotificationChannel exists only on O and newer; the callers check the same version
            // before calling.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return;
            }

            CharSequence CHANNEL_ID = getString(R.string.app_name);
            NotificationChannel notificationChannel =
                    new NotificationChannel("universal_tv_remote", CHANNEL_ID, NotificationManager.IMPORTANCE_MIN);

            String CHANNEL_DESCRIPTION = "Universal TV Remote";
            notificationChannel.setDescription(CHANNEL_DESCRIPTION);

            Intent notificationIntent = new Intent(this, OldMainRemoteActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(notificationIntent);

            // The pending intent is immutable because its target intent is fixed.
            PendingIntent pendingIntent =
                    stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), "universal_tv_remote")
                    .setContentTitle("Universal TV Remote")
                    .setSmallIcon(R.drawable.appicon)
                    .setContentIntent(pendingIntent)
                    .build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                startForeground(346, notification);
            } else {
                startForeground(346, notification);
            }

        } catch (NullPointerException nul) {
            String CHANNEL_ID = "universal_tv_remote";
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setContentTitle("Universal TV Remote")
                    .setSmallIcon(R.drawable.appicon)
                    .build();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                startForeground(649, notification);
            } else {
                startForeground(649, notification);
            }

        } catch (Exception e) {
            String CHANNEL_ID = "universal_tv_remote";
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setContentTitle("Universal TV Remote")
                    .setSmallIcon(R.drawable.appicon)
                    .build();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                startForeground(872, notification);
            } else {
                startForeground(872, notification);
            }
        }
    }

    @Override
    public boolean performEditorAction(int type) {
        if (remoteClient != null && remoteClient.isConnected()) {
            if (debugLogging) {
                Log.i("AtvRemote.ClntLstnrSrvc", "performEditorAction " + type);
            }
            remoteClient.performEditorAction(type);
            return true;
        } else {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send perform editor action");
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Each bind returns the same LocalBinder, created together with the service.
        return binder;
    }

    /** Send the interactive state to the remote device. */
    public void setInteractive(boolean interactive) {
        // The flag is forwarded only while connected; otherwise it is dropped, not stored for
        // later.
        if (remoteClient == null || !remoteClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send interactive " + interactive);
            return;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", "interactive " + interactive);
        }
        remoteClient.setInteractive(interactive);
    }

    /** Registered listener which will be notified of client events. */
    public RemoteListener listener = null;

    /** Access to main thread. */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shared state, written from the background thread in startClient2, from onStartCommand and
     * from clientListener, and read by getStatusText and startClient2.
     */
    public ConnectionState connectionState = ConnectionState.NO_CONNECTION;

    /**
     * Latest value from onCapabilities; disconnectClient and onDisconnected clear it together with
     * the client.
     */
    public ClientCapabilities capabilities;

    /** Information about tv if already connected to hub. */
    public HubItem connectedDevice;

    /** The client that talks with the TV. */
    public RemoteClient remoteClient;

    /** Set the listener. */
    public void setListener(final RemoteListener remoteListener) {
        // Replaces any previous listener. Passing null makes clientListener drop UI events and
        // sends onPairingRequired down its headless path.
        listener = remoteListener;
    }

    public void notifyBugReportFailed() {
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", "Notify Bug Report Failed");
        }
        // Posts under NOTIFICATION_ID_BUG_REPORT, the same ID that notifyCapturingBugReport uses,
        // so the failure notice replaces the capturing one.
        notificationManager.notify(NotificationHelper.NOTIFICATION_ID_BUG_REPORT,
                NotificationHelper.createBugReportFailedNotification(this));
    }

    @Override
    public boolean requestCursorUpdates(int cursorUpdateMode) {
        if (remoteClient == null || !remoteClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send requestCursorUpdates");
            return false;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", String.format("requestCursorUpdates %d", cursorUpdateMode));
        }
        // The mode bits are forwarded as one int, and the log shows their combined decimal value.
        remoteClient.requestCursorUpdates(cursorUpdateMode);
        return true;
    }

    public void notifyCapturingBugReport() {
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", "Notify Capturing Bug Report");
        }
        // Posted for status 0. Status 1 replaces it with the failure notice, while status 3 leaves
        // it in place.
        notificationManager.notify(NotificationHelper.NOTIFICATION_ID_BUG_REPORT,
                NotificationHelper.createBugReportNotification(this));
    }

    @Override
    public boolean setComposingRegion(int startColumn, int endColumn) {
        if (remoteClient == null || !remoteClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send setComposingRegion");
            return false;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", String.format("setComposingRegion %d %d", startColumn, endColumn));
        }
        // The range goes to the client unchecked; a start after the end is not reordered here.
        remoteClient.setComposingRegion(startColumn, endColumn);
        return true;
    }

    @Override
    public boolean setComposingText(final CharSequence text, final int newCursorPosition) {
        if (remoteClient == null || !remoteClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send set composing text");
            return false;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", "setComposingText " + text + " " + newCursorPosition);
        }
        remoteClient.setComposingText(text, newCursorPosition);
        return true;
    }

    @Override
    public boolean setSelection(int start, int end) {
        if (remoteClient == null || !remoteClient.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send setSelection");
            return false;
        }
        if (debugLogging) {
            Log.i("AtvRemote.ClntLstnrSrvc", String.format("setSelection %d %d", start, end));
        }
        // The same unchecked pass-through as setComposingRegion.
        remoteClient.setSelection(start, end);
        return true;
    }

    /**
     * Called from message 1, which onCreate sends. The outcome arrives in onConnected,
     * onConnectionSuspended or onConnectionFailed.
     */
    public void connectClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(Wearable.API);
        apiClient = builder.build();

        Wearable.MessageApi.addListener(apiClient, this);
        // connect returns at once; sendToConnectedNodes drops messages until isConnected turns
        // true.
        apiClient.connect();
    }

    public void postToMainThread(Runnable r) {
        // r runs later on the main looper. The count and the two log lines are written on every
        // call, whatever debugLogging says.
        mainHandler.post(r);
        Log.d("threadIssue", "UIThread");
        uiPostCount++;
        Log.d("threadIssue", "counter" + uiPostCount);
    }

    int uiPostCount = 0;

    @Override
    public void onConnectionSuspended(int cause) {
        if (debugLogging) {
            Log.d("AtvRemote.ClntLstnrSrvc", "Google API Client connection suspended: " + cause);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (debugLogging) {
            Log.d("AtvRemote.ClntLstnrSrvc", "Google API Client failed to connect with error: " + connectionResult.getErrorCode());
        }
    }

    public void setPairingSecret(String pairingSecret) {
        // Like cancelPairing, this needs only a client, not a connection; the secret is passed on
        // unchanged.
        if (remoteClient != null) {
            remoteClient.setPairingSecret(pairingSecret);
        } else {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot set pairing secret");
        }
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /** Client listener. */
    private RemoteClient.RemoteClientListener clientListener = new RemoteClient.RemoteClientListener() {

        /** {@inheritDoc} */
        @Override
        public void onAsset(final RemoteClient client, final String path, final Map<String, String> attributes, final byte[] data) {

            if (debugLogging) {
                Log.w("AtvRemote.ClntLstnrSrvc", "onAsset " + path + " " + data.length);
            }
            // Assets are kept only while a BugReport exists, that is after status 2. An asset at
            // any other path is ignored, and a second asset at the same path replaces the first.
            if (bugReport == null) {
                Log.e("AtvRemote.ClntLstnrSrvc", "Received asset without bug report status start");
                return;
            }
            if (TextUtils.equals(path, "bugreport/screenshot")) {
                bugReport.screenshot = data;
                bugReport.hasScreenshot = true;
            } else if (TextUtils.equals(path, "bugreport/data")) {
                bugReport.data = data;
            }
        }

        @Override
        public void onBugReportStatus(final RemoteClient client, final int status) {
            if (debugLogging) {
                Log.v("AtvRemote.ClntLstnrSrvc", "onBugReportStatus " + status);
            }

            // Status 0 marks a report in progress and shows the capturing notification. Status 2
            // starts a fresh BugReport, status 1 ends with the failure notification, and status 3
            // ends without touching the collected data. Any other value only reaches the listener.
            switch (status) {
                case 3:
                    bugReportInProgress = false;
                    if (debugLogging) {
                        Log.v("AtvRemote.ClntLstnrSrvc", "Bug report completed, saving files");
                    }
                    break;
                case 1:
                    bugReportInProgress = false;
                    notifyBugReportFailed();
                    break;
                case 2:
                    bugReportInProgress = true;
                    // A new status 2 discards any earlier report that was not sent.
                    bugReport = new BugReport();
                    // The name is bugreport- followed by the local time in yyyy-MM-dd-HH-mm-ss
                    // form, formatted with the default locale and without an extension;
                    // fireBugReportIntent adds .zip and .png.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                    bugReport.name = String.format("bugreport-%s", df.format(new Date()));
                    break;

                case 0:
                    bugReportInProgress = true;
                    notifyCapturingBugReport();
                    break;
            }

            // Every status, handled or not, is passed on to the listener afterwards.
            if (listener != null) {
                postToMainThread(new Runnable() {
                    public void run() {
                        listener.onBugReportStatus(client, status);
                    }
                });
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onReceivedBundle(final RemoteClient client, final int type, final Bundle bundle) {
            if (debugLogging) {
                Log.v("AtvRemote.ClntLstnrSrvc", "mLocalRemoteListener:: onReceivedBundle " + type + ", bundle " + bundle);
            }

            // The bundle is handed to the listener as it is, on the main thread, after this method
            // has returned.
            if (listener != null) {
                postToMainThread(new Runnable() {
                    public void run() {
                        listener.onReceivedBundle(client, type, bundle);
                    }
                });
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onCapabilities(final RemoteClient client, final ClientCapabilities caps) {
            if (debugLogging) {
                Log.v("AtvRemote.ClntLstnrSrvc", "mLocalRemoteListener:: onCapabilities");
            }

            // Stored before the listener is told, so sendAppSwitchAvailability sees the new value
            // straight away.
            capabilities = caps;

            if (listener != null) {
                postToMainThread(new Runnable() {
                    public void run() {
                        listener.onCapabilities(client, caps);
                    }
                });
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onCompletions(final RemoteClient client, final CompletionInfo[] completions) {
            // Completions are relayed to the listener without being stored.
            if (listener != null) {
                postToMainThread(new Runnable() {
                    public void run() {
                        listener.onCompletions(client, completions);
                    }
                });
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onConfigurationRejected(final RemoteClient client, final int code) {
            if (debugLogging) {
                Log.v("AtvRemote.ClntLstnrSrvc", "Configuration rejected for " + client);
            }

            // Only the state is reset; remoteClient is kept, so the next startClient2 finds it and
            // decides from isConnected and isConfigured.
            connectionState = ConnectionState.NO_CONNECTION;

            if (listener != null) {
                postToMainThread(new Runnable() {
                    public void run() {
                        listener.onConfigurationRejected(client, code);
                    }
                });
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onConfigurationAccepted(final RemoteClient client) {
            if (debugLogging) {
                Log.v("AtvRemote.ClntLstnrSrvc", "Configuration accepted for " + client);
            }

            // connectionState is not changed here. CONNECTED comes from onConnected or from
            // startClient2's already-connected path.
            if (listener != null) {
                postToMainThread(new Runnable() {
                    public void run() {
                        listener.onConfigurationAccepted(client);
                    }
                });
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onConnectFailed(final RemoteClient client) {
            if (debugLogging) {
                Log.v("AtvRemote.ClntLstnrSrvc", "Failed to connect to " + client);
            }

            // The capability is withdrawn and the state reset before the listener is told. Then
            // the whole service stops, so onDestroy follows and disconnects the client.
            setTvReachable(false);
            connectionState = ConnectionState.NO_CONNECTION;

            if (listener != null) {
                postToMainThread(new Runnable() {
                    public void run() {
                        listener.onConnectFailed(client);
                    }
                });
            }

            stopSelf();
        }

        /** {@inheritDoc} */
        @Override
        public void onConnected(final RemoteClient client) {
            if (debugLogging) {
                Log.v("AtvRemote.ClntLstnrSrvc", "Connected to " + client);
            }

            // The state is set before updateForeground so the notification text reads connected.
            connectionState = ConnectionState.CONNECTED;

            updateForeground();

            setTvReachable(true);

            if (listener != null) {
                postToMainThread(new Runnable() {
                    public void run() {
                        listener.onConnected(client);
                    }
                });
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onConnecting(final RemoteClient client) {
            if (debugLogging) {
                Log.v("AtvRemote.ClntLstnrSrvc", "onConnecting to " + client);
            }

            // Set before updateForeground so the notification shows the connecting text.
            connectionState = ConnectionState.CONNECTING;

            updateForeground();

            if (listener != null) {
                postToMainThread(new Runnable() {
                    public void run() {
                        listener.onConnecting(client);
                    }
                });
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onDeveloperStatus(final RemoteClient client, final boolean enabled) {
            if (debugLogging) {
                Log.w("AtvRemote.ClntLstnrSrvc", "onDeveloperStatus " + enabled);
            }

            if (listener != null) {
                postToMainThread(new Runnable() {
                    public void run() {
                        listener.onDeveloperStatus(client, enabled);
                    }
                });
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onDisconnected(final RemoteClient client) {
            if (debugLogging) {
                Log.v("AtvRemote.ClntLstnrSrvc", "Disconnected from " + client);
            }

            // The client is dropped without disconnect being called on it, and the next
            // startClient2 creates a new one.
            connectionState = ConnectionState.DISCONNECTED;
            remoteClient = null;
            connectedDevice = null;
            capabilities = null;

            updateForeground();

            setTvReachable(false);

            if (listener != null) {
                postToMainThread(new Runnable() {
                    public void run() {
                        listener.onDisconnected(client);
                    }
                });
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onError(final RemoteClient client, final Exception e) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Exception for " + client, e);

            if (listener != null) {
                postToMainThread(new Runnable() {
                    public void run() {
                        listener.onError(client, e);
                    }
                });

                // The unconfigured-device fallback runs only when a listener is registered.
                // Without one, the exception is only logged and the state stays as it was.
                if (e instanceof RemoteClient.UnconfiguredDeviceException) {
                    Log.e("AtvRemote.ClntLstnrSrvc", "We tried to use an unconfigured device, fall back to NO_CONNECTION state");
                    onConnectFailed(client);
                }

                // A timeout is only logged; nothing else changes.
                if (e instanceof RemoteClient.InputTimeoutException) {
                    Log.e("AtvRemote.ClntLstnrSrvc", "Waiting on input timed out");
                }
            }
        }

        @Override
        public void onHideIme(final RemoteClient client) {
            if (debugLogging) {
                Log.v("AtvRemote.ClntLstnrSrvc", "Hide IME");
            }

            if (listener != null) {
                postToMainThread(new Runnable() {
                    public void run() {
                        listener.onHideIme(client);
                    }
                });
            }
        }

        /**
         * Called when the client needs pairing.
         *
         * @param client {@link RemoteClient} object to indicate the target client
         */
        @Override
        public void onPairingRequired(final RemoteClient client) {
            if (listener != null) {
                // Only start pairing when the app is active
                if (debugLogging) {
                    Log.v("AtvRemote.ClntLstnrSrvc", "Pairing required for " + client);
                }
                postToMainThread(new Runnable() {
                    public void run() {
                        listener.onPairingRequired(client);
                    }
                });
            } else {
                if (debugLogging) {
                    Log.v("AtvRemote.ClntLstnrSrvc", "Ignoring pairing request while headless for " + client);
                }
                // With no listener, LocationHelper is asked to show a pairing request and the
                // pending pairing is cancelled at once.
                LocationHelper.showPairingRequest(getApplicationContext(), null);
                cancelPairing();
            }
        }

        @Override
        public void onShowIme(final RemoteClient client, final EditorInfo editorInfo, final boolean restarting,
                              final ExtractedText extractedText) {
            if (debugLogging) {
                Log.v("AtvRemote.ClntLstnrSrvc", "Show IME " + editorInfo);
            }

            // This and the three callbacks below only relay to the listener on the main thread;
            // none of them changes service state.
            if (listener != null) {
                postToMainThread(new Runnable() {
                    public void run() {
                        listener.onShowIme(client, editorInfo, restarting, extractedText);
                    }
                });
            }
        }

        @Override
        public void onImeReady(final RemoteClient client) {

            if (listener != null) {
                postToMainThread(new Runnable() {
                    public void run() {
                        listener.onImeReady(client);
                    }
                });
            }
        }

        @Override
        public void onImeUpdated(final RemoteClient client) {

            if (listener != null) {
                postToMainThread(new Runnable() {
                    public void run() {
                        listener.onImeUpdated(client);
                    }
                });
            }
        }

        @Override
        public void onCursorUpdated(final RemoteClient client, final int position) {

            if (listener != null) {
                postToMainThread(new Runnable() {
                    public void run() {
                        listener.onCursorUpdated(client, position);
                    }
                });
            }
        }
    };

    /** Toggle debug logging. **/
    public static boolean debugLogging = true;
}
