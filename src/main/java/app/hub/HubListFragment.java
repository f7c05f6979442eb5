/*
 * Lists TVs found on the local network and opens a remote screen for the one the user taps. Rows
 * come from two sources: the DeviceScanner's ScanListener adds HubItems directly, and the
 * DiscoveryManager listener wraps each ConnectableDevice in an anonymous HubItem. Both sources
 * share foundAddresses, so each IP is listed once. reloadHubs clears the list and starts the
 * scanner, posts refreshView after 250 ms and schedules startDiscovery after 2 s. refreshView then
 * chooses between the no-Wi-Fi overlay, the searching overlay with an 8 s timeout, or dismissing
 * the error dialog. The handlers and tasks that this scheduling uses are created in onViewCreated,
 * and the Wi-Fi receiver that triggers reloads lives between onResume and onPause.
 */
package app.hub;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.efs.universal.EFSConnectsdk.core.Util;
import com.efs.universal.EFSConnectsdk.device.ConnectableDevice;
import com.efs.universal.EFSConnectsdk.device.ConnectableDeviceListener;
import com.efs.universal.EFSConnectsdk.discovery.DiscoveryManager;
import com.efs.universal.EFSConnectsdk.discovery.DiscoveryManagerListener;
import com.efs.universal.EFSConnectsdk.service.DeviceService;
import com.efs.universal.EFSConnectsdk.service.command.ServiceCommandError;
import com.efs.universal.EFSLG.LGRetmoteActivity;
import com.efs.universal.EFSRoku.activity.EFSRokuRemoteActivity;
import com.efs.universal.EFSSamsung.SamsungRemoteActivity;
import com.efs.universal.EFSUpdatedRemoteAndroid.NewRemoteActivity;
import com.efs.universal.tv.remote.alltvremote.control.R;

import app.ir.AppPrefs;
import app.ir.AppUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import x3.NetworkStatus;

import y3.DeviceScanner;
import hub.HubItem;

public class HubListFragment extends Fragment {

    /**
     * Built in onAttach over the hubs list, so rows added through adapter.add also appear in hubs;
     * startDiscovery relies on this when it checks hubs.isEmpty().
     */
    public ArrayAdapter adapter;
    private DiscoveryManager discoveryManager;
    private DiscoveryManagerListener discoverListener;
    /**
     * Orders rows by display name with a locale-aware Collator rather than raw character codes;
     * the adapter is sorted with it after every insertion.
     */
    public final Comparator nameComparator = new Comparator() {
        final Collator c = Collator.getInstance();

        private int compareHubs(HubItem lh, HubItem rh) {
            return c.compare(lh.getName(), rh.getName());
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareHubs((HubItem) lhs, (HubItem) rhs);
        }
    };

    private DeviceScanner scanner;

    /**
     * Every broadcast triggers a full reload. The immediate refresh is skipped within 200 ms of
     * lastWifiEventTime, which only onResume resets, so a broadcast delivered right at
     * registration waits for the refresh that reloadHubs posts after 250 ms.
     */
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadHubs();
            if (System.currentTimeMillis() - lastWifiEventTime > 200) {
                refreshView();
            }
        }
    };
    private ListView hubList;
    private LinearLayout listLayout;
    private LinearLayout newVisibleLayout;
    /**
     * One callback instance is reused by every DeviceScanner that reloadHubs creates.
     */
    private final ScanListener scanListener = new ScanListener();
    private View noWifiOverlay;
    private View noDevicesOverlay;
    private Button noWifiButton;
    private TextView noWifiHint;
    private TextView noDevicesStatus;
    /**
     * Created in onCreateView, together with dismissTask; scheduleDialogDismiss posts dismissTask
     * here, so it needs the view to have been created first.
     */
    public Handler retryHandler;
    Runnable dismissTask;
    AppPrefs appPrefs;
    /**
     * Set on each row tap and read later by pairingListener.onDeviceReady, which opens the remote
     * screen for this hub rather than for the device passed to the callback.
     */
    HubItem selectedHub;
    /**
     * The device being connected from a tap; onConnectionFailed clears it so that submitPin sends
     * no key to a failed device.
     */
    ConnectableDevice pendingDevice;
    private Handler timeoutHandler;
    private Handler scanHandler;
    private Runnable timeoutTask;
    private Runnable scanTask;
    private WifiManager wifiManager;
    View errorDialogView;
    AlertDialog errorDialog;
    Dialog pairingDialog;
    /**
     * A single instance, so the removeCallbacks call in reloadHubs cancels any refresh still
     * pending; several quick reloads therefore give one refresh, 250 ms after the last.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshView();
        }
    };
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    public SelectListener listener;
    public ArrayList hubs = new ArrayList<>();
    /**
     * Start of the receiver's 200 ms quiet window; set at construction and again in onResume.
     */
    public long lastWifiEventTime = System.currentTimeMillis();
    /**
     * Makes the first tap on an unrecognised type rescan the network; after that, such taps only
     * show a toast. Nothing shown resets it.
     */
    boolean firstTap = true;
    boolean errorDialogShowing = false;
    /**
     * IP strings of every row listed since the last clear; cleared by onViewCreated, by the error
     * dialog's retry button and by reloadHubs.
     */
    ArrayList foundAddresses = new ArrayList<>();
    /**
     * Shared by every wrapped HubItem: each getType call recomputes and overwrites it, so between
     * calls it holds the type of whichever row was last asked.
     */
    public String deviceType = "other";
    /**
     * Drives the connect-and-pair flow started by a tap: pairing required shows the PIN dialog,
     * ready opens the remote screen, and failure tears the attempt down.
     */
    private ConnectableDeviceListener pairingListener = new ConnectableDeviceListener() {

        @Override
        public void onDeviceReady(ConnectableDevice device) {
            // The dialog is only dismissed while the activity is not finishing, but the remote
            // screen is started and the device stored in the session whenever an activity is
            // attached.
            if (getActivity() != null) {

                if (!getActivity().isFinishing()) {

                    if (pairingDialog != null && pairingDialog.isShowing()) {
                        pairingDialog.dismiss();
                        pairingDialog = null;
                    }
                }
                startActivity(new Intent(getActivity(), LGRetmoteActivity.class).putExtra("ipAd", selectedHub.getIpAddress()).putExtra("tv_name", selectedHub.getName()));
                AppUtils.session.setDevice(pendingDevice);
            }
        }

        // Only closes the PIN dialog; the pairingDialog reference is kept, and pendingDevice stays
        // set.
        @Override
        public void onDeviceDisconnected (ConnectableDevice device) {

            if (getActivity() != null) {

                if (getActivity().isFinishing()) {
                    return;
                }

                if (pairingDialog != null && pairingDialog.isShowing()) {
                    pairingDialog.dismiss();
                }
            }
        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {

            if (getActivity() != null) {

                if (getActivity().isDestroyed()) {
                    return;
                }

                showPairingDialog();
            }

        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List added, List removed) {

        }

        // Detaches this listener before disconnecting, so callbacks from the abandoned attempt no
        // longer reach the fragment.
        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            if (pendingDevice != null) {
                pendingDevice.removeListener(pairingListener);
                pendingDevice.disconnect();
                pendingDevice = null;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof SelectListener) {
            listener = (SelectListener) context;
        } else {
            throw new ClassCastException(context + "must implement OnSelectListener");
        }
        // The resource id -1 is never used, because getView inflates list_item_hub itself and
        // reuses convertView when the list recycles a row.
        adapter = new ArrayAdapter(context, -1, hubs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    view = inflater.inflate(R.layout.list_item_hub, parent, false);
                }
                ((TextView) view.findViewById(R.id.list_item_name)).setText(((HubItem) getItem(position)).getName());
                ((TextView) view.findViewById(R.id.list_item_ip)).setText(((HubItem) getItem(position)).getIpAddress());

                View separator = view.findViewById(R.id.separator);
                // Only the last row hides its divider; for example, with 3 rows, positions 0 and 1
                // show it and position 2 hides it.
                if (position != getCount() - 1) {
                    separator.setVisibility(View.VISIBLE);
                } else {
                    separator.setVisibility(View.GONE);
                }

                return view;
            }
        };

        // Read later by showNoWifi for the button label and by showSearching for the current SSID.
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Restarts discovery from scratch: a new scanner, an empty list and address set, and the
     * searching overlay shown. It then posts a refresh and queues startDiscovery 2 s later. It
     * needs the views from onCreateView, and its scheduling does nothing until onViewCreated has
     * created the handlers.
     */
    public void reloadHubs() {
        scanner = new DeviceScanner(getActivity(), scanListener);

        noDevicesOverlay.setVisibility(View.VISIBLE);

        hubs.clear();
        adapter.clear();
        foundAddresses.clear();
        adapter.notifyDataSetChanged();

        SelectListener listener = this.listener;
        if (listener != null) {
            listener.onRefreshStarted();
        }

        // Exceptions from starting the scan are only printed, so a failed scan still leaves the
        // delayed refresh and discovery scheduled.
        try {
            if (scanner != null) {
                scanner.startScan();
            }
        } catch (NullPointerException error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        uiHandler.removeCallbacks(refreshTask);
        uiHandler.postDelayed(refreshTask, 250);
        scheduleScan();
    }

    /**
     * Queues timeoutTask 8 s ahead. Each call queues another run, and only cancelTimeout removes
     * them; before onViewCreated the null checks make it a no-op.
     */
    void scheduleTimeout() {
        if (timeoutHandler != null) {
            if (timeoutTask != null) {
                timeoutHandler.postDelayed(timeoutTask, 8000);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_hub_list, container, false);
        hubList = fragmentView.findViewById(R.id.hubs);
        listLayout = fragmentView.findViewById(R.id.list_layout);
        appPrefs = AppPrefs.getInstance(getActivity());
        hubList.setAdapter(adapter);
        newVisibleLayout = fragmentView.findViewById(R.id.new_visible_layout);
        retryHandler = new Handler();
        dismissTask = () -> dismissErrorDialog();
        hubList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                selectedHub = ((HubItem) adapter.getItem(position));

                // The recent list is one string with each name followed by "@@@", and the check
                // matches a whole stored name.
                if (!("@@@" + appPrefs.getRecentSmartTvRemote()).contains("@@@" + selectedHub.getName() + "@@@")) {
                    appPrefs.setRecentSmartTvRemote(appPrefs.getRecentSmartTvRemote() + selectedHub.getName() + "@@@");
                    appPrefs.setRecentAdded(true);
                }

                // Routing is by getType, compared case-insensitively. Only "_androidtvremote" goes
                // through the host, and only while a listener is attached; with none attached,
                // such a row falls through every branch to the final else.
                if (listener != null && selectedHub.getType() != null && selectedHub.getType().equalsIgnoreCase("_androidtvremote")) {
                    listener.onDeviceSelected(selectedHub);
                }else if(selectedHub.getType().equalsIgnoreCase("_androidtvremote2")){
                    startActivity(new Intent(getActivity(), NewRemoteActivity.class).putExtra("ipAd", selectedHub.getIpAddress()).putExtra("tv_name", selectedHub.getName()));
                } else if (selectedHub.getType().equalsIgnoreCase("android")) {
                    startActivity(new Intent(getActivity(), NewRemoteActivity.class).putExtra("ipAd", selectedHub.getIpAddress()).putExtra("tv_name", selectedHub.getName()));
                } else if (selectedHub.getType().equalsIgnoreCase("lg")) {

                    // For this type the row carries its ConnectableDevice. An already connected
                    // device opens the remote at once; otherwise PIN pairing is requested, and
                    // pairingListener continues the flow once connect() reports back.
                    pendingDevice = selectedHub.getDevice();

                    if (pendingDevice.isConnected()) {
                        startActivity(new Intent(getActivity(), LGRetmoteActivity.class).putExtra("ipAd", selectedHub.getIpAddress()).putExtra("tv_name", selectedHub.getName()));
                        AppUtils.session.setDevice(pendingDevice);
                    } else {
                        pendingDevice.addListener(pairingListener);
                        pendingDevice.setPairingType(DeviceService.PairingType.PIN_CODE);
                        pendingDevice.connect();

                        if (getActivity() != null) {

                            if (getActivity().isDestroyed()) {
                                return;
                            }

                            if (pendingDevice == null) {
                                showPairingDialog();
                            }
                        }
                    }


                } else if (selectedHub.getType().equalsIgnoreCase("samsung")) {
                    startActivity(new Intent(getActivity(), SamsungRemoteActivity.class).putExtra("ipAd", selectedHub.getIpAddress()).putExtra("tv_name", selectedHub.getName()));
                } else if (selectedHub.getType().equalsIgnoreCase("roku")) {
                    startActivity(new Intent(getActivity(), EFSRokuRemoteActivity.class).putExtra("ipAd", selectedHub.getIpAddress()).putExtra("tv_name", selectedHub.getName()));
                } else {
                    // Reached for types with no remote screen, such as "firetv" or "other" from
                    // getType.
                    if (firstTap) {
                        noDevicesOverlay.setVisibility(View.VISIBLE);
                        reloadHubs();
                        firstTap = false;
                    } else {
                        Toast.makeText(getContext(), "Coming soon", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        noWifiOverlay = fragmentView.findViewById(R.id.no_wifi_error_overlay);
        noDevicesOverlay = fragmentView.findViewById(R.id.no_devices_error_overlay);

        noWifiButton = fragmentView.findViewById(R.id.no_wifi_error_button);

        // Starts the bounce animation once, when the view is created.
        Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
        noWifiButton.startAnimation(myAnim); // Start the animation
        noWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings screen, whichever label showNoWifi has given the
                // button.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        noWifiHint = fragmentView.findViewById(R.id.no_wifi_error_hint);

        noDevicesStatus = fragmentView.findViewById(R.id.no_devices_error_status);

        AppPrefs.getInstance(getContext()).setOldTvVersion(false);
        return fragmentView;
    }

    /**
     * Queues scanTask 2 s ahead. Like scheduleTimeout, it does nothing before onViewCreated, and
     * earlier posts are removed only by cancelScan.
     */
    void scheduleScan() {
        if (scanHandler != null) {
            if (scanTask != null) {
                scanHandler.postDelayed(scanTask, 2 * 1000);
            }
        }
    }

    /**
     * Used by onDetach so that a pending timeout does not touch views or show a dialog after
     * detach.
     */
    void cancelTimeout() {
        if (timeoutHandler != null) {
            if (timeoutTask != null) {
                timeoutHandler.removeCallbacks(timeoutTask);
            }
        }
    }

    /**
     * Used by onDetach and onDestroyView so that a queued startDiscovery does not run against
     * destroyed views.
     */
    void cancelScan() {
        if (scanHandler != null) {
            if (scanTask != null) {
                scanHandler.removeCallbacks(scanTask);
            }
        }
    }

    /**
     * Returns when getActivity() is null. With no search possible, the no-Wi-Fi overlay is shown. If rows
     * exist, an error-dialog dismissal is scheduled. Otherwise the searching overlay is shown and
     * the 8 s timeout is armed.
     */
    public void refreshView() {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        if (!NetworkStatus.isSearchPossible(context)) {
            showNoWifi(context);
            SelectListener listener = this.listener;
            if (listener != null) {
                listener.onWifiDisabled();
            }
        } else {

            if (adapter != null && adapter.getCount() > 0) {
                scheduleDialogDismiss();
            } else {
                showSearching(context);
                SelectListener listener = this.listener;
                if (listener != null) {
                    listener.onSearching();
                }
            }
        }
    }

    @Override
    public void onDetach() {
        // The listener is cleared so that later refreshes and reloads skip the host callbacks.
        cancelTimeout();
        cancelScan();
        listener = null;
        super.onDetach();
    }

    /**
     * Unregisters the Wi-Fi receiver, stops and releases the scanner; reloadHubs creates a new one
     * the next time it runs.
     */
    @Override
    public void onPause() {
        // Must pair with the registration in onResume; unregistering a receiver that was never
        // registered throws.
        requireActivity().unregisterReceiver(wifiReceiver);
        if (scanner != null) {
            scanner.stopScan();
            scanner = null;
        }

        super.onPause();
    }

    /**
     * Resets lastWifiEventTime, so the receiver's 200 ms gate counts from this point, and
     * registers the receiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        lastWifiEventTime = System.currentTimeMillis();
        IntentFilter intentFilter = new IntentFilter();
        // Bluetooth state changes are included because the messages in showNoWifi and
        // showSearching depend on whether Bluetooth is on.
        intentFilter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
        intentFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        requireActivity().registerReceiver(wifiReceiver, intentFilter);

        // Closes any error dialog 2 s after the fragment comes back to the foreground.
        scheduleDialogDismiss();

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        // onPause has normally released the scanner already; the null check makes this a no-op in
        // that case.
        if (scanner != null) {
            scanner.stopScan();
            scanner = null;
        }

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Cancels a queued discovery start, then detaches the listener and stops the manager. The
        // null checks skip this when startDiscovery never ran, and clearing discoverListener stops
        // the next startDiscovery from removing a stale listener.
        cancelScan();
        if (discoveryManager != null && discoverListener != null) {
            discoveryManager.removeListener(discoverListener);
            discoverListener = null;
            discoveryManager.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Handler() binds to the calling thread's looper, which here is the main thread, so both
        // tasks run on the UI thread.
        timeoutHandler = new Handler();
        scanHandler = new Handler();
        // If the searching overlay is still visible after 8 s, nothing was found: the overlay is
        // hidden and the retry dialog is shown. Otherwise only newVisibleLayout is hidden.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (noDevicesOverlay.getVisibility() == View.VISIBLE) {
                    noDevicesOverlay.setVisibility(View.GONE);
                    showErrorDialog();
                } else {
                    newVisibleLayout.setVisibility(View.GONE);
                }
            }
        };
        // Starts a thread whose only work is to post startDiscovery back onto the UI thread, so
        // discovery setup and its view changes run on the main thread.
        scanTask = new Runnable() {
            private void c() {
                startDiscovery();
            }

            private void d() {
                getActivity().runOnUiThread(() -> c());
            }

            @Override
            public void run() {
                new Thread(() -> d()).start();
            }
        };
        // Runs the first reload only now, once the views, handlers and tasks it relies on all
        // exist.
        foundAddresses.clear();
        reloadHubs();
    }

    /**
     * Each call fetches the shared DiscoveryManager and replaces the listener registered by the
     * previous call.
     */
    public void startDiscovery() {

        // The manager is started before the new listener is attached. If rows from the scanner
        // already exist, the list is revealed at once instead of waiting for a discovery event.
        discoveryManager = DiscoveryManager.getInstance();
        if (discoverListener != null) {
            discoveryManager.removeListener(discoverListener);
        }
        discoveryManager.start();


        if (!hubs.isEmpty()) {
            noDevicesOverlay.setVisibility(View.GONE);
            hubList.setVisibility(View.VISIBLE);
        }
        discoverListener = new DiscoveryManagerListener() {

            @Override
            public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {

                Log.d("AtvRemote.DevcLstFrgmnt", "onDeviceAdded:"+
                        device.getLastKnownIPAddress()+ "1:"+device.getServer()+" /2:"+
                        device.getConnectedServiceNames()+ " /3:"+ device.getServiceId()+" /4:"
                        +device.getServices());

                // Skip devices already listed and webOS entries reported through DIAL.
                if (foundAddresses.contains(device.getLastKnownIPAddress())
                        || device.getServer() != null && device.getConnectedServiceNames() != null && device.getServer().toLowerCase().contains("webos")
                        && device.getConnectedServiceNames().contains("DIAL")) {
                    return;
                }

                // A newly found device closes the retry dialog and the no-Wi-Fi overlay, since the
                // network evidently works.
                if (errorDialog != null) {
                    if (errorDialog.isShowing()) {
                        errorDialog.dismiss();
                    }
                }

                if (noWifiOverlay.getVisibility() == View.VISIBLE) {
                    noWifiOverlay.setVisibility(View.GONE);
                }

                // The IP is recorded before the row is added, so later reports of the same TV are
                // filtered. The IP filter above applies whether or not getServer() is null.
                foundAddresses.add(device.getLastKnownIPAddress());

                noDevicesOverlay.setVisibility(View.GONE);

                listLayout.setVisibility(View.VISIBLE);

                // The wrapper reads the device on every call, so its name and IP follow the
                // device's current values. getType tests the server string for substrings in a
                // fixed order, and the first match wins. A null server, or a server string
                // containing "linux" that matches none of the earlier substrings, gives "android",
                // which the tap handler opens with the Android remote.
                adapter.add(new HubItem() {

                    @Override
                    public String getType() {
                        if (device.getServer() != null) {
                            if (device.getServer().toLowerCase().contains("webos")) {
                                deviceType = "lg";
                            } else if (device.getServer().toLowerCase().contains("samsung") || device.getFriendlyName().toLowerCase().contains("samsung")) {
                                deviceType = "samsung";
                            } else if (device.getServer().toLowerCase().contains("roku") || device.getFriendlyName().toLowerCase().contains("roku")) {
                                deviceType = "roku";
                            } else if (device.getServer().toLowerCase().contains("cling") || device.getFriendlyName().toLowerCase().contains("firetv")) {
                                deviceType = "firetv";
                            } else if (device.getServer().toLowerCase().contains("linux")) {
                                deviceType = "android";
                            } else {
                                deviceType = "other";
                            }
                        } else {
                            deviceType = "android";
                        }

                        return deviceType;
                    }

                    @Override
                    public ConnectableDevice getDevice() {
                        return device;
                    }

                    @Override
                    public String getIpAddress() {
                        return device.getLastKnownIPAddress();
                    }

                    @Override
                    public CharSequence getName() {

                        return device.getFriendlyName();
                    }

                    @Override
                    public Uri getUri() {
                        return null;
                    }
                });
                // Re-sorting after each insertion keeps the rows alphabetical whichever source
                // added them.
                adapter.sort(nameComparator);
                adapter.notifyDataSetChanged();
            }

            // Updates and removals only redraw the list; a removed device's row and recorded IP
            // stay until the next reload.
            @Override
            public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
                Util.runOnUI(new Runnable() {

                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }

                });
            }

            @Override
            public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {

                Util.runOnUI(new Runnable() {

                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }

                });
            }

            @Override
            public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
            }
        };
        // Registers the device types, and pairing level ON, on the shared manager on every call.
        discoveryManager.addListener(discoverListener);
        discoveryManager.registerDefaultDeviceTypes();
        discoveryManager.setPairingLevel(DiscoveryManager.PairingLevel.ON);
    }

    /**
     * Exceptions from dismiss, for example when the window is already gone, are printed instead of
     * thrown.
     */
    private void dismissErrorDialog() {
        try {
            if (errorDialog != null) {
                if (errorDialog.isShowing()) {
                    errorDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the trimmed text as the pairing key, and hides the keyboard, only while a device is
     * pending; the dialog is dismissed in either case.
     */
    private void submitPin(EditText pinCode, InputMethodManager imm, View v) {
        if (pendingDevice != null) {
            String textValue = pinCode.getText().toString().trim();
            pendingDevice.sendPairingKey(textValue);

            imm.hideSoftInputFromWindow(pinCode.getWindowToken(), 0);
        }

        pairingDialog.dismiss();
    }

    /**
     * The cancel button dismisses the dialog and, if a device is pending, sends a fixed key string
     * instead of the typed one.
     */
    private void submitDefaultPin(InputMethodManager imm, EditText pinCode, View v) {

        pairingDialog.dismiss();

        if (pendingDevice != null) {
            pendingDevice.sendPairingKey("123456");
        }

        imm.hideSoftInputFromWindow(pinCode.getWindowToken(), 0);


    }

    /**
     * Clearing the flag lets the next showErrorDialog call build a new dialog.
     */
    private void onErrorDialogDismiss(DialogInterface dialog) {
        errorDialogShowing = false;
    }

    /**
     * Retry empties the recorded IPs first, so that devices found before are listed again by the
     * new scan.
     */
    private void onRetryClicked(View view) {
        errorDialogShowing = false;
        foundAddresses.clear();
        reloadHubs();
        errorDialog.dismiss();
    }

    /**
     * Cancel closes the dialog and finishes the host activity.
     */
    private void onCancelClicked(View view) {
        errorDialogShowing = false;
        errorDialog.dismiss();
        getActivity().finish();
    }

    /**
     * Builds a new full-screen dialog with a transparent window on each call and replaces the
     * previous reference. Because it cannot be cancelled, it closes only through its two buttons.
     */
    private void showPairingDialog() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        pairingDialog = new Dialog(getContext());
        pairingDialog.setContentView(R.layout.pin_dialoug);
        pairingDialog.setCancelable(false);
        try {
            pairingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            pairingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {

        }

        EditText pinCode = pairingDialog.findViewById(R.id.pairing_pin);

        Button cancel = pairingDialog.findViewById(R.id.pairing_cancel);

        Button ok = pairingDialog.findViewById(R.id.pairing_ok);

        ok.setOnClickListener(v -> submitPin(pinCode, imm, v));
        cancel.setOnClickListener(v -> submitDefaultPin(imm, pinCode, v));

        pairingDialog.show();
    }

    /**
     * WifiInfo.getSSID wraps a UTF-8 network name in double quotes; this removes one pair. For
     * example, "Home" with its quotes becomes Home, while a single quote character or null is
     * returned unchanged.
     */
    private static String stripQuotes(String s) {
        if (s == null) {
            return null;
        }
        int len = s.length();
        if (len > 1 && s.charAt(0) == '"' && s.charAt(len - 1) == '"') {
            return s.substring(1, len - 1);
        }
        return s;
    }

    /**
     * The hint appears only when the device has Bluetooth and it is off; otherwise the hint text
     * is emptied. The button reads "connect" when Wi-Fi is enabled and "enable" otherwise.
     */
    private void showNoWifi(Context context) {
        if (context == null) {
            return;
        }
        listLayout.setVisibility(View.GONE);
        noDevicesOverlay.setVisibility(View.GONE);
        if (noWifiOverlay.getVisibility() != View.VISIBLE) {
            noWifiOverlay.setVisibility(View.VISIBLE);
        }
        String hint = null;
        if (NetworkStatus.hasBluetooth(context) && !NetworkStatus.isBluetoothEnabled(context)) {
            hint = context.getResources().getString(R.string.searching_for_devices_bluetooth_off_hint);
        }
        if (hint == null) {
            hint = "";
        }
        noWifiHint.setText(hint);

        int wifiButtonText = R.string.action_enable_wifi;
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            wifiButtonText = R.string.action_connect_wifi;
        }
        noWifiButton.setText(context.getResources().getString(wifiButtonText));
    }

    /**
     * Shows the searching overlay and arms the 8 s timeout. The status names the network: the
     * unquoted SSID on Wi-Fi, an Ethernet label on wired links, or an unknown-network label when
     * neither gives a name. The string variant depends on Bluetooth state and on the API level
     * being above Q. With no network and no Bluetooth search, it falls back to showNoWifi and
     * leaves the status text as it was.
     */
    private void showSearching(Context context) {
        if (context == null) {
            return;
        }
        listLayout.setVisibility(View.GONE);
        noDevicesOverlay.setVisibility(View.VISIBLE);
        scheduleTimeout();
        noWifiOverlay.setVisibility(View.GONE);
        String message = null;
        if (NetworkStatus.isNetworkConnected(context)) {
            String ssid = null;

            if (NetworkStatus.isWifiConnected(context)) {
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        ssid = wifiInfo.getSSID();
                        ssid = stripQuotes(ssid);
                    }
                }
            } else {
                if (NetworkStatus.isEthernetConnected(context)) {
                    ssid = context.getResources().getString(R.string.searching_for_devices_ethernet);
                }
            }
            if (TextUtils.isEmpty(ssid)) {
                ssid = context.getResources().getString(R.string.searching_for_devices_unknown_wifi);
            }
            if (!NetworkStatus.isBluetoothEnabled(context)) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    message = context.getResources().getString(R.string.searching_for_devices_on_network_11, ssid);
                } else {
                    message = context.getResources().getString(R.string.searching_for_devices_on_network, ssid);
                    context.getResources().getString(R.string.searching_for_devices_bluetooth_off_hint);
                }
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    message = context.getResources().getString(R.string.searching_for_devices_on_network_and_bluetooth_11, ssid);
                } else {
                    message = context.getResources().getString(R.string.searching_for_devices_on_network_and_bluetooth, ssid);
                    context.getResources().getString(R.string.searching_for_devices_hint);
                }
            }
        } else if (NetworkStatus.isBluetoothSearchAvailable(context)) {
            message = context.getResources().getString(R.string.searching_for_devices_on_bluetooth);
            context.getResources().getString(R.string.searching_for_devices_wifi_off_hint);
        } else {
            showNoWifi(context);
            return;
        }

        noDevicesStatus.setText(message);
    }

    /**
     * Needs retryHandler from onCreateView; each call queues another dismissal without removing
     * earlier ones.
     */
    private void scheduleDialogDismiss() {
        retryHandler.postDelayed(dismissTask, 2000);
    }

    /**
     * Shows the retry dialog at most once until it is dismissed. The flag is set before building,
     * and every failure, such as BadTokenException when the activity's window is gone, is caught
     * so that a timeout never crashes the screen.
     */
    private void showErrorDialog() {
        try {
            if (errorDialog != null && errorDialogShowing) {
                return;
            }

            errorDialogShowing = true;

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                if (errorDialogView == null) {
                    errorDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.connection_error_dialog, null);
                }

                // The inflated view is reused across dialogs and stays attached to the previous
                // one; a view that has a parent cannot be added again, so that parent is emptied
                // first.
                if (errorDialogView.getParent() != null) {
                    ((ViewGroup) errorDialogView.getParent()).removeAllViews();
                }

                Button okay = errorDialogView.findViewById(R.id.okay_btn_id);
                Button cancel = errorDialogView.findViewById(R.id.cancel);

                okay.setOnClickListener(view -> onRetryClicked(view));

                cancel.setOnClickListener(view -> {
                    onCancelClicked(view);
                });

                try {
                    errorDialog = builder.create();
                    errorDialog.setView(errorDialogView);

                    errorDialog.setOnDismissListener(dialog -> onErrorDialogDismiss(dialog));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }

                try {
                    errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                } catch (Exception e) {
                }


                try {
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The host activity must implement this. onDeviceSelected fires only for "_androidtvremote" hubs;
     * the other types open their remote screens directly.
     */
    public interface SelectListener {
        void onDeviceSelected(HubItem item);

        void onRefreshStarted();

        void onSearching();

        void onWifiDisabled();
    }


    /**
     * Lists a TV of the older type as onDeviceAdded lists the others, unless its IP is listed.
     */
    private class ScanListener extends DeviceScanner.ScanCallback {

        @Override
        public void onDeviceFound(HubItem hub) {
            // Uses the same foundAddresses set as onDeviceAdded, so whichever source reports an IP
            // first supplies its row.
            if (foundAddresses.contains(hub.getIpAddress())) {
                return;
            }
            foundAddresses.add(hub.getIpAddress());
            noDevicesOverlay.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            adapter.add(hub);
            adapter.sort(nameComparator);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
