/*
 * Drives a TV remote screen through a locally bound OldClientListenerService. Selecting a hub
 * starts the service in the foreground and binds to it, and the service reports back through
 * clientListener, whose callbacks update isConnected, the selected device and the displayed
 * fragment. Connection changes go through updateConnectionUi, which calls handleConnectionState
 * only when getConnectionState differs from lastConnectionState, and handleConnectionState updates
 * the drawer, the screen and the title. Key presses come from the hardware volume keys and from
 * local broadcasts registered in onCreate, and each becomes one or two moveCursor calls on the
 * service. onResume and onPause register receivers, start, bind, unbind and stop in a fixed order,
 * and messageHandler toggles the service's interactive mode around those steps.
 */
package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import android.Manifest;
import android.app.Activity;
import android.app.ForegroundServiceStartNotAllowedException;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ads.BannerAdManager;
import app.ads.InterstitialAdManager;
import com.efs.universal.tv.remote.alltvremote.control.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;
import device.TvDevice;
import app.hub.HubListFragment;
import hub.HubSettingsFragment;
import hub.HubItem;
import ui.AboutFragment;
import ui.ActivityLauncher;
import app.remote.control.ImeInfoProvider;
import ui.LicensesFragment;
import ui.PairingFragment;
import ui.ServiceErrorHandler;
import app.ir.AppPrefs;
import app.ir.EventLogger;
import app.ir.PrefsHelper;

import java.util.Map;

/**
 * Activity providing functionality for operating the Remote application.
 */
public class OldMainRemoteActivity extends AppCompatActivity implements HubListFragment.SelectListener, HubSettingsFragment.SettingsListener, OldNavigationDrawerFragment.NavigationDrawerCallbacks, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, RemoteInputFragment.RemoteInputCallback, ImeInfoProvider {
    private static final String TAG = "AtvRemote.CrRmtActivity";
    /**
     * Delay in milliseconds before the service leaves interactive mode.
     */
    private static final int UPDATE_FREQUENCY_MS = 1000;
    /**
     * Kept as constants so that onOptionsItemSelected and onPrepareOptionsMenu compare against the
     * same menu ids.
     */
    private static final int MENU_ITEM_REFRESH = R.id.menu_action_refresh;
    private static final int MENU_ITEM_KEYBOARD = R.id.menu_action_keyboard;
    /**
     * Message codes handled by {@link #messageHandler}.
     */
    private static final int CHECK_CONNECTION = 1;
    /**
     * RESET_INTERACTIVE is posted with a delay and CHECK_CONNECTION immediately. Every sender
     * first removes all queued messages, so only the latest request is still pending.
     */
    private static final int RESET_INTERACTIVE = 2;
    /**
     * Current title of the navigation bar
     */
    private CharSequence titleText;
    /**
     * Toolbar
     */
    Toolbar toolbar;
    /**
     * Drawer layout control class
     */
    DrawerLayout drawerLayout;
    /**
     * Assigned in onCreate only after the terms check passes, so code that runs before that point
     * sees null.
     */
    AppPrefs prefs;
    /**
     * The fragment last passed to switchFragment2 while resumed. It is set to null when a switch
     * is attempted while paused, and most screen logic branches on its type.
     */
    public Fragment currentFragment;
    /**
     * Editor state from the latest onShowIme. RemoteInputFragment reads it back through the
     * ImeInfoProvider getters, and resetInputState nulls it.
     */
    public EditorInfo editorInfo;
    public ExtractedText extractedText;
    /**
     * Set by onConfigurationChanged before the remote fragment is rebuilt, so the next onShowIme
     * keeps the stored editor state. onShowIme clears it after that single use.
     */
    public boolean keepEditorInfo;
    /**
     * Looked up by id in onCreate and may be null. That is why setUp in onCreate and selectItem in
     * resetInputState are wrapped in NullPointerException catches.
     */
    public OldNavigationDrawerFragment navigationDrawer;
    /**
     * The drawer layout, used as the parent view for the microphone-permission snackbar.
     */
    private View snackbarAnchor;
    /**
     * switchFragment2 removes pendingRunnable from this handler before showing the remote or hub
     * list fragment. The removal is skipped while the handler is null.
     */
    private Handler delayHandler;
    private Runnable pendingRunnable;
    /**
     * AboutFragment Info page.
     */
    private AboutFragment aboutFragment = null;
    /**
     * Whether the activity has been resumed.
     */
    public boolean resumed = false;
    /**
     * Whether a keyboard input is currently active.
     */
    public boolean inputActive = false;
    /**
     * Whether the service was bound to.
     */
    public boolean serviceBound = false;
    /**
     * Whether bindService was called and not yet matched by unbindService.
     */
    private boolean bindRequested = false;
    /**
     * @see com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.OldClientListenerService.RemoteListener
     */
    public final OldClientListenerService.RemoteListener clientListener = new OldClientListenerService.RemoteListener() {
        /**
         * Whether the sound level has already been logged for the current voice input.
         */
        private boolean soundLevelLogged = false;

        /**
         * Logs the build information reported by the device.
         */
        private void logDeviceBuildInfo(TvDevice device) {
            // Returns early on a null device or null build info and logs a warning instead, so
            // onConfigureSuccess can call this without checks.
            if (device == null) {
                Log.w(TAG, "trying to log but device is null");
                return;
            }
            BuildInfo buildInfo = device.getBuildInfo();
            if (buildInfo == null) {
                Log.w(TAG, "trying to log but build info is null");
                return;
            }
            // Each build field is logged as a separate action. The SDK level is an int and is
            // turned into a string first.
            logBuildInfo(OldMainRemoteActivity.this, R.string.action_atv_build_id, buildInfo.id);
            logBuildInfo(OldMainRemoteActivity.this, R.string.action_atv_build_manufacturer, buildInfo.manufacturer);
            logBuildInfo(OldMainRemoteActivity.this, R.string.action_atv_build_model, buildInfo.model);
            logBuildInfo(OldMainRemoteActivity.this, R.string.action_atv_build_sdk, Integer.toString(buildInfo.sdk));
        }

        @Override
        public void onCapabilities(TvDevice device, ClientCapabilities capabilities) {
            if (capabilities.supportsInteractive()) {
                OldClientListenerService service = clientService;
            }
        }

        // Sends a stop started by the service down the same path as a lost binding: clientService
        // is cleared, the state becomes 7 and the UI is refreshed. Passing null is harmless
        // because onServiceDisconnected never reads its argument.
        @Override
        public void onServiceStopped() {
            serviceConnection.onServiceDisconnected(null);
        }

        @Override
        public void onStatusChanged(TvDevice device, int status) {
            // Only statuses 1 and 3 clear the drawer's bug-report flag. Every other status returns
            // without touching the drawer.
            if (status != 1 && status != 3) {
                return;
            }
            navigationDrawer.clearBugReportFlag();
        }

        @Override
        public void onCompletionInfo(TvDevice device, CompletionInfo[] completions) {
            // Completions, IME hide, voice start and stop, and sound levels reach the fragment
            // only when remoteInputFragment has a live view and is the displayed fragment.
            // Otherwise the event is only logged.
            if (isFragmentActive(remoteInputFragment) && currentFragment == remoteInputFragment) {
                remoteInputFragment.showCompletions(completions);
            }
            logServiceEvent(OldMainRemoteActivity.this, R.string.category_service, R.string.action_completion_info,
                    device);
        }

        @Override
        public void onCustomMessage(TvDevice device, String data, Map headers, byte[] extras) {
        }

        @Override
        public void onBundleEvent(TvDevice device, int event, Bundle extras) {
        }

        @Override
        public void onError(TvDevice device, Exception exception) {
        }

        @Override
        public void onConfigureFailure(TvDevice device, int reason) {
            // Clears the link flag and the selected device before recomputing state. After that,
            // the connectivity receiver and onResume's tryStartService do not reconnect until a
            // device is selected again.
            isConnected = false;
            logServiceEvent(OldMainRemoteActivity.this, R.string.category_service, R.string.action_configure_failure,
                    device);
            clearSelectedDevice();
            // Goes through the static updateConnectionState, so handleConnectionState runs even
            // when the state number has not changed since the last UI update.
            updateConnectionState(OldMainRemoteActivity.this, getConnectionState());
        }

        @Override
        public void onConfigureSuccess(TvDevice device) {
            isConnected = true;
            // Queued only while resumed. scheduleConnectCheck removes every pending message, so
            // calling it while paused would drop the RESET_INTERACTIVE that onPause posted.
            if (resumed) scheduleConnectCheck();
            logServiceEvent(OldMainRemoteActivity.this, R.string.category_service, R.string.action_configure_success,
                    device);
            logDeviceBuildInfo(device);
        }

        @Override
        public void onConnectFailed(TvDevice device) {
            Log.e(TAG, "Client failed to connect... " + device);
            // The selection is dropped so nothing reconnects on its own. updateConnectionUi then
            // acts only if the computed state number differs from lastConnectionState.
            clearSelectedDevice();
            updateConnectionUi();
            logServiceEvent(OldMainRemoteActivity.this, R.string.category_service, R.string.action_connect_failed,
                    device);
        }

        @Override
        public void onConnected(TvDevice device) {
            updateConnectionUi();
            logServiceEvent(OldMainRemoteActivity.this, R.string.category_service, R.string.action_connected,
                    device);
        }

        @Override
        public void onConnecting(TvDevice device) {
            // With isConnected false, CHECK_CONNECTION messages and hardware volume keys stop
            // reaching the service until onConfigureSuccess sets it again.
            isConnected = false;
            updateConnectionUi();
            logServiceEvent(OldMainRemoteActivity.this, R.string.category_service, R.string.action_connecting,
                    device);
        }

        @Override
        public void onDisconnected(TvDevice device) {
            isConnected = false;
            // Reconnects automatically when a device is still selected and the activity is in
            // front. The restart goes through runOnUiThread because it binds the service and
            // updates views; runOnUiThread runs it at once when already on the UI thread.
            if (LocationHelper.getSelectedDevice(OldMainRemoteActivity.this) != null
                    && resumed) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tryStartService();
                    }
                });
            }

            // Skipped while paused. onResume resets lastConnectionState to 0, so the first update
            // after resuming is applied whatever the state is.
            if (resumed) {
                updateConnectionUi();
            }
            logServiceEvent(OldMainRemoteActivity.this, R.string.category_service, R.string.action_disconnected,
                    device);

        }

        @Override
        public void onInputActiveChanged(TvDevice device, boolean active) {
            // Records whether the TV reports an active input, and shows or hides the drawer's
            // remote action to match.
            inputActive = active;
            navigationDrawer.setRemoteActionVisible(active);
        }

        @Override
        public void onHideIme(TvDevice device) {
            if (isFragmentActive(remoteInputFragment) && currentFragment == remoteInputFragment) {
                remoteInputFragment.hideIme();
            }
            logServiceEvent(OldMainRemoteActivity.this, R.string.category_service, R.string.action_hide_ime,
                    device);
        }

        @Override
        public void onPairingRequired(TvDevice device) {
            // In front, the settings fragment opens so a secret can be entered. In the background,
            // the selection is cleared, and a bound service gets its password flag reset and its
            // pairing cancelled.
            if (resumed) {
                showSettingsFragmentForConfig();
            } else {
                clearSelectedDevice();
                if (clientService != null) {
                    prefs.setPasswordConnected(false);
                    clientService.cancelPairing();
                }
            }
            logServiceEvent(OldMainRemoteActivity.this, R.string.category_service, R.string.action_pairing_required,
                    device);
        }

        @Override
        public void onShowIme(TvDevice device, EditorInfo info, boolean restarting,
                              ExtractedText extractedText) {
            // The flag is cleared on every call, so it protects only the first onShowIme after a
            // configuration change. For example, a rotation sets it true, the next onShowIme keeps
            // the old editorInfo, and the one after that replaces it.
            if (!keepEditorInfo) {
                OldMainRemoteActivity.this.extractedText = extractedText;
                editorInfo = info;
            }
            keepEditorInfo = false;
            // The IME is shown only when the activity is also resumed, unlike the other
            // fragment-forwarding callbacks.
            if (isFragmentActive(remoteInputFragment) && currentFragment == remoteInputFragment && resumed) {
                remoteInputFragment.showIme();
            }
            logServiceEvent(OldMainRemoteActivity.this, R.string.category_service, R.string.action_show_ime,
                    device);
        }

        @Override
        public void onStartVoice(TvDevice device) {
            // Reset at voice start and again at voice stop, so each voice session logs at most one
            // sound-level event however many level updates arrive.
            soundLevelLogged = false;
            if (isFragmentActive(remoteInputFragment) && currentFragment == remoteInputFragment) {
                remoteInputFragment.startSpeechOrb();
            }
            logServiceEvent(OldMainRemoteActivity.this, R.string.category_service, R.string.action_start_voice,
                    device);
        }

        @Override
        public void onStopVoice(TvDevice device) {
            soundLevelLogged = false;
            if (isFragmentActive(remoteInputFragment) && currentFragment == remoteInputFragment) {
                remoteInputFragment.stopSpeechOrb();
            }
            logServiceEvent(OldMainRemoteActivity.this, R.string.category_service, R.string.action_stop_voice,
                    device);
        }

        @Override
        public void onVoiceSoundLevel(TvDevice device, int level) {
            if (isFragmentActive(remoteInputFragment) && currentFragment == remoteInputFragment) {
                remoteInputFragment.setSpeechLevel(level);
            }

            // The first level update of a session logs the event. Later updates only move the
            // speech orb.
            if (!soundLevelLogged) {
                soundLevelLogged = true;
                logServiceEvent(OldMainRemoteActivity.this, R.string.category_service, R.string.action_voice_sound_level,
                        device);
            }
        }
    };
    /**
     * Service keeping the connection to the selected device.
     */
    public OldClientListenerService clientService = null;
    /**
     * True only from onConfigureSuccess until the next connecting, disconnect or configure-failure
     * callback, or until handleConnectionState handles state 3, 4 or 7. It gates interactive-mode
     * messages and hardware volume forwarding.
     */
    public boolean isConnected = false;
    /**
     * Registered in onResume and unregistered in onPause. A broadcast counts as a state change
     * only when the network is back (EXTRA_NO_CONNECTIVITY is false) or Bluetooth has reached
     * STATE_ON.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean stateChange = false;
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                stateChange = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                        false);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra reads as -1, which never equals STATE_ON, so that broadcast is
                // ignored.
                stateChange = BluetoothAdapter.STATE_ON == intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            }
            // Not acted on when already in state 1. For example, Bluetooth turning on in state 3
            // with a device selected starts and binds the service again. With no device selected,
            // tryStartService returns false and the current state is pushed straight to
            // handleConnectionState.
            if (stateChange && getConnectionState() != 1) {
                if (!tryStartService()) {
                    updateConnectionState(OldMainRemoteActivity.this, getConnectionState());
                }
            }
        }
    };
    /**
     * {@link PairingFragment} used to display the connection status.
     */
    private PairingFragment pairingFragment = null;
    /**
     * {@link HubListFragment} used to display the list of devices.
     */
    private HubListFragment deviceListFragment = null;
    /**
     * Number of refreshes since the device list was last shown.
     */
    private int counter = 0;
    /**
     * Whether the activity is running
     */
    Boolean isRunning = true;
    /**
     * Handler switching the service's interactive mode on or off.
     */
    private final Handler messageHandler = new Handler() {
        // Created with the no-argument Handler constructor, so it uses the looper of the thread
        // that builds the activity. Each message changes interactive mode only while a service is
        // bound and isConnected holds; a late message after a disconnect does nothing.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_CONNECTION:
                    if (clientService != null && isConnected) {
                        clientService.setInteractive(true);
                    }
                    return;
                case RESET_INTERACTIVE:
                    if (clientService != null && isConnected) {
                        clientService.setInteractive(false);
                    }
                    return;
            }
        }
    };
    /**
     * The previously set connection state, used to update fragments only when the state
     * has changed.
     */
    private int lastConnectionState = 0;
    /**
     * Remote input mode 0, 1 or 2, taken from drawer items 0 to 2. It is saved through
     * LocationHelper and restored in onCreate, and it decides both applyRemoteMode and which
     * drawer item is reselected once connected.
     */
    private int remoteMode = 0;
    /**
     * {@link LicensesFragment} used to display licenses
     */
    private LicensesFragment licensesFragment = null;
    /**
     * {@link HubSettingsFragment} used for pairing with the selected device.
     */
    private HubSettingsFragment settingsFragment = null;
    /**
     * {@link RemoteInputFragment} used to control the connected device.
     */
    public RemoteInputFragment remoteInputFragment = null;
    /**
     * Connection to the {@link #clientService} object.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The cast to LocalBinder only works when the service runs in this process; otherwise
            // it throws ClassCastException.
            clientService = ((OldClientListenerService.LocalBinder) service).getService();
            clientService.setListener(clientListener);
            serviceBound = true;
            // Setting 6 before updateConnectionUi makes getConnectionState read the live state
            // from the service. startClient2() is requested only after the listener is attached.
            connectionState = 6;
            // A remote fragment built before binding finished gets the session here, so its input
            // goes to this service.
            if (remoteInputFragment != null) {
                remoteInputFragment.setSession(clientService);
            }
            updateConnectionUi();
            refreshConnection();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Cleared before the UI update, so when state 7 reaches handleConnectionState,
            // resetInputState finds no service and skips disconnectClient.
            clientService = null;
            serviceBound = false;
            connectionState = 7;
            if (remoteInputFragment != null) {
                remoteInputFragment.setSession(null);
            }
            updateConnectionUi();
        }
    };
    /**
     * Set by startClientService. onPause stops the service only when this is non-null and
     * LocationHelper.keepServiceRunning is false.
     */
    private Intent serviceIntent = null;
    /**
     * Cached state. 5 means starting without a bound service, 6 means read the live state from the
     * service, and 7 means unbound. getConnectionState returns the cached value unless it is 6.
     */
    public int connectionState = 7;
    /**
     * Read by the drawer setup in onCreate and again by the delayed launch behind drawer item 4.
     */
    public boolean adDisabled = false;
    /**
     * Registered in onCreate before the terms check and unregistered in onDestroy, so the killAct
     * broadcast can finish this activity even when onCreate returned early.
     */
    final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * onConfigurationChanged rebuilds only these three fragment types, and switchFragment2 uses
     * this check to choose the orientation argument.
     */
    private boolean isNavigableFragment() {
        return currentFragment instanceof AboutFragment ||
                currentFragment instanceof PairingFragment ||
                currentFragment instanceof HubListFragment;
    }


    /**
     * Each broadcast sends one half of a key press and never both: a true extra sends a power
     * key-down, and a false or missing extra sends a power key-up.
     */
    private final BroadcastReceiver powerOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Boolean isPowerOff= Boolean.valueOf(intent.getBooleanExtra(getResources().getString(R.string.stop_power_off_intent),false));
            if (isPowerOff)
                sendPowerOff();
            else
                sendPowerOn();
        }
    };
    /**
     * Sends only a TV-input key-down, with no matching key-up.
     */
    private final BroadcastReceiver avTvReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendTvInput();
        }
    };

    /**
     * Sends a mute key-up through releaseMute, which swallows only NullPointerException.
     */
    private final BroadcastReceiver muteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            releaseMute();
        }
    };

    /**
     * Positions 0 to 9 send the matching digit key, 10 sends mute, and 11 and 12 send the raw key
     * codes shown. Any other value sends nothing. A missing extra reads as 0, so it sends digit 0.
     * For example, position 7 sends KEYCODE_7 down and then up through sendKeyCode.
     */
    private final BroadcastReceiver numberReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position= intent.getIntExtra(getResources().getString(R.string.number_value_intent),0);

            switch (position) {
                case 0:
                    sendKeyCode(KeyEvent.KEYCODE_0);
                    break;
                case 1:
                    sendKeyCode(KeyEvent.KEYCODE_1);
                    break;
                case 2:
                    sendKeyCode(KeyEvent.KEYCODE_2);
                    break;
                case 3:
                    sendKeyCode(KeyEvent.KEYCODE_3);
                    break;
                case 4:
                    sendKeyCode(KeyEvent.KEYCODE_4);
                    break;
                case 5:
                    sendKeyCode(KeyEvent.KEYCODE_5);
                    break;
                case 6:
                    sendKeyCode(KeyEvent.KEYCODE_6);
                    break;
                case 7:
                    sendKeyCode(KeyEvent.KEYCODE_7);
                    break;
                case 8:
                    sendKeyCode(KeyEvent.KEYCODE_8);
                    break;
                case 9:
                    sendKeyCode(KeyEvent.KEYCODE_9);
                    break;
                case 10:
                    sendKeyCode(KeyEvent.KEYCODE_MUTE);
                    break;
                case 11:
                    sendKeyCode(166);
                    break;
                case 12:
                    sendKeyCode(167);
                    break;
            }
        }
    };

    /**
     * Starts a volume hold by sending only a key-down. A true extra selects volume down; a false
     * or missing extra selects volume up. volumeStopReceiver sends the matching key-up.
     */
    private final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Boolean isVolumeDown= Boolean.valueOf(intent.getBooleanExtra(getResources().getString(R.string.is_volume_down),false));
            if (isVolumeDown)
                pressVolumeDown();
            else
                pressVolumeUp();
        }
    };

    private final BroadcastReceiver volumeStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Boolean isVolumeDown= Boolean.valueOf(intent.getBooleanExtra(getResources().getString(R.string.is_volume_down),false));
            if (isVolumeDown)
                releaseVolumeDown();
            else
                releaseVolumeUp();
        }
    };

    /**
     * Always releases volume down, whatever the extras hold.
     */
    private final BroadcastReceiver volumeStopNewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            releaseVolumeDown();
        }
    };
    boolean adShown = false;
    boolean wasStopped = false;

    private void showAboutFragment(boolean force) {
        // force re-shows the page even when About is already current; recreateFragment uses this
        // after nulling the cached instance. One instance is created lazily and then reused.
        if (!(currentFragment instanceof AboutFragment) || force) {
            if (aboutFragment == null) {
                aboutFragment = new AboutFragment();
            }
            switchFragment2(aboutFragment);
        }
    }

    /**
     * Display the {@link PairingFragment}, or update its status if it is already shown.
     */
    private void showPairingFragment(boolean force) {
        // Switching queues RESET_INTERACTIVE one second later and cancels any pending
        // CHECK_CONNECTION. If pairing is already shown and force is false, only its status is
        // refreshed.
        if (!(currentFragment instanceof PairingFragment) || force) {
            if (pairingFragment == null) {
                pairingFragment = new PairingFragment();
            }
            scheduleDisconnectCheck();
            switchFragment2(pairingFragment);
        } else {
            updatePairingStatus();
        }
    }

    /**
     * Display the {@link HubListFragment} where users can select a device.
     */
    private void showDeviceListFragment(boolean force) {
        if (!(currentFragment instanceof HubListFragment) || force) {
            if (deviceListFragment == null) {
                deviceListFragment = new HubListFragment();
            }
            // Reset on each switch to the list; onRefreshStarted increments it.
            counter = 0;
            switchFragment2(deviceListFragment);
        }
    }

    /**
     * Display the {@link LicensesFragment}.
     */
    private void showLicensesFragment() {
        if (!(currentFragment instanceof LicensesFragment)) {
            if (licensesFragment == null) {
                licensesFragment = new LicensesFragment();
            }
            switchFragment2(licensesFragment);
        }
    }

    /**
     * Display the {@link RemoteInputFragment} providing mouse, touch and keyboard input.
     *
     * @param mode The input mode
     */
    private void showRemoteFragment(int mode) {
        // The mode is saved first. An existing fragment is told the new mode, which only takes
        // effect when it is shown and the activity is resumed; otherwise a new fragment is made.
        remoteMode = mode;
        LocationHelper.setRemoteMode(this, remoteMode);
        if (remoteInputFragment != null) {
            sendRemoteInputState(remoteMode);
        } else {
            remoteInputFragment = new RemoteInputFragment();
        }
        // Set on every call, possibly to null before binding; onServiceConnected supplies the
        // service later.
        remoteInputFragment.setSession(clientService);
        // Requests interactive mode before the remote controls appear and cancels any pending
        // reset.
        scheduleConnectCheck();
        switchFragment2(remoteInputFragment);
    }

    private void scheduleDisconnectCheck() {
        // Clears all pending messages, then posts the reset after UPDATE_FREQUENCY_MS (1000 ms). A
        // scheduleConnectCheck within that second cancels the reset.
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler.sendEmptyMessageDelayed(RESET_INTERACTIVE, UPDATE_FREQUENCY_MS);
    }

    /**
     * Stop the service instance and leave the activity.
     *
     * @param resetCounter Whether the user action counter should be reset.
     */
    private void exitApp(boolean resetCounter) {
        // Called back by the interstitial manager with the reset flag. super.onBackPressed runs
        // the base activity's handler, not this class's override, so the ad path is not entered
        // again.
        if (resetCounter) {
            prefs.setUserActionCounter(0);
        }
        stopService(new Intent(this, OldClientListenerService.class));
        EventLogger.logEvent(this, "Wifi_Tv_BackPressed");
        super.onBackPressed();
    }

    /**
     * Logs a device-centric event with the given values for <code>category</code> and
     * <code>action</code>.
     */
    public static void logDeviceEvent(Activity activity, int category, int action) {
        // Logs against the HubItem currently selected in LocationHelper, which is null when
        // nothing is selected.
        logEvent(activity, category, action, LocationHelper.getSelectedDevice(activity));
    }

    /**
     * Logs a device-centric event with the given values for <code>category</code> and
     * <code>action</code>.
     */
    public static void logServiceEvent(Activity activity, int category, int action, TvDevice device) {
        // Maps the reported TvDevice to its HubItem and passes null for a null device, so service
        // callbacks can log whatever device they receive.
        logEvent(activity, category, action, device != null ? device.getHubItem() : null);
    }

    /**
     * Logs an event with the given values for <code>category</code>, <code>action</code> and
     * <code>hubItem</code>.
     */
    public static void logEvent(Activity activity, int category, int action,
                                HubItem hubItem) {
    }

    /**
     * Logs build information received from the receiver.
     */
    public static void logBuildInfo(Activity activity, int action, String info) {
    }

    static void updateConnectionState(OldMainRemoteActivity activity, int state) {
        // Calls handleConnectionState directly. Unlike updateConnectionUi, it neither compares
        // with nor updates lastConnectionState.
        activity.handleConnectionState(state);
    }

    /**
     * Recreate the current fragment after a configuration change.
     */
    private void recreateFragment() {
        // Nulling the cached instance makes the show method build a new fragment, and force true
        // makes it switch even though that type is already current. Any other type is only logged.
        if (currentFragment instanceof AboutFragment) {
            aboutFragment = null;
            showAboutFragment(true);
        } else if (currentFragment instanceof PairingFragment) {
            pairingFragment = null;
            showPairingFragment(true);
        } else if (currentFragment instanceof HubListFragment) {
            deviceListFragment = null;
            showDeviceListFragment(true);
        } else {
            Log.e(TAG, "Should not recreate current fragment for landscape.");
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Items 0 to 2 choose the remote mode. Item 3 opens pairing when a device is selected and
        // the device list otherwise. Item 4 launches ActivityLauncher after 250 ms, and item 5
        // opens About.
        switch (position) {
            case 0:
                showRemoteFragment(0);
                break;
            case 1:
                showRemoteFragment(1);
                break;
            case 2:
                showRemoteFragment(2);
                break;
            case 3:
                // Item 3 is also what handleConnectionState and resetInputState select to send the
                // user back to pairing or the device list.
                if (LocationHelper.getSelectedDevice(this) != null) {
                    showPairingFragment(false);
                } else {
                    showDeviceListFragment(false);
                }
                break;
            case 4:
                // adDisabled is checked when the 250 ms delay ends, not when the item is tapped.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!adDisabled) {
                            ActivityLauncher.launch(OldMainRemoteActivity.this);
                        }
                    }
                }, 250);
                break;
            case 5:
                showAboutFragment(false);
                break;
            default:
                break;
        }
    }

    private void setOrientation(int orientation) {
        // The requested orientation is left unchanged.
    }

    @Override
    public void onPairingCompleted(String pairingSecret) {
        // The secret and the password flag are set only when a service is bound, but the pairing
        // screen is shown or refreshed in either case.
        if (clientService != null) {
            clientService.setPairingSecret(pairingSecret);
            prefs.setPasswordConnected(true);
        }
        showPairingFragment(false);
        logEvent(this, R.string.category_pairing, R.string.action_pairing_completed,
                LocationHelper.getSelectedDevice(this));
    }

    @Override
    public void onPairingCancelled() {
        // The selection is cleared before resetInputState, which disconnects the client and
        // selects drawer item 3. With no device selected, that item leads to the device list.
        if (clientService != null) {
            clientService.cancelPairing();
            prefs.setPasswordConnected(false);
        }
        clearSelectedDevice();
        resetInputState();
        logEvent(this, R.string.category_pairing, R.string.action_pairing_cancelled,
                LocationHelper.getSelectedDevice(this));
    }

    @Override
    public void showMicPermissionHint() {
        // The action stores true under permission_dialoug_pref before opening the app settings.
        // onPause then returns early and leaves the binding alone while settings is in front, and
        // onResume stores false again.
        Snackbar.make(snackbarAnchor, R.string.permission_mic_hint_text, Snackbar.LENGTH_LONG)
                .setAction(R.string.permission_mic_snackbar_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logDeviceEvent(OldMainRemoteActivity.this, R.string.category_app_permissions,
                                R.string.snackbar_settings);
                        PrefsHelper.getInstance().putPrefBoolean(
                                getResources().getString(R.string.permission_dialoug_pref),
                                Boolean.TRUE, OldMainRemoteActivity.this);
                        startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                Uri.parse("package:" + getPackageName())));
                    }
                }).show();
    }

    @Override
    public void onDeviceSelected(HubItem device) {
        // The selection is saved before the start, so tryStartService and onDisconnected can find
        // it later.
        LocationHelper.setSelectedDevice(this, device);

        try {
            // A foreground start refused by the platform arrives as
            // ForegroundServiceStartNotAllowedException and goes to ServiceErrorHandler; any other
            // exception is printed.
            startClientService();
        } catch (ForegroundServiceStartNotAllowedException ex) {

           ServiceErrorHandler.handle(ex);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        logEvent(this, R.string.category_device_list, R.string.action_device_selected,
                LocationHelper.getSelectedDevice(this));
    }

    /**
     * Update the status shown by the pairing fragment if visible.
     */
    private void updatePairingStatus() {
        // Needs the activity resumed, a live pairing view, and pairing as the current fragment.
        if (resumed && isFragmentActive(pairingFragment) &&
                currentFragment instanceof PairingFragment) {
            pairingFragment.updateStatus(getConnectionState());
        }
    }

    /**
     * Show the settings fragment, or an existing instance if there is one.
     */
    public void showSettingsFragmentForConfig() {

        // Does nothing when settings is already current, and reuses the cached instance otherwise.
        if (!(currentFragment instanceof HubSettingsFragment)) {
            if (settingsFragment == null) {
                settingsFragment = new HubSettingsFragment();
            }
            switchFragment2(settingsFragment);
        }
    }

    /**
     * Send the drawer the state of the connection to the remote.
     */
    private void sendDrawerState(int state) {
        // The update is dropped while paused or while the drawer has no view. onResume resetting
        // lastConnectionState lets the state be sent again.
        if (resumed && isFragmentActive(navigationDrawer)) {
            navigationDrawer.setNavigationMode(state);
        }
    }

    /**
     * Send the remote mode to an active {@link RemoteInputFragment}.
     */
    private void sendRemoteInputState(int state) {
        // Only modes 0 to 2 are applied, and only while resumed with the remote fragment displayed
        // and live.
        if (!resumed || !isFragmentActive(remoteInputFragment)
                || !(currentFragment instanceof RemoteInputFragment)) {
            return;
        }
        switch (state) {
            case 0:
                remoteInputFragment.applyRemoteMode(0);
                break;
            case 1:
                remoteInputFragment.applyRemoteMode(1);
                break;
            case 2:
                remoteInputFragment.applyRemoteMode(2);
                break;
            default:
                return;
        }
    }

    /**
     * Select an item of the navigation drawer.
     */
    private void sendNavigationKey(int key) {
        // Ignored while paused or when the drawer has no view, so no item is selected in those
        // cases.
        if (!resumed || !isFragmentActive(navigationDrawer)) {
            return;
        }

        navigationDrawer.selectItem(key);
    }

    /**
     * Apply the orientation for the remote fragment based on the remote mode.
     */
    private void updateRemoteTitle() {
        // Chooses an orientation argument from remoteMode and passes it on: modes 0 and 1 share
        // one value, mode 2 has its own, and any other mode a third.
        if (currentFragment instanceof RemoteInputFragment) {
            switch (remoteMode) {
                case 0:
                case 1:
                    setOrientation(-1);
                    break;
                case 2:
                    setOrientation(6);
                    break;
                default:
                    setOrientation(7);
                    break;
            }
        } else {
            Log.e(TAG, "Current fragment is not the RemoteInputFragment");
        }
    }

    /**
     * Perform an action after the connection state has changed.
     *
     * @param state The new state.
     */
    private void handleConnectionState(int state) {
        // The drawer always gets the state first, whatever the branch below does.
        sendDrawerState(state);
        switch (state) {
            // State 1 is connected. It reselects the drawer item of the current remote mode and
            // requests interactive mode when resumed and the link is configured.
            case 1:
                switch (remoteMode) {
                    case 0:
                        sendNavigationKey(0);
                        break;
                    case 1:
                        sendNavigationKey(1);
                        break;
                    case 2:
                        sendNavigationKey(2);
                        break;
                }

                if (resumed && isConnected) {
                    scheduleConnectCheck();
                }
                break;
            // State 3 is disconnected. On the remote screen the user is sent to drawer item 3;
            // elsewhere the selection is dropped and the input session reset.
            case 3:
                isConnected = false;
                if (currentFragment instanceof RemoteInputFragment) {
                    sendNavigationKey(3);
                } else {
                    clearSelectedDevice();
                    resetInputState();
                }
                break;
            // States 4 and 7 (no connection, or unbound) clear the link and reset the input
            // session, which also selects drawer item 3.
            case 4:
            case 7:
                isConnected = false;
                resetInputState();
                break;
            // States 5 and 6 (service starting or just bound) change nothing beyond the drawer.
            case 5:
            case 6:
                break;
            // Catches state 2 among others. For example, a service reporting CONNECTING maps to 2,
            // lands here, drawer item 3 opens pairing, and updateTitle shows the connecting title.
            default:
                sendNavigationKey(3);
                break;
        }
        // Refreshes the pairing status and title last, after any screen switch above has set
        // currentFragment.
        if (currentFragment instanceof PairingFragment) {
            updatePairingStatus();
        }
        updateTitle();
    }

    /**
     * Send {@link #CHECK_CONNECTION} to the UI thread Handler, putting the service into
     * interactive mode.
     */
    public void scheduleConnectCheck() {
        // Sent with no delay, but it still goes through the main looper and is handled after the
        // caller returns.
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler.sendEmptyMessage(CHECK_CONNECTION);
    }

    /**
     * Close the current input session. The editor info objects are nulled and any buffered data
     * cleared.
     */
    public void resetInputState() {
        // Clears the editor state and the keep flag before asking a bound service to disconnect,
        // then selects drawer item 3.
        extractedText = null;
        editorInfo = null;
        keepEditorInfo = false;
        if (clientService != null) {
            clientService.disconnectClient();
        }
        try {
            navigationDrawer.selectItem(3);
        } catch (NullPointerException ignored) {
            // Ignore case of the navigation drawer not being initialised fully yet
        }
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        // no-op
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended: " + cause);
    }

    /**
     * Shows the Play services error dialog with request code 0. Cancelling the dialog finishes the
     * activity.
     */
    @Override
    public void onConnectionFailed(ConnectionResult status) {
        Log.w(TAG, "Gms version is not current, notification shown");
        GoogleApiAvailability.getInstance()
                .showErrorDialogFragment(this,
                        status.getErrorCode(), 0,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
    }

    @Override
    public void onWifiDisabled() {
        // no-op
    }

    /**
     * Attempts to launch the client service as a foreground service if a device has been selected.
     *
     * @return true if a device is selected, false otherwise
     */
    public boolean tryStartService() {
        // Returns true whenever a device is selected, even if starting threw. False means nothing
        // was attempted, and callers then refresh the UI themselves.
        if (LocationHelper.getSelectedDevice(this) == null) {
            return false;
        }
        try {
            startClientService();
        }  catch (ForegroundServiceStartNotAllowedException ex) {

           ServiceErrorHandler.handle(ex);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public void onSearching() {
        // no-op
    }

    private void startClientService() {
        // The service is started on every call. Binding is requested only while unbound, and
        // bindRequested tells onPause to unbind.
        serviceIntent = new Intent(this, OldClientListenerService.class);
        ContextCompat.startForegroundService(this, serviceIntent);
        if (!serviceBound) {
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            bindRequested = true;
        }
        // Reports 5 (starting) only while no service instance exists; onServiceConnected later
        // switches the state to 6.
        if (clientService == null) {
            connectionState = 5;
        }
        updateConnectionUi();
    }

    /**
     * Replaces the contents of the current fragment with a new fragment display.
     * <p>
     * In addition to replacing the displayed fragment, this method refreshes the title and
     * the options menu.
     *
     * @param newFragment The fragment to display. This can be a new instance, or may be the
     * same instance that is currently displayed if previously hidden.
     */
    private void switchFragment2(Fragment newFragment) {
        // The pending runnable is removed even when the switch below is refused because the
        // activity is paused.
        if (newFragment instanceof RemoteInputFragment || newFragment instanceof HubListFragment) {
            if (delayHandler != null) {
                delayHandler.removeCallbacks(pendingRunnable);
            }
        }

        // While paused nothing is replaced and currentFragment becomes null. onResume then lets
        // handleConnectionState choose a screen when no device is selected.
        if (!resumed) {
            Log.w(TAG, "Called switchFragment() when activity is not visible.");
            currentFragment = null;
            return;
        }
        currentFragment = newFragment;

        // The remote fragment takes its orientation from remoteMode; other fragments get one value
        // for navigable pages and another for the rest.
        if (newFragment instanceof RemoteInputFragment) {
            updateRemoteTitle();
        }
        else {
            if (isNavigableFragment()) {
                setOrientation(-1);
            } else {
                setOrientation(7);
            }
        }
        // commitAllowingStateLoss avoids an IllegalStateException after the state has been saved,
        // but this change is lost if the activity is later restored from that saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, newFragment).commitAllowingStateLoss();
        refreshOptionsMenu();
        updateFragmentLayout();
    }

    private void updateFragmentLayout() {
        if (currentFragment instanceof HubListFragment) {
        } else if (currentFragment instanceof RemoteInputFragment) {
        } else if (currentFragment instanceof PairingFragment) {
        } else if (currentFragment instanceof HubSettingsFragment) {
        } else if (currentFragment instanceof AboutFragment) {
        } else if (currentFragment instanceof LicensesFragment) {
        }
    }

    /**
     * Update menu items and the action bar text following a change to the current fragment.
     */
    private void refreshOptionsMenu() {
        // invalidateOptionsMenu leads to onPrepareOptionsMenu, which shows the refresh or keyboard
        // item that fits the new fragment.
        updateTitle();
        invalidateOptionsMenu();
    }

    /**
     * Work out the title for the current fragment. When displaying the remote input fragment
     * a toast is shown if a device is selected.
     */
    private void updateTitle() {
        // Starts from the default title, and each later check overwrites it for its fragment type.
        // On the remote screen with a selected device, a long toast is also shown on every call.
        String titleTextTemp = getString(R.string.action_bar_title_default);
        if (currentFragment instanceof RemoteInputFragment) {
            HubItem hubItem = LocationHelper.getSelectedDevice(this);
            if (hubItem != null) {
                titleTextTemp = getResources().getString(R.string.action_bar_title_connected_to, hubItem.getName());
                Toast.makeText(OldMainRemoteActivity.this,getResources().getString(R.string.action_bar_title_select),Toast.LENGTH_LONG).show();
            }
        }
        if (currentFragment instanceof HubListFragment) {
            titleTextTemp = getString(R.string.action_bar_title_select);
        }
        if (currentFragment instanceof PairingFragment) {
            // On the pairing screen, state 2 shows the connecting title and state 1 shows the
            // device name. Other states keep the default; for example, state 3 on pairing shows
            // the default title.
            if (getConnectionState() == 2) {
                titleTextTemp = getString(R.string.action_bar_title_connecting);
            } else if(getConnectionState() == 1) {
                HubItem hubItem = LocationHelper.getSelectedDevice(this);
                if (hubItem != null) {
                    titleTextTemp = getString(R.string.action_bar_title_connected_to, hubItem.getName());
                }
            }
        }
        if (currentFragment instanceof AboutFragment) {
            titleTextTemp = getString(R.string.action_bar_title_about);
        }
        if (currentFragment instanceof LicensesFragment) {
            titleTextTemp = getString(R.string.open_source_licenses);
        }
        setActionBarTitle(titleTextTemp);
    }

    /**
     * Assign the current action bar title.
     */
    private void setActionBarTitle(String titleString) {
        // TextUtils.equals treats two nulls as equal. The action bar is touched only when the text
        // changes, and configureActionBar reapplies titleText when the menu is built.
        if (!TextUtils.equals(titleString, titleText)) {
            titleText = titleString;
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(titleString);
            }
        }
    }

    /**
     * Clear the last selected device from preferences
     */
    public void clearSelectedDevice() {
        // After this, tryStartService returns false and onDisconnected no longer reconnects.
        LocationHelper.setSelectedDevice(getApplicationContext(), null);
    }

    /**
     * Checks whether a fragment is currently active, based on how it was attached, added to back
     * stack, or otherwise displayed in the activity.
     */
    public boolean isFragmentActive(Fragment fragment) {
        // A fragment that was created but has no view yet, or whose view was destroyed, counts as
        // inactive.
        return fragment != null && !fragment.isRemoving() && !fragment.isDetached()
                && (fragment.getView() != null);
    }

    /**
     * Press and release the given key on the device.
     */
    public void sendKeyCode(int keyCode) {
        // Sends a full press, down then up. Any exception, including a null clientService, is
        // swallowed, so presses made while unbound are dropped. Unlike onKeyDown, it does not
        // check isConnected.
        try {
            clientService.moveCursor(keyCode, KeyEvent.ACTION_DOWN);
            clientService.moveCursor(keyCode, KeyEvent.ACTION_UP);
        } catch (Exception ignore) {

        }
    }

    /**
     * Each of the next four methods sends only one key action, and each catches every exception.
     */
    public void sendTvInput() {
        try {
            clientService.moveCursor(KeyEvent.KEYCODE_TV, KeyEvent.ACTION_DOWN);
        } catch (Exception ignore) {

        }
    }

    public void sendPowerOn() {
        try {
            clientService.moveCursor(KeyEvent.KEYCODE_POWER, KeyEvent.ACTION_DOWN);
        } catch (Exception ignore) {

        }
    }

    public void sendPowerOff() {
        try {
            clientService.moveCursor(KeyEvent.KEYCODE_POWER, KeyEvent.ACTION_UP);
        } catch (Exception ignore) {

        }
    }

    public void releaseMute() {
        // Only a NullPointerException is swallowed here; other exceptions from moveCursor reach the
        // caller.
        try {
            clientService.moveCursor(KeyEvent.KEYCODE_MUTE, KeyEvent.ACTION_UP);
        } catch (NullPointerException ignore) {}
    }

    public void releaseVolumeDown() {
        try {
            clientService.moveCursor(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.ACTION_UP);
        } catch (Exception ignore) {

        }
    }
    public void releaseVolumeUp() {
        try {
            clientService.moveCursor(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_UP);
        } catch (Exception ignore) {

        }
    }

    /**
     * Uses a null check instead of a catch, so exceptions from moveCursor other than a missing
     * service reach the broadcast receiver.
     */
    public void pressVolumeDown() {
        if (clientService != null) {
            clientService.moveCursor(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.ACTION_DOWN);
        }
    }

    public void pressVolumeUp() {
        try {
            clientService.moveCursor(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_DOWN);
        } catch (Exception ignore) {

        }
    }

    /**
     * Display the {@link LicensesFragment}.
     */
    public void showLicensesScreen() {
        showLicensesFragment();
    }

    /**
     * Update the fragments following a change of the connection state.
     */
    public void updateConnectionUi() {
        // For example, two calls in a row in state 2 run handleConnectionState only once, on the
        // first call.
        int newState = getConnectionState();
        if (lastConnectionState != newState) {
            lastConnectionState = newState;
            handleConnectionState(newState);
        }
    }

    /**
     * Return the current connection state
     */
    public int getConnectionState() {
        // Any cached value other than 6 is returned as is.
        if (connectionState != 6) {
            return connectionState;
        }
        // The service is gone, so 7 is cached and later calls return 7 without asking until
        // onServiceConnected sets 6 again.
        if (clientService == null) {
            connectionState = 7;
            return 7;
        }
        // Maps the service's states to CONNECTED 1, CONNECTING 2, DISCONNECTED 3 and NO_CONNECTION
        // 4; any other state maps to 7.
        switch (clientService.getConnectionState()) {
            case CONNECTED:
                return 1;
            case CONNECTING:
                return 2;
            case DISCONNECTED:
                return 3;
            case NO_CONNECTION:
                return 4;
            default:
                return 7;
        }
    }

    /**
     * Ask the service to refresh its connection.
     */
    public void refreshConnection() {
        if (clientService != null) {
            // onServiceConnected calls this only after setListener, so callbacks triggered by
            // startClient2 reach clientListener.
            clientService.startClient2();
        }
    }

    public void disconnectClient() {
        // Asks a bound service to take a bug report and does nothing when no service is bound.
        if (clientService != null) {
            clientService.takeBugReport();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Lets the window show over the lock screen and dismiss the keyguard.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    public void onBackPressed() {
        Intent dontpressAddClose = new Intent(getResources().getString(R.string.do_not_show_open_ad_intent_pref));
        // This local broadcast is sent on every back press, before any branch below.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(dontpressAddClose);
        // An open drawer only closes. Settings goes back to pairing, and licenses goes back to
        // About.
        if (navigationDrawer.isDrawerOpen()) {
            navigationDrawer.setDrawerOpen(false);
        } else if (currentFragment instanceof HubSettingsFragment) {
            showPairingFragment(false);
        } else if (currentFragment instanceof LicensesFragment) {
            showAboutFragment(false);
        } else if (currentFragment instanceof AboutFragment) {
            // From About, the current connection state picks the screen again, for example drawer
            // item 3 when disconnected.
            handleConnectionState(getConnectionState());
        } else if (currentFragment instanceof PairingFragment) {
            // Pairing while connecting (state 2) leaves through the base handler straight away,
            // with no interstitial and without stopping the service here.
            if (getConnectionState() == 2) {
                EventLogger.logEvent(this, "Wifi_Tv_BackPressed");
                super.onBackPressed();
            } else {
                handleConnectionState(getConnectionState());
            }
        }
        else if (currentFragment instanceof RemoteInputFragment && ((RemoteInputFragment) currentFragment).dismissIme()) {
            // IME has been dismissed by fragment, so nothing to do here
        }
        else {
            // Reached when no earlier branch applies. exitApp matches the callback shape because
            // it takes the reset flag as its only argument.
            InterstitialAdManager
                    .getInstance()
                    .showWithActionCounter(this, this::exitApp);
        }
    }

    @Override
    public void storeExtractedText(ExtractedText extractedText) {
        // Lets the input fragment store its text here, so the text is still available when that
        // fragment is rebuilt after a configuration change.
        this.extractedText= extractedText;
    }

    @Override
    public EditorInfo getEditorInfo() {
        return editorInfo;
    }

    @Override
    public ExtractedText getExtractedText() {
        return extractedText;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The remote fragment is rebuilt from scratch: the cached instance is dropped,
        // keepEditorInfo protects the stored editor state, and showRemoteFragment makes a new
        // fragment with the current session.
        if (currentFragment instanceof RemoteInputFragment) {
            updateRemoteTitle();
            remoteInputFragment = null;
            keepEditorInfo = true;
            showRemoteFragment(remoteMode);
        }
        else {
            if (isNavigableFragment()) {
                recreateFragment();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

          // From TIRAMISU on, the RECEIVER_EXPORTED flag is passed explicitly, so broadcasts from
          // outside the app can still deliver killAct.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
              registerReceiver(finishReceiver, new IntentFilter("killAct"), Context.RECEIVER_EXPORTED);
          } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
              registerReceiver(finishReceiver, new IntentFilter("killAct"));
          }
          else
          {
              registerReceiver(finishReceiver, new IntentFilter("killAct"));
          }

          // Without acknowledged terms the terms screen opens instead, and this activity finishes
          // before the layout, drawer or local receivers are set up.
          if (!LocationHelper.isTosAcknowledged(this)) {
            Log.e(TAG, "Creating CoreRemoteActivity but TOS has not been acknowledged");
            startActivity(new Intent(this, OldOneTimeActivity.class));
            finish();
            return;
        }
        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_remote);
        findViewById(R.id.back_btn).setOnClickListener(this::onBackClicked);
        prefs = AppPrefs.getInstance(this);
        prefs.getSelectedLangCode();

        EventLogger.logEvent(this, "Wifi_TV_Act");

        new BannerAdManager(this).loadBanner((LinearLayout) findViewById(R.id.ad_layout));
        // Restored before any remote fragment is built, so drawer reselection and applyRemoteMode
        // use the saved mode.
        remoteMode = LocationHelper.getRemoteMode(this);
        navigationDrawer = (OldNavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);

        drawerLayout = (DrawerLayout) findViewById(
                R.id.drawer_layout);
        snackbarAnchor = drawerLayout;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_color));
        drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.blue_grey_800));
        setSupportActionBar(toolbar);

        try {
            // Swallows the NullPointerException thrown when the drawer fragment is absent from the
            // layout.
            navigationDrawer.setUp(drawerLayout,getSupportActionBar(), adDisabled);

        } catch (NullPointerException ignored) {
        }

        // After a recreation, the fragment manager restores the fragment in the content view.
        // Putting it back into the cached fields lets later show calls reuse it instead of making
        // a duplicate.
        currentFragment = getSupportFragmentManager().findFragmentById(
                R.id.content);


        try {

            // Store the current fragment, if present.

        if (currentFragment instanceof PairingFragment) {
            pairingFragment = ((PairingFragment) currentFragment);
        }

    } catch (ClassCastException e) {
        Toast.makeText(this,"Opps something went wrong please try again LIne number 529 CoreRemote ACT",Toast.LENGTH_LONG).show();
    }catch (Exception exception){
        Toast.makeText(this,"Opps something went wrong please try again Line number 529 CoreRemote ACT",Toast.LENGTH_LONG).show();

    }

        // Placeholder title until updateTitle runs on the first fragment switch or state change.
        setActionBarTitle(getResources().getString(R.string.searching_devices_txt));
        if (currentFragment != null) {
            refreshOptionsMenu();
            updateFragmentLayout();

            if (currentFragment instanceof HubListFragment) {
                deviceListFragment = ((HubListFragment) currentFragment);
            } else if (currentFragment instanceof RemoteInputFragment) {
                remoteInputFragment = ((RemoteInputFragment) currentFragment);
            } else if (currentFragment instanceof PairingFragment) {
                pairingFragment = ((PairingFragment) currentFragment);
            } else if (currentFragment instanceof HubSettingsFragment) {
                settingsFragment = ((HubSettingsFragment) currentFragment);
            } else if (currentFragment instanceof AboutFragment) {
                aboutFragment = ((AboutFragment) currentFragment);
            } else if (currentFragment instanceof LicensesFragment) {
                licensesFragment = ((LicensesFragment) currentFragment);
            }
            if (currentFragment instanceof RemoteInputFragment) {
                updateRemoteTitle();
            } else {
                setOrientation(7);
            }

        }
        // These seven receivers go through LocalBroadcastManager, so they only receive broadcasts
        // sent inside this process. onDestroy unregisters each one.
        LocalBroadcastManager.getInstance(this).registerReceiver(volumeReceiver,
                new IntentFilter(getResources().getString(R.string.volume_down_broadcast_intent)));

        LocalBroadcastManager.getInstance(this).registerReceiver(powerOffReceiver,
                new IntentFilter(getResources().getString(R.string.power_off_intent_broadcast_intent)));

        LocalBroadcastManager.getInstance(this).registerReceiver(avTvReceiver,
                new IntentFilter(getResources().getString(R.string.av_tv_intent_broadcast_intent)));

        LocalBroadcastManager.getInstance(this).registerReceiver(numberReceiver,
                new IntentFilter(getResources().getString(R.string.numbers_intent_broadcast_intent)));

        LocalBroadcastManager.getInstance(this).registerReceiver(volumeStopReceiver,
                new IntentFilter(getResources().getString(R.string.stop_volume_down_broadcast_intent)));

        LocalBroadcastManager.getInstance(this).registerReceiver(volumeStopNewReceiver,
                new IntentFilter(getResources().getString(R.string.stop_volume_down_broadcast_intent_new)));

        LocalBroadcastManager.getInstance(this).registerReceiver(muteReceiver,
                new IntentFilter(getResources().getString(R.string.stop_mute_broadcast_intent)));
    }

    @Override
    public void onRefreshStarted() {
        int refreshesInCycle = counter % 10;
        counter = (counter + 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_remote_menu, menu);
        // Reapplies the stored titleText after the menu is inflated.
        configureActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // finishReceiver is unregistered on every path, matching its registration before the terms
        // check in onCreate.
        unregisterReceiver(finishReceiver);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(volumeReceiver);
        localBroadcastManager.unregisterReceiver(powerOffReceiver);
        localBroadcastManager.unregisterReceiver(avTvReceiver);
        localBroadcastManager.unregisterReceiver(numberReceiver);
        localBroadcastManager.unregisterReceiver(volumeStopReceiver);
        localBroadcastManager.unregisterReceiver(volumeStopNewReceiver);
        localBroadcastManager.unregisterReceiver(muteReceiver);
        try {
            // The selection is cleared on destroy, so the next launch starts with no device
            // selected.
            clearSelectedDevice();
        } catch (Exception e) {
        }

        try {
            // onStop sets isRunning to false, so after a normal stop this block runs. State 7 with
            // no current fragment resets the input session and disconnects any client before the
            // service is stopped.
            if (!isRunning) {
                scheduleDisconnectCheck();
                currentFragment = null;
                connectionState = 7;
                handleConnectionState(getConnectionState());
                resetInputState();
            }
            stopService(new Intent(this, OldClientListenerService.class));
        } catch (NullPointerException ignored) {
            // Ignore
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the volume keys, other key handling is done in the RemoteInputFragment dispatch
        // methods.
        if (currentFragment instanceof RemoteInputFragment) {
            // On the remote screen, volume keys are always consumed, so the phone's own volume
            // never changes there. They are forwarded only when a service is bound and the link is
            // configured.
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (clientService != null && isConnected) {
                        clientService.moveCursor(keyCode, KeyEvent.ACTION_DOWN);
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handle the volume keys, other key handling is done in the RemoteInputFragment dispatch
        // methods.
        if (currentFragment instanceof RemoteInputFragment) {
            // Mirrors onKeyDown with the key-up action, so each forwarded press reaches the TV as
            // a matched pair.
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (clientService != null && isConnected) {
                        clientService.moveCursor(keyCode, KeyEvent.ACTION_UP);
                    }
                    return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The refresh and keyboard actions are logged even when their fragment is inactive.
        // Returning false for other ids leaves them to other handlers.
        if (id == MENU_ITEM_REFRESH) {
            if (isFragmentActive(deviceListFragment)) {
                deviceListFragment.reloadHubs();
            }
            logDeviceEvent(this, R.string.category_button, R.string.action_refresh);
            return true;
        } else if (id == MENU_ITEM_KEYBOARD) {
            if (isFragmentActive(remoteInputFragment)) {
                remoteInputFragment.toggleIme();
            }
            logDeviceEvent(this, R.string.category_button, R.string.action_keyboard);
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // When the settings-page flag is set, the pause is ignored entirely: resumed stays true
        // and the binding is kept.
        Boolean adisshowing = PrefsHelper.getInstance().getPrefBoolean(getResources().getString(R.string.permission_dialoug_pref),false,getApplicationContext());
        if(adisshowing){
            return;
        }

        // resumed is cleared first, so callbacks that arrive during the rest of the pause skip UI
        // work.
        resumed = false;
        if (isFragmentActive(remoteInputFragment) && remoteInputFragment.isVoiceActive()) {
            remoteInputFragment.stopVoiceInput();
        }
        if (clientService != null) {
            // clientService is still non-null here, because unbinding does not call
            // onServiceDisconnected, so the interactive reset fires one second later.
            scheduleDisconnectCheck();
        }
        // Unbinds only what startClientService bound. serviceBound is reset so the next start
        // binds again.
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
            serviceBound = false;
        }
        if (!LocationHelper.keepServiceRunning && serviceIntent != null) {

            stopService(serviceIntent);
        }
        // Wrapped in a catch because onResume registers this receiver only when BLUETOOTH_CONNECT
        // is granted on S and later.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Pairing returns before any item is made visible. The remote screen shows the keyboard
        // item and the device list shows the refresh item.
        if (currentFragment instanceof PairingFragment) {
            return super.onPrepareOptionsMenu(menu);
        } else if ((currentFragment instanceof RemoteInputFragment)) {
            menu.findItem(MENU_ITEM_KEYBOARD).setVisible(true);
        }
        if (currentFragment instanceof HubListFragment) {
            menu.findItem(MENU_ITEM_REFRESH).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Request code 1211 with the first permission granted turns Bluetooth on. Every other
            // case increments the denied counter.
            if (requestCode == 1211 && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setBluetoothEnabled(true);
            } else {
                try {
                    prefs.setBluetoothPermissionDeniedCounter(prefs.getBluetoothPermissionDeniedCounter() + 1);
                } catch (Exception e) {
                    // Ignore
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        catch (Exception ignore) {}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set first, so the UI helpers called below do their work.
        resumed = true;

        // From S on, the connectivity receiver is registered only with BLUETOOTH_CONNECT granted.
        // Without it, network and Bluetooth changes do not trigger a reconnect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d("TAG", "BluetoothWork: Permission Okay, intent filter on resume");
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                registerReceiver(connectivityReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d("TAG", "BluetoothWork: Permission Okay, intent filter on resume");
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                registerReceiver(connectivityReceiver, intentFilter);
            }
        } else {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(connectivityReceiver, intentFilter);
        }
        boolean isInfoPage = currentFragment instanceof AboutFragment ||
                currentFragment instanceof LicensesFragment;
        // Forces the next updateConnectionUi to act even if the state did not change while paused.
        lastConnectionState = 0;

        // The reference survives unbinding, so interactive mode is requested again for a service
        // bound before the pause.
        if (clientService != null) {
            scheduleConnectCheck();
        }
        // Info pages do not reconnect. With no device selected and no fragment shown, the state
        // picks the first screen: for example, 7 leads to resetInputState, drawer item 3 and the
        // device list.
        if (!isInfoPage) {
            if(!tryStartService()){
                if (currentFragment == null) {
                    handleConnectionState(getConnectionState());
                }
            }
        }

        // Cleared here so the next onPause is handled normally again.
        PrefsHelper.getInstance().putPrefBoolean(getResources().getString(R.string.permission_dialoug_pref),
                Boolean.FALSE,
                getApplicationContext());
        // The drawer stays locked closed with no navigation icon, so navigation relies on the
        // toolbar back button and the back key.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        toolbar.setNavigationIcon(null);

        ActionBarDrawerToggle
                mDrawerToggle = new ActionBarDrawerToggle(OldMainRemoteActivity.this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.setDrawerIndicatorEnabled(false);

        try {
            // Caught because getSupportActionBar can return null.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } catch (Exception e) {}
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        this.wasStopped = true;
        super.onStop();

        // Read by onDestroy to decide whether to reset the connection before stopping the service.
        this.isRunning = false;
    }

    public void configureActionBar() {
        // Assumes the action bar set in onCreate exists. Mode 0 is the standard navigation mode.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(0);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(this.titleText);
    }

    private void onBackClicked(View view) {
        // The layout's back button takes the same path as the system back key, interstitial
        // included.
        this.onBackPressed();
    }

    public boolean setBluetoothEnabled(boolean state) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            boolean isCurrentlyEnabled = adapter.isEnabled();
            // From S on, turning Bluetooth on without BLUETOOTH_CONNECT requests the permissions
            // and still returns true. onRequestPermissionsResult calls this method again when code
            // 1211 comes back granted.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                if (state && !isCurrentlyEnabled) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                            == PackageManager.PERMISSION_GRANTED) {
                        return adapter.enable();
                    }
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.BLUETOOTH_CONNECT,Manifest.permission.BLUETOOTH_SCAN}, 1211);
                } else if (!state && isCurrentlyEnabled) {
                    // Turning Bluetooth off without the permission changes nothing but still
                    // returns true.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                            == PackageManager.PERMISSION_GRANTED) {
                        return adapter.disable();
                    }
                }
            } else {
                if (state && !isCurrentlyEnabled) {
                    return adapter.enable();
                } else if (!state && isCurrentlyEnabled) {
                    return adapter.disable();
                }
            }
            // Also returned when the adapter is already in the requested state. Any Exception or
            // Error, such as a missing adapter, gives false.
            return true;
        }
        catch (Exception | Error e) {
            return false;
        }
    }
}
