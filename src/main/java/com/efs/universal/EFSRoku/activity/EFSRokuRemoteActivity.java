/*
 * Sets the Roku host, then shows the remote fragment.
 */
package com.efs.universal.EFSRoku.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import provider.HostProvider;
import remote.RemoteFragment;

/**
 * The Roku remote: hosts RemoteFragment for the TV at the "ipAd" extra.
 */
public class EFSRokuRemoteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the fragment exists, so it finds the host when it starts.
        HostProvider.setHost(this, getIntent().getStringExtra("ipAd"));
        // On recreation the fragment manager restores the existing fragment, so none is added
        // twice.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new RemoteFragment()).commit();
    }
}
