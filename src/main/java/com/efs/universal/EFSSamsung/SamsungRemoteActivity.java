/*
 * Turns on-screen buttons into key-press messages sent over a shared WebSocket connection to a TV
 * whose address arrives in the launching intent. onCreate starts the connection first and shows a
 * waiting layout until either connection callback hides it. It then binds the buttons, whose ids
 * onClick maps to key names for sendRemoteKey. Tab and panel switching only change visibility and
 * colors, and the touchpad and apps tabs just show a toast. On every resume, DeviceLookupTask
 * looks up tvName in the Room table: if it is absent it adds a new WIFI record after clearing the
 * table, otherwise it copies the stored location into the field passed on to
 * EFSAddToRecentActivity.
 */
package com.efs.universal.EFSSamsung;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.efs.universal.EFSActivities.EFSAddToRecentActivity;
import com.efs.universal.tv.remote.alltvremote.control.R;

import app.ads.InterstitialAdManager;
import app.ads.NativeAdManager;
import app.remote.websocket.ConnectionCallback;
import app.remote.websocket.WebSocketConnector;
import app.ir.AppPrefs;
import app.ir.AppUtils;

import roomdata.DatabaseHelper;
import roomdata.DeviceRecord;

public class SamsungRemoteActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These two layouts are shown one at a time by showPanel.
     */
    private ConstraintLayout numbersLayout, dpadLayout;
    ImageView numButton, dpadButton;
    AppPrefs prefsHelper;

    TextView remoteTab, touchpadTab, appsTab;
    ConstraintLayout remoteTabView, touchpadTabView;
    ImageView appSettingButton;
    /**
     * Replaced in onCreate by the "tv_name" extra, which is null if the intent did not carry one.
     */
    String tvName = "";
    /**
     * Stays 0 until DeviceLookupTask finds a stored record. It is written on the background thread
     * and read when the settings button is clicked.
     */
    int location = 0;
    ImageView mirrorButton;
    RelativeLayout permissionAllowLayout;

    /**
     * Must run after setContentView, since every lookup here needs the inflated layout. Every id
     * wired to this activity is routed through onClick.
     */
    private void bindViews() {
        numbersLayout = findViewById(R.id.numbers_layout);
        dpadLayout = findViewById(R.id.dpad_lo);
        numButton = findViewById(R.id.num_btn);
        dpadButton = findViewById(R.id.dpad_btn);

        // Set click listeners
        findViewById(R.id.remote_back_btn).setOnClickListener(this);
        findViewById(R.id.touch_remote_back_btn).setOnClickListener(this);
        findViewById(R.id.power_btn_id).setOnClickListener(this);
        findViewById(R.id.mute_btn_id).setOnClickListener(this);
        findViewById(R.id.more_options_btn).setOnClickListener(this);
        findViewById(R.id.unmute_btn_id).setOnClickListener(this);
        findViewById(R.id.number_btn).setOnClickListener(this);
        findViewById(R.id.keyboard_btn).setOnClickListener(this);
        findViewById(R.id.ch_down_btn).setOnClickListener(this);
        findViewById(R.id.ch_up_btn).setOnClickListener(this);
        findViewById(R.id.pad_up).setOnClickListener(this);
        findViewById(R.id.pad_down).setOnClickListener(this);
        findViewById(R.id.pad_left).setOnClickListener(this);
        findViewById(R.id.pad_right).setOnClickListener(this);
        findViewById(R.id.vol_up_btn).setOnClickListener(this);
        findViewById(R.id.touch_vol_up_btn).setOnClickListener(this);
        findViewById(R.id.vol_down_btn).setOnClickListener(this);
        findViewById(R.id.touch_vol_down_btn).setOnClickListener(this);
        findViewById(R.id.fast_backword_id).setOnClickListener(this);
        findViewById(R.id.fast_fwd_id).setOnClickListener(this);
        findViewById(R.id.play_pause_btn).setOnClickListener(this);
        findViewById(R.id.stop_btn).setOnClickListener(this);
        findViewById(R.id.r_btn).setOnClickListener(this);
        findViewById(R.id.g_btn).setOnClickListener(this);
        findViewById(R.id.y_btn).setOnClickListener(this);
        findViewById(R.id.b_btn).setOnClickListener(this);
        findViewById(R.id.home_btn).setOnClickListener(this);
        findViewById(R.id.home_touch_btn).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        findViewById(R.id.picture_btn_id).setOnClickListener(this);
        findViewById(R.id.btn_one).setOnClickListener(this);
        findViewById(R.id.btn_two).setOnClickListener(this);
        findViewById(R.id.btn_three).setOnClickListener(this);
        findViewById(R.id.btn_four).setOnClickListener(this);
        findViewById(R.id.btn_five).setOnClickListener(this);
        findViewById(R.id.btn_six).setOnClickListener(this);
        findViewById(R.id.btn_seven).setOnClickListener(this);
        findViewById(R.id.btn_eight).setOnClickListener(this);
        findViewById(R.id.btn_nine).setOnClickListener(this);
        findViewById(R.id.btn_zero).setOnClickListener(this);
        // The back button skips onClick and goes straight to onBackButtonClick.
        findViewById(R.id.back_btn).setOnClickListener(this::onBackButtonClick);
    }

    /**
     * Builds the ms.remote.control message by splicing the key into the JSON text. For example,
     * "KEY_POWER" becomes "DataOfCmd":"KEY_POWER" with Cmd "Click".
     */
    private void sendRemoteKey(String key) {
        // While getClient() returns null the press is dropped with no feedback to the user.
        if (WebSocketConnector.getInstance().getClient() != null) {
            WebSocketConnector.getInstance().getClient().send("{\"method\":\"ms.remote.control\",\"params\":{\"Cmd\":\"Click\",\"DataOfCmd\":\"" + key + "\",\"Option\":false,\"TypeOfRemote\":\"SendRemoteKey\"}}");
        }
    }

    /**
     * Index 0 and any index other than 1 or 2 both show the remote view. Indices 1 and 2 only show
     * a toast and leave the current tab styling and views unchanged, so selectTab(5) behaves like
     * selectTab(0).
     */
    public void selectTab(int index) {
        if (index == 0) {
            // Tab 1: Remote
            remoteTab.setBackground(getResources().getDrawable(R.drawable.remote_selected_tab_bg));
            touchpadTab.setBackground(null);
            appsTab.setBackground(null);
            remoteTab.setTextColor(getResources().getColor(R.color.white));
            touchpadTab.setTextColor(getResources().getColor(R.color.text_color));
            appsTab.setTextColor(getResources().getColor(R.color.text_color));
            remoteTabView.setVisibility(android.view.View.VISIBLE);
            touchpadTabView.setVisibility(android.view.View.GONE);
        } else if (index == 1) {
            // Tab 2: Touchpad
            Toast.makeText(this, "Coming Soon!!", Toast.LENGTH_SHORT).show();
        } else if (index == 2) {
            // Tab 3: Apps
            Toast.makeText(this, "Coming Soon!!", Toast.LENGTH_SHORT).show();
        } else {
            // Default to Remote
            remoteTab.setBackground(getResources().getDrawable(R.drawable.remote_selected_tab_bg));
            touchpadTab.setBackground(null);
            appsTab.setBackground(null);
            remoteTab.setTextColor(getResources().getColor(R.color.white));
            touchpadTab.setTextColor(getResources().getColor(R.color.text_color));
            appsTab.setTextColor(getResources().getColor(R.color.text_color));
            remoteTabView.setVisibility(android.view.View.VISIBLE);
            touchpadTabView.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Index 0 shows the number pad and 1 shows the D-pad, with the active button tinted white and
     * the other tinted ic_alpha. Any other index shows the D-pad but styles the buttons through
     * background drawables rather than color filters.
     */
    public void showPanel(int index) {
        if (index == 0) {
            // Show number pad
            numbersLayout.setVisibility(android.view.View.VISIBLE);
            dpadLayout.setVisibility(android.view.View.GONE);
            numButton.setColorFilter(getResources().getColor(R.color.white));
            dpadButton.setColorFilter(getResources().getColor(R.color.ic_alpha));
        } else if (index == 1) {
            // Show D-pad
            dpadLayout.setVisibility(android.view.View.VISIBLE);
            numbersLayout.setVisibility(android.view.View.GONE);
            numButton.setColorFilter(getResources().getColor(R.color.ic_alpha));
            dpadButton.setColorFilter(getResources().getColor(R.color.white));
        } else {
            // Default to D-pad
            dpadLayout.setVisibility(android.view.View.VISIBLE);
            numbersLayout.setVisibility(android.view.View.GONE);
            numButton.setBackgroundResource(R.drawable.ic_num_active);
            dpadButton.setBackgroundResource(R.drawable.ic_pad_inactive);
        }
    }

    /**
     * Needs permissionAllowLayout to be assigned already. The layout is shown before connecting
     * and hidden again in both the failure and the success callback.
     */
    public void connectToDevice(String ipAddress) {
        permissionAllowLayout.setVisibility(android.view.View.VISIBLE);
        WebSocketConnector.getInstance().connect(this, ipAddress, new ConnectionCallback() {
            @Override
            public void onConnectFailed() {
                permissionAllowLayout.setVisibility(android.view.View.GONE);
                AppUtils.showMessage(SamsungRemoteActivity.this, "Please try again later");
            }

            @Override
            public void onConnectSucceeded() {
                permissionAllowLayout.setVisibility(android.view.View.GONE);
                AppUtils.handleConnected(SamsungRemoteActivity.this);
            }
        });
    }

    @Override
    public void onClick(android.view.View v) {
        // Several ids share a key: both back buttons send KEY_EXIT, mute and unmute both send
        // KEY_MUTE, and both home buttons send KEY_HOME. The blue button sends KEY_CYAN and
        // play/pause sends KEY_PAUSE.
        int id = v.getId();
        if (id == R.id.remote_back_btn) {
            sendRemoteKey("KEY_EXIT");
        } else if (id == R.id.touch_remote_back_btn) {
            sendRemoteKey("KEY_EXIT");
        } else if (id == R.id.power_btn_id) {
            sendRemoteKey("KEY_POWER");
        } else if (id == R.id.mute_btn_id) {
            sendRemoteKey("KEY_MUTE");
        } else if (id == R.id.more_options_btn) {
            // The more-options, keyboard and number buttons send nothing to the TV; they only show
            // a message.
            AppUtils.showMessage(this, "Coming Soon!");
        } else if (id == R.id.keyboard_btn) {
            AppUtils.showMessage(this, "Coming Soon!");
        } else if (id == R.id.number_btn) {
            AppUtils.showMessage(this, "Coming Soon!");
        } else if (id == R.id.unmute_btn_id) {
            sendRemoteKey("KEY_MUTE");
        } else if (id == R.id.home_btn) {
            sendRemoteKey("KEY_HOME");
        } else if (id == R.id.home_touch_btn) {
            sendRemoteKey("KEY_HOME");
        } else if (id == R.id.ch_down_btn) {
            sendRemoteKey("KEY_CHDOWN");
        } else if (id == R.id.ch_up_btn) {
            sendRemoteKey("KEY_CHUP");
        } else if (id == R.id.pad_up) {
            sendRemoteKey("KEY_UP");
        } else if (id == R.id.pad_down) {
            sendRemoteKey("KEY_DOWN");
        } else if (id == R.id.pad_left) {
            sendRemoteKey("KEY_LEFT");
        } else if (id == R.id.pad_right) {
            sendRemoteKey("KEY_RIGHT");
        } else if (id == R.id.vol_up_btn) {
            sendRemoteKey("KEY_VOLUP");
        } else if (id == R.id.touch_vol_up_btn) {
            sendRemoteKey("KEY_VOLUP");
        } else if (id == R.id.vol_down_btn) {
            sendRemoteKey("KEY_VOLDOWN");
        } else if (id == R.id.touch_vol_down_btn) {
            sendRemoteKey("KEY_VOLDOWN");
        } else if (id == R.id.fast_backword_id) {
            sendRemoteKey("KEY_REWIND");
        } else if (id == R.id.fast_fwd_id) {
            sendRemoteKey("KEY_FF");
        } else if (id == R.id.play_pause_btn) {
            sendRemoteKey("KEY_PAUSE");
        } else if (id == R.id.stop_btn) {
            sendRemoteKey("KEY_STOP");
        } else if (id == R.id.r_btn) {
            sendRemoteKey("KEY_RED");
        } else if (id == R.id.g_btn) {
            sendRemoteKey("KEY_GREEN");
        } else if (id == R.id.y_btn) {
            sendRemoteKey("KEY_YELLOW");
        } else if (id == R.id.b_btn) {
            sendRemoteKey("KEY_CYAN");
        } else if (id == R.id.ok_btn) {
            sendRemoteKey("KEY_ENTER");
        } else if (id == R.id.picture_btn_id) {
            sendRemoteKey("KEY_MENU");
        } else if (id == R.id.btn_zero) {
            sendRemoteKey("KEY_0");
        } else if (id == R.id.btn_one) {
            sendRemoteKey("KEY_1");
        } else if (id == R.id.btn_two) {
            sendRemoteKey("KEY_2");
        } else if (id == R.id.btn_three) {
            sendRemoteKey("KEY_3");
        } else if (id == R.id.btn_four) {
            sendRemoteKey("KEY_4");
        } else if (id == R.id.btn_five) {
            sendRemoteKey("KEY_5");
        } else if (id == R.id.btn_six) {
            sendRemoteKey("KEY_6");
        } else if (id == R.id.btn_seven) {
            sendRemoteKey("KEY_7");
        } else if (id == R.id.btn_eight) {
            sendRemoteKey("KEY_8");
        } else if (id == R.id.btn_nine) {
            sendRemoteKey("KEY_9");
        } else {
            sendRemoteKey(null);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_samsung_remote);
        try {
            // getSupportActionBar() returns null when the theme has no action bar, and the
            // resulting exception is swallowed.
            getSupportActionBar().hide();
        } catch (Exception ignored) {
        }

        // Must be found before connectToDevice, which shows this layout immediately.
        permissionAllowLayout = findViewById(R.id.permission_allow_layout);
        // Initialize AppPrefs
        prefsHelper = AppPrefs.getInstance(this);
        new NativeAdManager().loadNativeAd(this, (FrameLayout) findViewById(R.id.native_ad_id), false);
        // A missing "ipAd" extra passes null through to WebSocketConnector.connect.
        String ipAddress = getIntent().getStringExtra("ipAd");

        connectToDevice(ipAddress);

        bindViews();
        // Read after the connection has started but before onResume, so DeviceLookupTask always
        // sees the extra's value.
        tvName = getIntent().getStringExtra("tv_name");
        numButton.setOnClickListener(this::onNumButtonClick);
        dpadButton.setOnClickListener(this::onDpadButtonClick);
        // The tab views must be assigned before selectTab(0) below, which uses all of them.
        remoteTab = findViewById(R.id.tab_remote);
        touchpadTab = findViewById(R.id.tab_touchpad);
        appsTab = findViewById(R.id.tab_apps);
        appSettingButton = findViewById(R.id.app_setting_btn);
        mirrorButton = findViewById(R.id.mirror_btn);
        remoteTabView = findViewById(R.id.remote_tab_view);
        touchpadTabView = findViewById(R.id.touchpad_tab_view);

        // Select initial tab
        selectTab(0);
        remoteTab.setOnClickListener(this::onRemoteTabClick);
        touchpadTab.setOnClickListener(this::onTouchpadTabClick);
        appsTab.setOnClickListener(this::onAppsTabClick);

        appSettingButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The ad manager reports through the callback whether an ad was actually shown,
                // and the callback then opens the next screen either way.
                InterstitialAdManager.getInstance().showWithActionCounter(SamsungRemoteActivity.this,
                        isAdShown -> openAddToRecent(isAdShown));

            }

            private void openAddToRecent(boolean isAdShown) {
                if (isAdShown) {
                    // Resets the shared user-action counter only when an ad was shown.
                    prefsHelper.setUserActionCounter(0);
                }
                // Passes the location from the most recent lookup. This is 0 if no lookup has
                // finished yet or the lookup had to create a new record.
                startActivity(new Intent(SamsungRemoteActivity.this, EFSAddToRecentActivity.class).putExtra("brand_name", tvName).putExtra("tv_type", "WIFI").putExtra("loc", location));

            }
        });

        mirrorButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                try {
                    // When no activity handles the cast-settings action, startActivity throws, and
                    // the catch shows a message instead.
                    Intent k = new Intent("android.settings.CAST_SETTINGS");
                    startActivity(k);
                } catch (Exception e) {
                    AppUtils.showMessage(SamsungRemoteActivity.this, "Device not supported Screencast Feature");
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the lookup repeats each
        // time the screen returns.
        new DeviceLookupTask().execute();
    }

    private void onBackButtonClick(android.view.View view) {
        onBackPressed();
    }

    private void onNumButtonClick(android.view.View view) {
        showPanel(0);
    }

    private void onDpadButtonClick(android.view.View view) {
        showPanel(1);
    }

    private void onRemoteTabClick(android.view.View view) {
        selectTab(0);
    }

    private void onTouchpadTabClick(android.view.View view) {
        selectTab(1);
    }

    private void onAppsTabClick(android.view.View view) {
        selectTab(2);
    }

    /**
     * Only delegates to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Inner (non-static) class so that doInBackground can read tvName and write location on the
     * outer activity. Its work runs on an AsyncTask background thread.
     */
    class DeviceLookupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Looks up the device by tvName, which matches the name column of the stored record.
            DeviceRecord data = DatabaseHelper.getInstance(SamsungRemoteActivity.this).getDatabase().taskDao().findByName(tvName);

            if (data == null) {
                // Create new record
                DeviceRecord newRecord = new DeviceRecord();
                newRecord.setName(tvName);
                newRecord.setDisplayName(tvName);
                newRecord.setRemoteType("WIFI");
                newRecord.setRemoteIcon(2);

                // deleteAll runs before insert, so the new record is added only after the clear.
                // The branch where a record is found leaves the table untouched.
                DatabaseHelper.getInstance(SamsungRemoteActivity.this).getDatabase().taskDao().deleteAll();
                DatabaseHelper.getInstance(SamsungRemoteActivity.this).getDatabase().taskDao().insert(newRecord);
            } else {
                // Use the stored location
                location = data.getLocation();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Nothing is done on the UI thread once the lookup finishes.
            super.onPostExecute(unused);
        }
    }
}
