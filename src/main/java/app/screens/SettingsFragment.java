/*
 * Settings screen with four text rows. Each row forwards its click to a private handler, and three
 * of those handlers pass the fragment's context to an AppUtils helper. onConfigurationChanged
 * reloads the row labels from string resources.
 */
package app.screens;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.efs.universal.tv.remote.alltvremote.control.R;

import app.ir.AppUtils;

import java.util.Objects;

public class SettingsFragment extends Fragment {
    TextView moreAppsText, shareAppText, rateUsText, privacyPolicyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        moreAppsText = view.findViewById(R.id.setting_moreApps);
        shareAppText = view.findViewById(R.id.setting_shareApp);
        rateUsText = view.findViewById(R.id.setting_rateUs);
        privacyPolicyText = view.findViewById(R.id.setting_ppolicy);
        // Each lambda passes the clicked view on to its handler; the handlers shown do not use it.
        moreAppsText.setOnClickListener(view1 -> openMoreApps(view1));
        shareAppText.setOnClickListener(view1 -> shareApp(view1));
        rateUsText.setOnClickListener(view1 -> rateApp(view1));
        privacyPolicyText.setOnClickListener(view1 -> openPrivacyPolicy(view1));
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Reapplies the labels so they match the current configuration. If onCreateView has
            // not run, the fields are null; the exception is caught and printed, and
            // super.onConfigurationChanged is then not called.
            moreAppsText.setText(R.string.more_apps);
            shareAppText.setText(R.string.shareApp);
            rateUsText.setText(R.string.RateUs);
            privacyPolicyText.setText(R.string.privacy_policy);
            super.onConfigurationChanged(newConfig);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void openMoreApps(View view) {
        // requireNonNull throws NullPointerException right here when getContext() returns null,
        // rather than passing null on to AppUtils.
        AppUtils.openMoreApps(Objects.requireNonNull(getContext()));
    }

    private void shareApp(View view) {
        // Uses the same requireNonNull guard as openMoreApps.
        AppUtils.shareApp(Objects.requireNonNull(getContext()));
    }

    private static void rateApp(View view) {
    }

    private void openPrivacyPolicy(View view) {
        // Uses the same guard as openMoreApps, so a detached fragment fails here with
        // NullPointerException.
        AppUtils.openPrivacyPolicy(Objects.requireNonNull(getContext()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
