/*
 * Drives a networked TV as a remote control screen. The activity keeps one ConnectableDevice and
 * the capability objects taken from it, and replaces them in setDevice whenever the shared device
 * manager reports a device through deviceListener. Most buttons reach onClick, which checks the
 * device's capability string before sending a key, volume, media, power, channel, input or
 * app-launch command. The touchpad area turns gestures into mouse moves, clicks and scrolls. While
 * two fingers are held, a Timer runs AutoScrollTask, which reads scrollDx and scrollDy from this
 * activity. On each resume a background task looks up or creates a database row for the TV name
 * and reads its location id, which the settings icon passes on.
 */
package com.efs.universal.EFSLG;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.efs.universal.EFSActivities.EFSAddToRecentActivity;
import com.efs.universal.EFSConnectsdk.core.ExternalInputInfo;
import com.efs.universal.EFSConnectsdk.device.ConnectableDevice;
import com.efs.universal.EFSConnectsdk.discovery.DiscoveryManager;
import com.efs.universal.EFSConnectsdk.service.capability.ExternalInputControl;
import com.efs.universal.EFSConnectsdk.service.capability.KeyControl;
import com.efs.universal.EFSConnectsdk.service.capability.Launcher;
import com.efs.universal.EFSConnectsdk.service.capability.MediaControl;
import com.efs.universal.EFSConnectsdk.service.capability.MouseControl;
import com.efs.universal.EFSConnectsdk.service.capability.PowerControl;
import com.efs.universal.EFSConnectsdk.service.capability.TVControl;
import com.efs.universal.EFSConnectsdk.service.capability.VolumeControl;
import com.efs.universal.EFSConnectsdk.service.command.ServiceCommandError;
import com.efs.universal.EFSConnectsdk.service.sessions.LaunchSession;
import com.efs.universal.tv.remote.alltvremote.control.R;

import app.ads.InterstitialAdManager;
import app.ads.NativeAdManager;
import roomdata.DatabaseHelper;
import roomdata.DeviceRecord;
import app.ir.AppPrefs;
import app.ir.AppUtils;
import ir.Feedback;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class LGRetmoteActivity extends AppCompatActivity implements View.OnClickListener {

    TextView remoteTab;
    TextView touchpadTab;
    TextView appsTab;
    ConstraintLayout remoteTabView;
    ConstraintLayout touchpadTabView;
    ImageView appSettingIcon;
    ImageView mirrorIcon;
    /**
     * The device being controlled. It is the only source from which setDevice fills the capability
     * fields below, and it stays null until a device has been passed to setDevice.
     */
    private ConnectableDevice connectedDevice;
    /**
     * Session of the last app opened by the guide, settings, search or recording buttons. Each of
     * those buttons closes it before launching the next app.
     */
    LaunchSession launchSession;
    /**
     * All eight capability fields change together in setDevice. Each takes whatever getCapability
     * returns for its interface, and all are null while no device is set.
     */
    private Launcher launcher;
    private MouseControl mouseControl;
    private KeyControl keyControl;
    private VolumeControl volumeControl;
    private MediaControl mediaControl;
    private PowerControl powerControl;
    private TVControl tvControl;
    private ExternalInputControl externalInputControl;

    public ImageView padUpIcon, padLeftIcon, padRightIcon, padDownIcon, remoteBackIcon, touchBackIcon, homeIcon,
            touchHomeIcon, volUpIcon, volDownIcon, touchVolUpIcon, touchVolDownIcon, playIcon, pauseIcon,
            stopIcon, channelUpIcon, channelDownIcon, rewindIcon, forwardIcon, sourceIcon, settingIcon,
            searchIcon, recordingIcon, exitIcon, guideIcon, muteIcon, unmuteIcon, numTabIcon, trackTabIcon,
            padTabIcon, keyboardIcon, numberIcon, moreOptionsIcon, powerIcon, redIcon, greenIcon, yellowIcon, blueIcon;
    /**
     * Touchpad surface. It gets its touch listener only from enableTouchpad, which onClick calls
     * when this view is clicked.
     */
    public View trackLayout;
    /**
     * Text of the row last tapped in the input dialog. It keeps its value between dialog openings
     * and is null until the first tap.
     */
    public String selectedSource;
    TextView oneLabel, twoLabel, threeLabel, fourLabel, fiveLabel, sixLabel, sevenLabel, eightLabel, nineLabel, zeroLabel, dashLabel, enterLabel;
    ConstraintLayout numbersLayout, padLayout;
    /**
     * Replaced by every showSourceDialog call. sourceListListener always fills whichever adapter
     * is current.
     */
    ArrayAdapter sourceAdapter;
    /**
     * True from ACTION_DOWN until ACTION_UP of the touchpad gesture.
     */
    boolean pointerDown = false;
    /**
     * Set once the finger has moved more than 10 px on either axis from the down point, and
     * cleared on release.
     */
    boolean scrolling = false;
    /**
     * Latches true once any event in the gesture has two or more pointers. It stays true until
     * ACTION_UP, even if one finger lifts earlier.
     */
    boolean twoFingers = false;
    /**
     * Down position. It is the reference for the 10 px threshold and for the two-finger scroll
     * offsets.
     */
    float downX;
    float downY;
    Button okButton;
    public Feedback lastFeedback;
    /**
     * Event time of ACTION_DOWN. MotionEvent times use the uptimeMillis base, so this value can be
     * subtracted from SystemClock.uptimeMillis to time the 1000 ms hold.
     */
    long downTime = 0;
    /**
     * One background thread serves every auto-scroll for the activity's whole life. Once onDestroy
     * cancels it, it can schedule nothing more.
     */
    Timer scrollTimer = new Timer();
    /**
     * Non-null only while an auto-scroll is scheduled. A TimerTask can be scheduled only once, so
     * each gesture needs a new one, and this field is set back to null on release.
     */
    TimerTask autoScrollTask;
    AppPrefs remoteHelper;

    /**
     * onCreate replaces this with the "tv_name" intent extra, which is null when the intent lacks
     * it. The value serves as the database lookup key and as the "brand_name" extra.
     */
    String tvName = "";
    /**
     * Written by TvRecordLoadTask on its background thread and read on the UI thread when the
     * settings icon opens the add-to-recent screen. It stays 0 when no row existed for tvName.
     */
    int locationId = 0;
    /**
     * Casts each delivered value to ConnectableDevice and hands it to setDevice, so a delivered
     * null clears every capability field.
     */
    private final Observer deviceListener = new Observer() {
        @Override
        public void onChanged(Object o) {
            onDeviceChanged((ConnectableDevice) o);
        }

        public void onDeviceChanged(ConnectableDevice connectableDevice) {
            setDevice(connectableDevice);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lg_remote_layout);
        // Registered before the setDevice call below and removed in onDestroy, so device updates
        // reach only a live activity.
        AppUtils.deviceManager.addListener(deviceListener);
        ActionBar ab = getSupportActionBar();
        // Throws a NullPointerException at once if getSupportActionBar() returns null.
        Objects.requireNonNull(ab).hide();
        findViewById(R.id.back_btn).setOnClickListener(this::onBackClicked);
        remoteHelper = AppPrefs.getInstance(this);
        new NativeAdManager().loadNativeAd(this, (FrameLayout) findViewById(R.id.native_ad_id), false);
        tvName = getIntent().getStringExtra("tv_name");

        remoteTab = (TextView) findViewById(R.id.tab_remote);
        touchpadTab = (TextView) findViewById(R.id.tab_touchpad);
        appsTab = (TextView) findViewById(R.id.tab_apps);
        appSettingIcon = (ImageView) findViewById(R.id.app_setting_btn);
        mirrorIcon = (ImageView) findViewById(R.id.mirror_btn);
        remoteTabView = (ConstraintLayout) findViewById(R.id.remote_tab_view);
        touchpadTabView = (ConstraintLayout) findViewById(R.id.touchpad_tab_view);
        // Starts on the remote tab with the touchpad tab view hidden.
        selectTab(0);
        remoteTab.setOnClickListener(this::onRemoteTabClicked);
        touchpadTab.setOnClickListener(this::onTouchpadTabClicked);
        appsTab.setOnClickListener(this::onAppsTabClicked);
        appSettingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad manager reports through willShow. Either way the add-to-recent screen
                // opens afterwards, and the action counter is reset only when willShow is true.
                InterstitialAdManager.getInstance().showWithActionCounter(LGRetmoteActivity.this, willShow -> {
                    openAddToRecent(willShow);
                });
            }

            private void openAddToRecent(boolean reset) {
                if (reset)
                    remoteHelper.setUserActionCounter(0);
                // The receiving screen gets the TV name, the fixed type "WIFI", and the location
                // id last read by TvRecordLoadTask (0 if none).
                startActivity(new Intent(LGRetmoteActivity.this, EFSAddToRecentActivity.class)
                        .putExtra("brand_name", tvName).putExtra("tv_type", "WIFI")
                        .putExtra("loc", locationId));
            }
        });
        mirrorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the system cast settings by action string. When no activity handles
                    // it, startActivity throws, and the catch shows a toast instead.
                    startActivity(new Intent("android.settings.CAST_SETTINGS"));
                } catch (Exception e) {
                    AppUtils.showToast(LGRetmoteActivity.this, "Device not supported Screencast Feature");
                }
            }
        });
        lastFeedback = new Feedback();
        // Runs connectedDevice back through setDevice so the capability fields match it. While no
        // device has been delivered yet, connectedDevice is null and every field is cleared.
        // AppUtils.refreshDevice also runs here.
        setDevice(connectedDevice);

        padUpIcon = (ImageView) findViewById(R.id.pad_up);
        padLeftIcon = (ImageView) findViewById(R.id.pad_left);
        padRightIcon = (ImageView) findViewById(R.id.pad_right);
        padDownIcon = (ImageView) findViewById(R.id.pad_down);
        homeIcon = (ImageView) findViewById(R.id.home_btn);
        touchHomeIcon = (ImageView) findViewById(R.id.home_touch_btn);
        remoteBackIcon = (ImageView) findViewById(R.id.remote_back_btn);
        touchBackIcon = (ImageView) findViewById(R.id.touch_remote_back_btn);
        okButton = (Button) findViewById(R.id.ok_btn);
        volUpIcon = (ImageView) findViewById(R.id.vol_up_id);
        touchVolUpIcon = (ImageView) findViewById(R.id.touch_vol_up_btn);
        volDownIcon = (ImageView) findViewById(R.id.vol_down_id);
        touchVolDownIcon = (ImageView) findViewById(R.id.touch_vol_down_btn);
        muteIcon = (ImageView) findViewById(R.id.muteButton);
        unmuteIcon = (ImageView) findViewById(R.id.unmute_btn_id);
        keyboardIcon = (ImageView) findViewById(R.id.keyboard_btn);
        numberIcon = (ImageView) findViewById(R.id.number_btn);
        moreOptionsIcon = (ImageView) findViewById(R.id.more_options_btn);

        playIcon = (ImageView) findViewById(R.id.play_btn);
        pauseIcon = (ImageView) findViewById(R.id.pause_btn);
        stopIcon = (ImageView) findViewById(R.id.stop_btn);
        powerIcon = (ImageView) findViewById(R.id.power_btn);
        channelDownIcon = (ImageView) findViewById(R.id.channel_down_id);
        channelUpIcon = (ImageView) findViewById(R.id.channel_up_id);
        guideIcon = (ImageView) findViewById(R.id.guide_btn);
        rewindIcon = (ImageView) findViewById(R.id.rewind_btn);
        forwardIcon = (ImageView) findViewById(R.id.forward_btn);
        trackLayout = findViewById(R.id.track_layout);
        numbersLayout = (ConstraintLayout) findViewById(R.id.numbers_layout);
        padLayout = (ConstraintLayout) findViewById(R.id.dpad_lo);

        oneLabel = (TextView) findViewById(R.id.btn_one);
        twoLabel = (TextView) findViewById(R.id.btn_two);
        threeLabel = (TextView) findViewById(R.id.btn_three);
        fourLabel = (TextView) findViewById(R.id.btn_four);
        fiveLabel = (TextView) findViewById(R.id.btn_five);
        sixLabel = (TextView) findViewById(R.id.btn_six);
        sevenLabel = (TextView) findViewById(R.id.btn_seven);
        eightLabel = (TextView) findViewById(R.id.btn_eight);
        nineLabel = (TextView) findViewById(R.id.btn_nine);
        zeroLabel = (TextView) findViewById(R.id.btn_zero);
        dashLabel = (TextView) findViewById(R.id.dash_btn);
        enterLabel = (TextView) findViewById(R.id.enter_btn);
        sourceIcon = (ImageView) findViewById(R.id.source_btn);
        settingIcon = (ImageView) findViewById(R.id.setting_btn);
        searchIcon = (ImageView) findViewById(R.id.search_btn);
        recordingIcon = (ImageView) findViewById(R.id.recording_btn);
        exitIcon = (ImageView) findViewById(R.id.exit_btn);

        numTabIcon = (ImageView) findViewById(R.id.num_btn);
        trackTabIcon = (ImageView) findViewById(R.id.track_btn);
        padTabIcon = (ImageView) findViewById(R.id.pad_btn);
        redIcon = (ImageView) findViewById(R.id.r_btn);
        greenIcon = (ImageView) findViewById(R.id.g_btn);
        yellowIcon = (ImageView) findViewById(R.id.y_btn);
        blueIcon = (ImageView) findViewById(R.id.b_btn);

        // Every button below shares this activity as its listener, and onClick tells them apart by
        // view id.
        padUpIcon.setOnClickListener(this);
        padLeftIcon.setOnClickListener(this);
        padRightIcon.setOnClickListener(this);
        padDownIcon.setOnClickListener(this);
        homeIcon.setOnClickListener(this);
        touchHomeIcon.setOnClickListener(this);
        remoteBackIcon.setOnClickListener(this);
        touchBackIcon.setOnClickListener(this);
        okButton.setOnClickListener(this);
        volUpIcon.setOnClickListener(this);
        touchVolUpIcon.setOnClickListener(this);
        muteIcon.setOnClickListener(this);
        unmuteIcon.setOnClickListener(this);
        keyboardIcon.setOnClickListener(this);
        moreOptionsIcon.setOnClickListener(this);
        numberIcon.setOnClickListener(this);
        volDownIcon.setOnClickListener(this);
        touchVolDownIcon.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        pauseIcon.setOnClickListener(this);
        stopIcon.setOnClickListener(this);
        powerIcon.setOnClickListener(this);
        channelDownIcon.setOnClickListener(this);
        channelUpIcon.setOnClickListener(this);
        guideIcon.setOnClickListener(this);
        rewindIcon.setOnClickListener(this);
        forwardIcon.setOnClickListener(this);
        numTabIcon.setOnClickListener(this);
        trackTabIcon.setOnClickListener(this);
        padTabIcon.setOnClickListener(this);
        oneLabel.setOnClickListener(this);
        twoLabel.setOnClickListener(this);
        threeLabel.setOnClickListener(this);
        fourLabel.setOnClickListener(this);
        fiveLabel.setOnClickListener(this);
        sixLabel.setOnClickListener(this);
        sevenLabel.setOnClickListener(this);
        eightLabel.setOnClickListener(this);
        nineLabel.setOnClickListener(this);
        zeroLabel.setOnClickListener(this);
        dashLabel.setOnClickListener(this);
        enterLabel.setOnClickListener(this);
        sourceIcon.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        recordingIcon.setOnClickListener(this);
        exitIcon.setOnClickListener(this);
        // A click on the touchpad surface is what installs its touch handler, through onClick
        // calling enableTouchpad.
        trackLayout.setOnClickListener(this);
        redIcon.setOnClickListener(this);
        greenIcon.setOnClickListener(this);
        blueIcon.setOnClickListener(this);
        yellowIcon.setOnClickListener(this);

        // Only a mouse capability already present at this point gets connectMouse here.
        if (getMouseControl() != null)
            getMouseControl().connectMouse();


    }

    public ExternalInputControl getExternalInputControl() {
        return externalInputControl;
    }

    public KeyControl getKeyControl() {
        return keyControl;
    }

    public Launcher getLauncher() {
        return launcher;
    }

    public MediaControl getMediaControl() {
        return mediaControl;
    }

    /**
     * Also read by AutoScrollTask on the timer thread, so it may see the value change between its
     * null check and its use.
     */
    public MouseControl getMouseControl() {
        return mouseControl;
    }

    public PowerControl getPowerControl() {
        return powerControl;
    }

    public ConnectableDevice getConnectedDevice() {
        return connectedDevice;
    }

    public TVControl getTvControl() {
        return tvControl;
    }

    public VolumeControl getVolumeControl() {
        return volumeControl;
    }

    /**
     * Called from the launch callbacks in onClick with the session of the app just opened.
     */
    public void setLaunchSession(LaunchSession launchSession) {
        this.launchSession = launchSession;
    }

    /**
     * The listener returns true for every event. After this runs, the view's own click handling,
     * which triggered this call, no longer receives touches. Calling it again only replaces the
     * listener.
     */
    public void enableTouchpad() {
        trackLayout.setOnTouchListener((view, motionEvent) -> {
            return handleTouchpadEvent(view, motionEvent);
        });
    }

    /**
     * Index 0 and any unknown value show the remote tab, so selectTab(7) behaves like
     * selectTab(0). Index 1 shows the touchpad tab. Index 2 only shows a toast and leaves the
     * previous tab visible and styled.
     */
    public void selectTab(int tabPos) {
        if (tabPos == 0) {
            remoteTab.setBackground(getResources().getDrawable(R.drawable.remote_selected_tab_bg));
            touchpadTab.setBackground(null);
            appsTab.setBackground(null);
            remoteTab.setTextColor(getResources().getColor(R.color.white));
            touchpadTab.setTextColor(getResources().getColor(R.color.text_color));
            appsTab.setTextColor(getResources().getColor(R.color.text_color));
            remoteTabView.setVisibility(View.VISIBLE);
            touchpadTabView.setVisibility(View.GONE);
        } else if (tabPos == 1) {
            remoteTab.setBackground(null);
            touchpadTab.setBackground(getResources().getDrawable(R.drawable.remote_selected_tab_bg));
            appsTab.setBackground(null);
            remoteTab.setTextColor(getResources().getColor(R.color.text_color));
            touchpadTab.setTextColor(getResources().getColor(R.color.white));
            appsTab.setTextColor(getResources().getColor(R.color.text_color));
            remoteTabView.setVisibility(View.GONE);
            touchpadTabView.setVisibility(View.VISIBLE);
        } else if (tabPos == 2) {
            Toast.makeText(this, "Coming Soon!!", Toast.LENGTH_SHORT).show();
        } else {
            remoteTab.setBackground(getResources().getDrawable(R.drawable.remote_selected_tab_bg));
            touchpadTab.setBackground(null);
            appsTab.setBackground(null);
            remoteTab.setTextColor(getResources().getColor(R.color.white));
            touchpadTab.setTextColor(getResources().getColor(R.color.text_color));
            appsTab.setTextColor(getResources().getColor(R.color.text_color));
            remoteTabView.setVisibility(View.VISIBLE);
            touchpadTabView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows exactly one of the numbers, pad and track layouts, tints its tab icon white and tints
     * the other two with ic_alpha. Unknown values behave like 0.
     */
    public void selectPage(int page) {
        if (page == 0) {
            numbersLayout.setVisibility(View.VISIBLE);
            padLayout.setVisibility(View.GONE);
            trackLayout.setVisibility(View.GONE);
            numTabIcon.setColorFilter(getResources().getColor(R.color.white));
            padTabIcon.setColorFilter(getResources().getColor(R.color.ic_alpha));
            trackTabIcon.setColorFilter(getResources().getColor(R.color.ic_alpha));
        } else if (page == 1) {
            padLayout.setVisibility(View.VISIBLE);
            numbersLayout.setVisibility(View.GONE);
            trackLayout.setVisibility(View.GONE);
            numTabIcon.setColorFilter(getResources().getColor(R.color.ic_alpha));
            padTabIcon.setColorFilter(getResources().getColor(R.color.white));
            trackTabIcon.setColorFilter(getResources().getColor(R.color.ic_alpha));
        } else if (page == 2) {
            numbersLayout.setVisibility(View.GONE);
            padLayout.setVisibility(View.GONE);
            trackLayout.setVisibility(View.VISIBLE);
            numTabIcon.setColorFilter(getResources().getColor(R.color.ic_alpha));
            padTabIcon.setColorFilter(getResources().getColor(R.color.ic_alpha));
            trackTabIcon.setColorFilter(getResources().getColor(R.color.white));
        } else {
            numbersLayout.setVisibility(View.VISIBLE);
            padLayout.setVisibility(View.GONE);
            trackLayout.setVisibility(View.GONE);
            numTabIcon.setColorFilter(getResources().getColor(R.color.white));
            padTabIcon.setColorFilter(getResources().getColor(R.color.ic_alpha));
            trackTabIcon.setColorFilter(getResources().getColor(R.color.ic_alpha));
        }

    }

    // Translates touchpad gestures into mouse moves, clicks and (two-finger) scrolls on the TV.
    private boolean handleTouchpadEvent(View view, MotionEvent motionEvent) {
        // Snapshots are taken before ACTION_UP clears the flags, so the release branch below can
        // still tell whether the gesture was a scroll and whether it used two fingers.
        boolean wasScrolling = scrolling;
        boolean wasTwoFingers = twoFingers;
        // Once any event carries more than one pointer, the flag stays set for the rest of the
        // gesture.
        twoFingers = twoFingers || motionEvent.getPointerCount() > 1;
        // Only DOWN and UP change state here. MOVE, POINTER_DOWN and every other action fall
        // straight through to the shared logic below.
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The gesture is the touchpad's: the ScrollView around it must not take the drag.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                pointerDown = true;
                downTime = motionEvent.getEventTime();
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                pointerDown = false;
                scrolling = false;
                twoFingers = false;
                // NaN marks "no previous sample" for the next gesture's first event.
                lastX = Float.NaN;
                lastY = Float.NaN;
                break;
        }
        float difX, difY;
        if (lastX == Float.NaN && lastY == Float.NaN) {
            difX = difY = 0;
        } else {
            // Rounded change since the previous event. When lastX is NaN the difference is NaN,
            // and Math.round of a NaN float returns 0, so the first event after a reset yields a 0
            // delta.
            difX = Math.round(motionEvent.getX() - lastX);
            difY = Math.round(motionEvent.getY() - lastY);
        }
        // Updated after the deltas are computed, so the next event measures from this one.
        lastX = motionEvent.getX();
        lastY = motionEvent.getY();

        // Offsets are measured from the down point, not summed from deltas, so slow drifting still
        // crosses the threshold once it totals more than 10 px.
        float absDifX = Math.abs(motionEvent.getX() - downX);
        float absDifY = Math.abs(motionEvent.getY() - downY);
        // Either axis passing 10 px is enough. A drag from (100,100) to (115,105) starts scrolling
        // because dx is 15. A purely horizontal or vertical drag also qualifies.
        if (pointerDown && !scrolling && (absDifX > 10 || absDifY > 10)) {
            scrolling = true;
        }

        if (pointerDown && scrolling) {
            // A move that is zero on both axes sends nothing, but the event is still consumed.
            if (difX == 0 && difY == 0)
                return true;
            // Signs are taken before the absolute values because Math.pow with a negative base and
            // exponent 1.1 returns NaN.
            int signY = (difY >= 0) ? 1 : -1;
            int signX = (difX >= 0) ? 1 : -1;
            float modX = Math.abs(difX);
            float modY = Math.abs(difY);
            // Slight acceleration for larger movements
            modX = signX * Math.round(Math.pow(modX, 1.1));
            modY = signY * Math.round(Math.pow(modY, 1.1));
            // One finger moves the pointer by the accelerated delta on each event.
            if (!twoFingers) {
                if (getMouseControl() != null)
                    getMouseControl().move(modX, modY);
            } else {
                // Two fingers send nothing immediately. The offset from the down point is kept for
                // AutoScrollTask, and a single scroll is sent on release.
                long now = SystemClock.uptimeMillis();
                // The int cast truncates toward zero, so an offset of -40.7 px becomes -40.
                scrollDx = (int) (motionEvent.getX() - downX);
                scrollDy = (int) (motionEvent.getY() - downY);
                // Auto-scroll starts only after the fingers have been down for more than 1000 ms,
                // and the null check keeps it to one task per gesture. Example: down at uptime
                // 5000 and a move at 6200 gives 1200 > 1000, so scrolls begin 100 ms later and
                // repeat every 750 ms, each using the latest scrollDx and scrollDy.
                if (now - downTime > 1000 && autoScrollTask == null) {
                    Log.d("main", "starting autoscroll");
                    autoScrollTask = new AutoScrollTask(this);
                    scrollTimer.schedule(autoScrollTask, 100, 750);
                }
            }
        } else {
            // pointerDown is false only on ACTION_UP or before any DOWN, so this is a release with
            // no scroll started. Down at (100,100) and up at (105,103) moves at most 5 px, so a
            // click is sent. While the finger is down but still within 10 px, neither branch sends
            // anything.
            if (!pointerDown && !wasScrolling) {
                if (getMouseControl() != null)
                    getMouseControl().click();
            } else {
                // Release after a two-finger scroll sends one unaccelerated scroll by the total
                // offset. Down at (200,300) and up at (200,180) sends scroll(0, -120). Release
                // after a one-finger drag sends nothing.
                if (!pointerDown && wasScrolling && wasTwoFingers) {
                    difX = motionEvent.getX() - downX;
                    difY = motionEvent.getY() - downY;
                    if (getMouseControl() != null)
                        getMouseControl().scroll(difX, difY);
                    Log.d("main", "sending scroll " + difX + " ," + difY);
                }
            }
        }
        // Release always stops auto-scroll. Setting the task to null lets the next two-finger hold
        // create a new one.
        if (!pointerDown) {
            scrolling = false;
            if (autoScrollTask != null) {
                autoScrollTask.cancel();
                autoScrollTask = null;
                Log.d("main", "ending autoscroll");
            }
        }
        // Every event is consumed. A view that does not consume ACTION_DOWN receives no MOVE or UP
        // for that gesture.
        return true;
    }

    /**
     * Colors the child at index pos blue and every other child transparent. It then stores the
     * adapter's item text at pos, which sendSelectedSource later sends as the input id.
     */
    private void highlightSource(ListView list, AdapterView<?> av, View v, int pos, long id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (pos == i) {
                list.getChildAt(i).setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
            } else {
                list.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
            }
        }
        selectedSource = (String) av.getItemAtPosition(pos);
    }

    /**
     * Replaces the adapter's contents with each input's id, in the order received. Clearing first
     * keeps a repeated answer from duplicating rows. onError changes nothing, so a new dialog's
     * list stays empty.
     */
    private ExternalInputControl.ExternalInputListListener sourceListListener = new ExternalInputControl.ExternalInputListListener() {
        @Override
        public void onSuccess(List<ExternalInputInfo> externalInputInfos) {
            sourceAdapter.clear();
            for (int i = 0; i < externalInputInfos.size(); i++) {
                String source = externalInputInfos.get(i).getId();
                sourceAdapter.add(source);
            }
        }

        @Override
        public void onError(ServiceCommandError error) {

        }
    };

    /**
     * Each call builds a new dialog and a new adapter, and the old adapter is dropped.
     */
    private void showSourceDialog() {
        Dialog sourceDialog = new Dialog(this);
        sourceDialog.setContentView(R.layout.source_dialog);
        sourceDialog.getWindow().setLayout(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        try {
            sourceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception le) {
        }
        ImageView closeDialogX = (ImageView) sourceDialog.findViewById(R.id.close_source_dialog);
        Button sourceOkButton = (Button) sourceDialog.findViewById(R.id.source_ok_btn);
        ListView sourceListView = (ListView) sourceDialog.findViewById(R.id.sourceListView);
        sourceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The adapter must exist before the request below, because sourceListListener writes into
        // sourceAdapter when the answer arrives.
        sourceAdapter = new ArrayAdapter(this, R.layout.listview_item);
        sourceListView.setAdapter(sourceAdapter);
        // Asked for once its adapter exists, which sourceListListener fills.
        if (getConnectedDevice() != null) {
            // The input list is requested only when the device reports "ExternalInputControl.List"
            // and the capability object is present. Otherwise the dialog opens with an empty list.
            if (getConnectedDevice().hasCapability("ExternalInputControl.List")) {
                ExternalInputControl externalInputControl = getExternalInputControl();
                if (externalInputControl != null)
                    externalInputControl.getExternalInputList(sourceListListener);
            }
        }
        sourceListView.setOnItemClickListener((av, v, pos, id) -> {
            highlightSource(sourceListView, av, v, pos, id);
        });
        // OK sends the chosen input and closes the dialog. The X only closes it.
        sourceOkButton.setOnClickListener((View v) -> sendSelectedSource(sourceDialog, v));
        closeDialogX.setOnClickListener((View v) -> LGRetmoteActivity.dismissDialog(sourceDialog, v));
        sourceDialog.show();
    }

    /**
     * Sending requires "ExternalInputControl.Set" and a capability object. The dialog is dismissed
     * in every case, even when nothing was sent.
     */
    private void sendSelectedSource(Dialog dialog, View v) {
        if (getConnectedDevice() != null)
            if (getConnectedDevice().hasCapability("ExternalInputControl.Set")) {
                ExternalInputControl externalInputControl = getExternalInputControl();
                if (externalInputControl != null) {
                    ExternalInputInfo externalInputInfo = new ExternalInputInfo();
                    // The info carries only the id. If no row has been tapped since the activity
                    // started, the id is null. A choice from an earlier dialog is sent again if no
                    // row was tapped this time.
                    externalInputInfo.setId(selectedSource);
                    // The null listener means the outcome is not reported back here.
                    externalInputControl.setExternalInput(externalInputInfo, null);
                }
            }
        dialog.dismiss();
    }

    /**
     * Central point where the device and its capabilities change. It is called from onCreate and
     * from deviceListener. A null device clears all eight fields; otherwise each field is asked
     * for from the new device.
     */
    public void setDevice(ConnectableDevice device) {
        connectedDevice = device;
        if (device == null) {
            launcher = null;
            mouseControl = null;
            keyControl = null;
            volumeControl = null;
            mediaControl = null;
            powerControl = null;
            tvControl = null;
            externalInputControl = null;
        } else {
            launcher = connectedDevice.getCapability(Launcher.class);
            mouseControl = connectedDevice.getCapability(MouseControl.class);
            keyControl = connectedDevice.getCapability(KeyControl.class);
            volumeControl = connectedDevice.getCapability(VolumeControl.class);
            mediaControl = connectedDevice.getCapability(MediaControl.class);
            powerControl = connectedDevice.getCapability(PowerControl.class);
            tvControl = connectedDevice.getCapability(TVControl.class);
            externalInputControl = connectedDevice.getCapability(ExternalInputControl.class);
        }
        // Runs for both null and non-null devices.
        AppUtils.refreshDevice(this);
    }

    @Override
    public void onBackPressed() {
        // Discovery is stopped and then the DiscoveryManager singleton is destroyed, before the
        // default back handling finishes the activity. The header back button also comes here.
        DiscoveryManager.getInstance().stop();
        DiscoveryManager.destroy();
        super.onBackPressed();
    }

    /**
     * Most branches follow the same gate: a device is set, it reports the capability string, and
     * often the capability object is non-null. Commands are sent with a null listener, so results
     * are not reported. Some branches also store a new Feedback in lastFeedback.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.pad_up) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("KeyControl.Up")) {
                    KeyControl keyControl = getKeyControl();
                    if (keyControl != null) {
                        keyControl.up(null);
                        lastFeedback = new Feedback(true, 200, "UpClicked");
                    }
                }
        } else if (id == R.id.pad_down) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("KeyControl.Down")) {
                    KeyControl keyControl = getKeyControl();
                    if (keyControl != null) {
                        keyControl.down(null);
                        lastFeedback = new Feedback(true, 200, "DownClicked");
                    }
                }
        } else if (id == R.id.pad_right) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("KeyControl.Right")) {
                    KeyControl keyControl = getKeyControl();
                    if (keyControl != null) {
                        keyControl.right(null);
                        lastFeedback = new Feedback(true, 200, "RightClicked");
                    }
                }
        } else if (id == R.id.pad_left) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("KeyControl.Left")) {
                    KeyControl keyControl = getKeyControl();
                    if (keyControl != null) {
                        keyControl.left(null);
                        lastFeedback = new Feedback(true, 200, "LeftClicked");
                    }
                }
        } else if (id == R.id.remote_back_btn || id == R.id.touch_remote_back_btn || id == R.id.exit_btn) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("KeyControl.Back")) {
                    KeyControl keyControl = getKeyControl();
                    if (keyControl != null) {
                        keyControl.back(null);
                    }
                }
        } else if (id == R.id.home_btn) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("KeyControl.Home")) {
                    KeyControl keyControl = getKeyControl();
                    if (keyControl != null) {
                        keyControl.home(null);
                        lastFeedback = new Feedback(true, 200, "HomeClicked");
                    }
                }
        } else if (id == R.id.home_touch_btn) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("KeyControl.Home")) {
                    KeyControl keyControl = getKeyControl();
                    if (keyControl != null) {
                        keyControl.home(null);
                        lastFeedback = new Feedback(true, 200, "HomeClicked");
                    }
                }
        } else if (id == R.id.ok_btn) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("KeyControl.OK")) {
                    KeyControl keyControl = getKeyControl();
                    if (keyControl != null) {
                        keyControl.ok(null);
                        lastFeedback = new Feedback(true, 200, "Clicked");
                    }
                }
        } else if (id == R.id.vol_up_id) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("VolumeControl.UpDown")) {
                    VolumeControl volumeControl = getVolumeControl();
                    if (volumeControl != null) {
                        volumeControl.volumeUp(null);
                        lastFeedback = new Feedback(true, 200, "VolumeIncreased");
                    }
                }
        } else if (id == R.id.touch_vol_up_btn) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("VolumeControl.UpDown")) {
                    VolumeControl volumeControl = getVolumeControl();
                    if (volumeControl != null) {
                        volumeControl.volumeUp(null);
                        lastFeedback = new Feedback(true, 200, "VolumeIncreased");
                    }
                }
        } else if (id == R.id.vol_down_id) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("VolumeControl.UpDown")) {
                    VolumeControl volumeControl = getVolumeControl();
                    if (volumeControl != null) {
                        volumeControl.volumeDown(null);
                        lastFeedback = new Feedback(true, 200, "VolumeDecreased");
                    }
                }
        } else if (id == R.id.touch_vol_down_btn) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("VolumeControl.UpDown")) {
                    VolumeControl volumeControl = getVolumeControl();
                    if (volumeControl != null) {
                        volumeControl.volumeDown(null);
                        lastFeedback = new Feedback(true, 200, "VolumeDecreased");
                    }
                }
        } else if (id == R.id.muteButton) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("VolumeControl.Any")) {
                    lastFeedback = new Feedback(true, 200, "MuteMedia");
                }
        } else if (id == R.id.unmute_btn_id) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("VolumeControl.Any")) {
                    lastFeedback = new Feedback(true, 200, "UnMuteMedia");
                }
        } else if (id == R.id.keyboard_btn) {
            AppUtils.showToast(this, "Coming Soon!");
        } else if (id == R.id.more_options_btn) {
            AppUtils.showToast(this, "Coming Soon!");
        } else if (id == R.id.number_btn) {
            AppUtils.showToast(this, "Coming Soon!");
        } else if (id == R.id.play_btn) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("MediaControl.Play")) {
                    MediaControl mediaControl = getMediaControl();
                    mediaControl.play(null);
                }
        } else if (id == R.id.pause_btn) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("MediaControl.Pause")) {
                    MediaControl mediaControl = getMediaControl();
                    mediaControl.pause(null);
                }
        } else if (id == R.id.stop_btn) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("MediaControl.Stop")) {
                    MediaControl mediaControl = getMediaControl();
                    mediaControl.stop(null);
                }

        } else if (id == R.id.rewind_btn) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("MediaControl.Rewind")) {
                    MediaControl mediaControl = getMediaControl();
                    mediaControl.rewind(null);
                }
        } else if (id == R.id.forward_btn) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("MediaControl.FastForward")) {
                    MediaControl mediaControl = getMediaControl();
                    mediaControl.fastForward(null);
                }
        } else if (id == R.id.power_btn) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("PowerControl.Off")) {
                    // Feedback is recorded before the power-off command is sent.
                    lastFeedback = new Feedback(true, 200, "PowerOFF");
                    PowerControl powerControl = getPowerControl();
                    powerControl.powerOff(null);
                }
        } else if (id == R.id.channel_down_id) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("TVControl.Channel.Down")) {
                    TVControl tvControl = getTvControl();
                    tvControl.channelDown(null);
                }
        } else if (id == R.id.channel_up_id) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasCapability("TVControl.Channel.Up")) {
                    TVControl tvControl = getTvControl();
                    tvControl.channelUp(null);
                }
        } else if (id == R.id.track_layout) {
            enableTouchpad();
        } else if (id == R.id.num_btn) {
            selectPage(0);
        } else if (id == R.id.pad_btn) {
            selectPage(1);
        } else if (id == R.id.track_btn) {
            selectPage(2);
        } else if (id == R.id.source_btn) {
            showSourceDialog();
        } else if (id == R.id.guide_btn) {
            if (launchSession != null) {
                launchSession.close(null);
            }
            if (getConnectedDevice() != null) {
                if (getConnectedDevice().hasCapability("Launcher.App.List")) {
                    Launcher launcher = getLauncher();
                    // The app is chosen by the id string passed here; the settings, search and
                    // recording branches differ only in this id.
                    launcher.launchApp("com.webos.app.tvguide", new Launcher.AppLaunchListener() {
                        @Override
                        public void onSuccess(LaunchSession object) {
                            setLaunchSession(object);
                        }

                        @Override
                        public void onError(ServiceCommandError error) {

                        }
                    });
                }
            }
        } else if (id == R.id.setting_btn) {
            if (launchSession != null) {
                launchSession.close(null);
            }
            if (getConnectedDevice() != null) {
                if (getConnectedDevice().hasCapability("Launcher.App.List")) {
                    Launcher launcher = getLauncher();
                    launcher.launchApp("com.palm.app.settings", new Launcher.AppLaunchListener() {
                        @Override
                        public void onSuccess(LaunchSession object) {
                            setLaunchSession(object);
                        }

                        @Override
                        public void onError(ServiceCommandError error) {

                        }
                    });
                }
            }
        } else if (id == R.id.search_btn) {
            if (launchSession != null) {
                launchSession.close(null);
            }
            if (getConnectedDevice() != null) {
                if (getConnectedDevice().hasCapability("Launcher.App.List")) {
                    Launcher launcher = getLauncher();
                    launcher.launchApp("com.webos.app.voice", new Launcher.AppLaunchListener() {
                        @Override
                        public void onSuccess(LaunchSession object) {
                            setLaunchSession(object);
                        }

                        @Override
                        public void onError(ServiceCommandError error) {

                        }
                    });
                }
            }
        } else if (id == R.id.recording_btn) {
            if (launchSession != null) {
                launchSession.close(null);
            }
            if (getConnectedDevice() != null) {
                if (getConnectedDevice().hasCapability("Launcher.App.List")) {
                    Launcher launcher = getLauncher();
                    launcher.launchApp("com.webos.app.recordings", new Launcher.AppLaunchListener() {
                        @Override
                        public void onSuccess(LaunchSession object) {
                            setLaunchSession(object);
                        }

                        @Override
                        public void onError(ServiceCommandError error) {

                        }
                    });
                }
            }
        } else if (id == R.id.btn_zero) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasAnyCapability("KeyControl.KeyCode")) {
                    KeyControl keyControl = getKeyControl();
                    keyControl.sendKeyCode(KeyControl.KeyCode.NUM_0, null);
                }
        } else if (id == R.id.btn_one) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasAnyCapability("KeyControl.KeyCode")) {
                    KeyControl keyControl = getKeyControl();
                    keyControl.sendKeyCode(KeyControl.KeyCode.NUM_1, null);
                }
        } else if (id == R.id.btn_two) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasAnyCapability("KeyControl.KeyCode")) {
                    KeyControl keyControl = getKeyControl();
                    keyControl.sendKeyCode(KeyControl.KeyCode.NUM_2, null);
                }
        } else if (id == R.id.btn_three) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasAnyCapability("KeyControl.KeyCode")) {
                    KeyControl keyControl = getKeyControl();
                    keyControl.sendKeyCode(KeyControl.KeyCode.NUM_3, null);
                }
        } else if (id == R.id.btn_four) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasAnyCapability("KeyControl.KeyCode")) {
                    KeyControl keyControl = getKeyControl();
                    keyControl.sendKeyCode(KeyControl.KeyCode.NUM_4, null);
                }
        } else if (id == R.id.btn_five) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasAnyCapability("KeyControl.KeyCode")) {
                    KeyControl keyControl = getKeyControl();
                    keyControl.sendKeyCode(KeyControl.KeyCode.NUM_5, null);
                }
        } else if (id == R.id.btn_six) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasAnyCapability("KeyControl.KeyCode")) {
                    KeyControl keyControl = getKeyControl();
                    keyControl.sendKeyCode(KeyControl.KeyCode.NUM_6, null);
                }
        } else if (id == R.id.btn_seven) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasAnyCapability("KeyControl.KeyCode")) {
                    KeyControl keyControl = getKeyControl();
                    keyControl.sendKeyCode(KeyControl.KeyCode.NUM_7, null);
                }
        } else if (id == R.id.btn_eight) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasAnyCapability("KeyControl.KeyCode")) {
                    KeyControl keyControl = getKeyControl();
                    keyControl.sendKeyCode(KeyControl.KeyCode.NUM_8, null);
                }
        } else if (id == R.id.btn_nine) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasAnyCapability("KeyControl.KeyCode")) {
                    KeyControl keyControl = getKeyControl();
                    keyControl.sendKeyCode(KeyControl.KeyCode.NUM_9, null);
                }
        } else if (id == R.id.dash_btn) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasAnyCapability("KeyControl.KeyCode")) {
                    KeyControl keyControl = getKeyControl();
                    keyControl.sendKeyCode(KeyControl.KeyCode.DASH, null);
                }
        } else if (id == R.id.enter_btn) {
            if (getConnectedDevice() != null)
                if (getConnectedDevice().hasAnyCapability("KeyControl.KeyCode")) {
                    KeyControl keyControl = getKeyControl();
                    keyControl.sendKeyCode(KeyControl.KeyCode.ENTER, null);
                }
        }
    }

    /**
     * Sends the header back button through onBackPressed, so discovery is stopped and destroyed
     * the same way as with the system back.
     */
    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onRemoteTabClicked(View view) {
        selectTab(0);
    }

    private void onTouchpadTabClicked(View view) {
        selectTab(1);
    }

    private void onAppsTabClicked(View view) {
        selectTab(2);
    }

    /**
     * Runs on every resume. It looks the TV up by tvName; if no row exists, it stores a new one
     * using tvName as both name and display name.
     */
    class TvRecordLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on a background thread, since the database calls must stay off the UI thread.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            DeviceRecord record = DatabaseHelper.getInstance(LGRetmoteActivity.this)
                    .getDatabase().taskDao().findByName(tvName);
            if (record == null) {
                record = new DeviceRecord();
                record.setName(tvName);
                record.setDisplayName(tvName);
                record.setRemoteType("WIFI");
                record.setRemoteIcon(2);
                // deleteAll runs first, then insert, so the new record is written after the
                // table's clearing call and is not removed by it.
                DatabaseHelper.getInstance(LGRetmoteActivity.this)
                        .getDatabase().taskDao().deleteAll();
                DatabaseHelper.getInstance(LGRetmoteActivity.this)
                        .getDatabase().taskDao().insert(record);
            } else {
                // An existing row only supplies its location, which the settings icon later sends
                // as the "loc" extra.
                locationId = record.getLocation();
            }
            return null;
        }

        /**
         * Nothing more is done after the lookup, so no view is updated from the result.
         */
        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed so setDevice is not called on a destroyed activity. Cancelling
        // the timer ends its thread and any pending auto-scroll. Both happen before
        // super.onDestroy.
        AppUtils.deviceManager.removeListener(deviceListener);
        scrollTimer.cancel();
        super.onDestroy();
    }

    /**
     * Static close-button handler; the view argument is ignored.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so locationId is read again after returning from the add-to-recent
        // screen.
        new TvRecordLoadTask().execute();
    }

    /**
     * On a connectivity broadcast for a Wi-Fi or mobile network whose NetworkInfo says it is not
     * connected, closes this screen and shows a toast.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // -1 is the fallback when the extra is absent, which matches neither network type,
                // so such broadcasts are ignored.
                int netType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
                if ((android.net.ConnectivityManager.TYPE_WIFI == netType)
                        || (android.net.ConnectivityManager.TYPE_MOBILE == netType)) {
                    NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    // A broadcast without NetworkInfo is ignored.
                    if (netInfo != null) {
                        if (!netInfo.isConnected()) {
                            // finish only schedules the close, so the toast built right after with
                            // this activity's context still shows.
                            finish();
                            Toast toast = Toast.makeText(LGRetmoteActivity.this, "No Internet Connection", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }
            }
        }
    };

    /**
     * Offset from the down point during a two-finger hold. handleTouchpadEvent writes it on the UI
     * thread, and AutoScrollTask reads it on the timer thread.
     */
    int scrollDx = 0;
    int scrollDy = 0;
    /**
     * Previous touch sample. NaN means there is none yet, both at start and after each ACTION_UP.
     */
    float lastX = Float.NaN;
    float lastY = Float.NaN;
}
