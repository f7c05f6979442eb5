/*
 * Gates entry to the main remote behind the terms check and the coarse-location permission.
 * onCreate applies the saved language, wires the exit and settings buttons, and shows the terms
 * fragment when isRemoteSupported is false. After that, onResume and onProceed either launch the
 * remote, when the permission is already held, or set permissionState and call updateScreenState.
 * updateScreenState shows the custom permission dialog or the denied screen.
 * onRequestPermissionsResult records a denial, so a later onResume shows the denied screen instead
 * of asking again.
 */
package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.ir.AppPrefs;

import com.efs.universal.tv.remote.alltvremote.control.R;

import java.util.Locale;

/**
 * First-run screen that asks for coarse location before opening OldMainRemoteActivity. Until the
 * terms and the disclosure are accepted, TosFragment is shown first and onProceed continues the flow.
 */
public class OldOneTimeActivity extends FragmentActivity implements TosFragment.Listener
{
    private static final String TAG = "AtvRemote.FirstRnActvty";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSIONS = 1;

    /**
     * Both state values are switched on by updateScreenState; any other value, such as the initial
     * -1, only logs a warning there.
     */
    private static final int REQUEST_PERMISSIONS_STATE = 1;
    private static final int PERMISSIONS_DENIED_STATE = 2;

    private static boolean verbose;

    private TosFragment remoteFragment;

    /**
     * Starts at -1 in onCreate; once set to PERMISSIONS_DENIED_STATE, onResume keeps it, and only
     * onProceed moves it back to the request state.
     */
    private int permissionState;


    /**
     * Starts true so the first request shows the dialog; it is cleared after each display and by
     * Deny, and set again by Allow, so repeated resumes in the request state don't stack dialogs.
     */
    boolean showDialog = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout's texts are in the chosen language too.
        setLocale(AppPrefs.getInstance(this).getSelectedLangCode());

        setContentView(R.layout.first_run_activity);

        // No state yet; onResume or onProceed sets one before updateScreenState runs.
        permissionState = -1;

        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showPermissionMessage(OldOneTimeActivity.this, R.string.category_app_permissions,
                        R.string.permissions_denied_exit);
                finish();
            }
        });

        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showPermissionMessage(OldOneTimeActivity.this, R.string.category_app_permissions,
                        R.string.permissions_denied_settings);
                // The "package:" URI selects this app's own page on the system app-details screen.
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName())));
            }
        });

        // Terms not yet acknowledged: the terms fragment goes into activity_content, and the
        // permission flow waits for onProceed.
        if (!isRemoteSupported())
        {
            remoteFragment = new TosFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_content, remoteFragment).commit();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (!isRemoteSupported())
        {
            // waiting for onProceed(), nothing to update until then
            return;
        }

        // Covers the case where the permission was granted elsewhere, for example from the
        // settings page, while this screen was in the background.
        if (hasLocationPermission())
        {
            openRemoteScreen();
        }
        else
        {
            // A recorded denial stays in place here, so coming back from the system prompt after a
            // refusal leads to the denied screen rather than to the dialog again.
            if (permissionState != PERMISSIONS_DENIED_STATE)
            {
                permissionState = REQUEST_PERMISSIONS_STATE;
            }
            updateScreenState();
        }
    }

    @Override
    public void onProceed()
    {
        if (hasLocationPermission())
        {
            openRemoteScreen();
        }
        else
        {
            // Removes the terms fragment so the permission UI in activity_content shows. Nulling
            // the field makes a second call skip the removal.
            if (remoteFragment != null)
            {
                getSupportFragmentManager().beginTransaction().remove(remoteFragment).commit();
                remoteFragment = null;
            }
            // Unlike onResume, this resets an earlier denial back to the request state.
            permissionState = REQUEST_PERMISSIONS_STATE;
            updateScreenState();
        }
    }

    @Override
    public void onExit()
    {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_LOCATION_PERMISSIONS:
                // An empty grantResults array, which the platform delivers when the request is
                // interrupted, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    showPermissionMessage(OldOneTimeActivity.this, R.string.category_app_permissions,
                            R.string.permissions_granted);
                }
                else
                {
                    Log.w(TAG, "Not all permissions are granted.");
                    showPermissionMessage(OldOneTimeActivity.this, R.string.category_app_permissions,
                            R.string.permissions_denied);
                    // The denied screen is not shown here; the stored state takes effect the next
                    // time updateScreenState runs, for example from onResume.
                    permissionState = PERMISSIONS_DENIED_STATE;
                }
                break;
        }
    }

    /**
     * Returns false until the terms are accepted, without checking the disclosure.
     */
    public boolean isRemoteSupported()
    {
        if (LocationHelper.isTosAccepted(getApplicationContext()))
        {
            // Once the terms are accepted, the result is the disclosure flag, so both flags must
            // be true to get true.
            return LocationHelper.isDisclosureAccepted(getApplicationContext());
        }
        return false;
    }

    public boolean hasLocationPermission()
    {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public void showPermissionMessage(Activity activity, int title, int body)
    {
        OldMainRemoteActivity.logDeviceEvent(activity, title, body);
    }

    /**
     * Replaces the locale in the shared Resources configuration, then calls
     * onConfigurationChanged. Only resources loaded after this call use the new language.
     */
    public void setLocale(String lang)
    {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        onConfigurationChanged(conf);
    }

    private void updateScreenState()
    {
        switch (permissionState)
        {
            case REQUEST_PERMISSIONS_STATE:
                if (verbose)
                {
                    Log.d(TAG, "Entering REQUEST_PERMISSIONS_STATE.");
                }
                showRequestScreen();
                break;
            case PERMISSIONS_DENIED_STATE:
                if (verbose)
                {
                    Log.d(TAG, "Entering PERMISSIONS_DENIED_STATE.");
                }
                showDeniedScreen();
                break;
            default:
                Log.w(TAG, "Trying to update to undefined state.");
                break;
        }
    }

    private void showRequestScreen()
    {
        findViewById(R.id.activity_content).setVisibility(View.VISIBLE);
        // activity_content is made visible first so the screen behind the dialog is not blank.
        showPermissionDialog();
    }

    private void showPermissionDialog()
    {
        final Dialog dialog = new Dialog(OldOneTimeActivity.this);
        // The window tweaks are wrapped so that a failure only leaves the default dialog
        // appearance.
        try
        {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        catch (Exception e)
        {
        }
        // Not cancelable, so Back and outside taps can't close it; only Deny or Allow dismisses
        // it.
        dialog.setCancelable(false);
        // requestWindowFeature must run before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.location_dialoug);
        try
        {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        catch (Exception e)
        {
        }

        Button deny = (Button) dialog.findViewById(R.id.deny);
        final Button allow = (Button) dialog.findViewById(R.id.allow);

        deny.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Deny shows the denied screen without changing permissionState and stops the
                // dialog from reappearing while this activity instance lives.
                showDialog = false;
                dialog.dismiss();
                showDeniedScreen();
            }
        });

        allow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog = true;
                // The system prompt's answer comes back through onRequestPermissionsResult with
                // REQUEST_LOCATION_PERMISSIONS.
                requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_LOCATION_PERMISSIONS);
                dialog.dismiss();
            }
        });




        // The listeners are set up every time, but the dialog only appears when showDialog is set;
        // the flag is cleared right after showing.
        if (showDialog)
        {

            dialog.show();
            showDialog = false;

        }


    }


    private void showDeniedScreen()
    {
        if (verbose)
        {
            Log.d(TAG, "About to show permission-denied screen");
        }
        // Both views are made visible; the denied-screen view carries the exit and settings
        // buttons wired in onCreate.
        findViewById(R.id.activity_content).setVisibility(View.VISIBLE);
        findViewById(R.id.permission_denied_screen).setVisibility(View.VISIBLE);
    }

    private void openRemoteScreen()
    {
        startActivity(new Intent(this, OldMainRemoteActivity.class));
        // Finishing removes this screen from the back stack, so Back from the remote doesn't
        // return here.
        finish();
    }
}
