/*
 * Plays one video from the path passed as the videoPath extra, in a VideoView with standard media
 * controls. Playback starts in onCreate. A play button reappears when the video ends and hides
 * again when it is pressed to replay. After layout, the view is resized and centred so the video
 * keeps its aspect ratio inside its parent. Back stops playback if it is running before leaving,
 * and the mirror button opens the system cast settings.
 */
package com.efs.universal.EFSMirrorSmartRemote.videos;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.VideoPlayBinding;
import app.ir.AppUtils;

import com.efs.universal.tv.remote.alltvremote.control.R;

import java.io.File;

public final class EFSVideoPlayActivity extends AppCompatActivity {
    private VideoPlayBinding binding;
    private static final void onVideoCompleted(EFSVideoPlayActivity efsVideoPlayActivity, MediaPlayer mediaPlayer) {
        // The play button comes back once playback ends, so the video can be replayed.
        efsVideoPlayActivity.binding.playButton.setVisibility(View.VISIBLE);
    }


    private static final void onPlayClick(EFSVideoPlayActivity efsVideoPlayActivity, View view) {
        // The button stays hidden while the video plays.
        efsVideoPlayActivity.binding.playButton.setVisibility(View.GONE);
        efsVideoPlayActivity.binding.videoView.start();
    }


    /**
     * Goes through onBackPressed rather than finish, so the toolbar button also stops a running
     * video.
     */
    private static final void onBackClick(EFSVideoPlayActivity efsVideoPlayActivity, View view) {
        efsVideoPlayActivity.onBackPressed();
    }


    private static final void onScreenMirrorClick(EFSVideoPlayActivity efsVideoPlayActivity, View view) {
        try {
            efsVideoPlayActivity.startActivity(new Intent("android.settings.CAST_SETTINGS"));
        } catch (Exception e) {
            AppUtils.showToast(efsVideoPlayActivity, "Device not supported Screencast Feature");
        }
    }

    @Override
    public void onBackPressed() {
        // A playing video is stopped before the activity closes; otherwise only the normal back
        // handling runs.
        if (this.binding.videoView.isPlaying()) {
            this.binding.videoView.stopPlayback();
            super.onBackPressed();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_play);
        VideoPlayBinding inflate = VideoPlayBinding.inflate(getLayoutInflater());
        this.binding = inflate;
        setContentView(inflate.getRoot());
        String stringExtra = getIntent().getStringExtra("videoPath");
        // The title is the last path segment, so a path ending in /Movies/clip.mp4 shows clip.mp4.
        this.binding.title.setText(new File(stringExtra).getName());
        MediaController mediaController = new MediaController(this);
        // The controller is anchored to the video view so its controls are placed against that
        // view.
        mediaController.setAnchorView(this.binding.videoView);
        this.binding.videoView.setMediaController(mediaController);
        this.binding.videoView.setVideoURI(Uri.parse(stringExtra));
        // Posting defers the sizing until the queued task runs on the UI thread, after layout has
        // had the chance to give the view and its parent their sizes. The ratio is the view's own
        // width over its height at that time.
        this.binding.videoView.post(() -> {
            int width = this.binding.videoView.getWidth();
            float ratio = ((float) width) / ((float) this.binding.videoView.getHeight());
            FrameLayout frameLayout = findViewById(R.id.parent_layout);
            int parentWidth = frameLayout.getWidth();
            int parentHeight = frameLayout.getHeight();
            float fittedHeight = ((float) parentWidth) / ratio;
            float maxHeight = parentHeight;
            int viewHeight;
            int viewWidth;
            // Fit the video inside the parent while keeping its aspect ratio
            if (fittedHeight < maxHeight) {
                viewHeight = (int) fittedHeight;
                viewWidth = parentWidth;
            } else {
                // Here the fitted height would reach or pass the parent's height, so the height is
                // capped and the width follows. For a 1080 x 1920 parent and a ratio of 0.5 the
                // fitted height is 2160, so the view becomes 960 x 1920 at (60, 0).
                viewWidth = (int) (maxHeight * ratio);
                viewHeight = parentHeight;
            }
            // These offsets centre the view. Example: parent 1080 x 1920, ratio 1.78. Then
            // fittedHeight = 1080 / 1.78 ≈ 607, which is below 1920, so the view is 1080 x 607
            // placed at (0, 656).
            int left = (parentWidth - viewWidth) / 2;
            int top = (parentHeight - viewHeight) / 2;
            this.binding.videoView.layout(left, top, left + viewWidth, top + viewHeight);
        });
        this.binding.videoView.requestFocus();
        this.binding.videoView.start();
        this.binding.videoView.setOnCompletionListener(mediaPlayer -> onVideoCompleted(this, mediaPlayer));
        this.binding.playButton.setOnClickListener(view -> onPlayClick(this, view));
        this.binding.backBtn.setOnClickListener(view -> onBackClick(this, view));
        this.binding.screenMirrorBtn.setOnClickListener(view -> onScreenMirrorClick(this, view));
    }
}
