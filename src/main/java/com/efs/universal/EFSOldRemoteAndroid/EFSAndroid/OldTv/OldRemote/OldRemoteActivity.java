/*
 * Forwards the intent that launched it, extras included, to OldMainRemoteActivity and then closes
 * itself.
 */
package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class OldRemoteActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        intent.setClass(this, OldMainRemoteActivity.class);
        // The mask keeps FLAG_ACTIVITY_NEW_TASK if it was set and clears every other flag.
        intent.setFlags(intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
