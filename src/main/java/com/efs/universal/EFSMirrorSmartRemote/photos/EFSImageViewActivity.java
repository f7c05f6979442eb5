/*
 * Shows one photo full screen. The path and the name arrive as intent extras, and Glide loads the
 * path into the image view. The toolbar buttons either close the screen or open the system cast
 * settings.
 */
package com.efs.universal.EFSMirrorSmartRemote.photos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.ImageViewBinding;
import app.ir.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

public final class EFSImageViewActivity extends AppCompatActivity {
    private static final void onBackClick(EFSImageViewActivity efsImageViewActivity, View view) {
        efsImageViewActivity.finish();
    }


    private static final void onScreenMirrorClick(EFSImageViewActivity efsImageViewActivity, View view) {
        try {
            // Starting the cast settings action can fail on a device where no activity handles it,
            // and the catch turns that failure into a toast instead of a crash.
            efsImageViewActivity.startActivity(new Intent("android.settings.CAST_SETTINGS"));
        } catch (Exception e) {
            AppUtils.showToast(efsImageViewActivity, "Device not supported Screencast Feature");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ImageViewBinding inflate = ImageViewBinding.inflate(getLayoutInflater());
        setContentView(inflate.getRoot());
        String stringExtra = getIntent().getStringExtra("photoPath");
        // With no photoPath extra nothing is loaded and the image view keeps its layout default,
        // but the title below is still set.
        if (stringExtra != null) {
            // The signature is the current time in milliseconds, so each opening builds a new
            // cache key and never reuses an image cached by an earlier opening, even though every
            // result is still written to the disk cache.
            Glide.with(this).asDrawable().load(stringExtra).apply(((RequestOptions) ((RequestOptions) new RequestOptions().signature(new ObjectKey(System.currentTimeMillis()))).priority(Priority.HIGH)).diskCacheStrategy(DiskCacheStrategy.ALL)).into(inflate.fullImage);
        }
        inflate.title.setText(getIntent().getStringExtra("photoName"));
        String str = "TAG IMAGE VIEW: name: " + ((Object) getIntent().getStringExtra("photoName"));
        System.out.println((Object) str);
        inflate.backBtn.setOnClickListener(view -> onBackClick(this, view));
        inflate.screenMirrorBtn.setOnClickListener(view -> onScreenMirrorClick(this, view));
    }
}
