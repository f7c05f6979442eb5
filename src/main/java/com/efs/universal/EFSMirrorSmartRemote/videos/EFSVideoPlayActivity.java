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

/**
 * Plays the file at the "videoPath" extra and shows that file's name as the title.
 */
public final class EFSVideoPlayActivity extends AppCompatActivity {
    private VideoPlayBinding binding;
    private static final void onVideoCompleted(EFSVideoPlayActivity efsVideoPlayActivity, MediaPlayer mediaPlayer) {
        VideoPlayBinding videoPlayBinding = efsVideoPlayActivity.binding;
        // 0 is View.VISIBLE. The play button comes back once playback ends, so the video can be
        // replayed.
        videoPlayBinding.playButton.setVisibility(0);
    }


    private static final void onPlayClick(EFSVideoPlayActivity efsVideoPlayActivity, View view) {
        VideoPlayBinding videoPlayBinding = efsVideoPlayActivity.binding;
        // 8 is View.GONE, which keeps the button hidden while the video plays.
        videoPlayBinding.playButton.setVisibility(8);
        VideoPlayBinding videoPlayBinding2 = efsVideoPlayActivity.binding;
        videoPlayBinding2.videoView.start();
    }


    private static final void onBackClick(EFSVideoPlayActivity efsVideoPlayActivity, View view) {
        // Goes through onBackPressed rather than finish, so any running playback is stopped first.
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
        VideoPlayBinding videoPlayBinding = this.binding;
        // Playback is stopped only while it is running; in both cases the activity then leaves
        // through the default back handling.
        if (videoPlayBinding.videoView.isPlaying()) {
            VideoPlayBinding videoPlayBinding2 = this.binding;
            videoPlayBinding2.videoView.stopPlayback();
            super.onBackPressed();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.activity_video_play);
        VideoPlayBinding inflate = VideoPlayBinding.inflate(getLayoutInflater());
        this.binding = inflate;
        setContentView(inflate.getRoot());
        String stringExtra = getIntent().getStringExtra("videoPath");
        VideoPlayBinding videoPlayBinding2 = this.binding;
        videoPlayBinding2.title.setText(new File(stringExtra).getName());
        MediaController mediaController = new MediaController(this);
        VideoPlayBinding videoPlayBinding3 = this.binding;
        // The controller is anchored to the video view, so its controls are placed relative to
        // that view.
        mediaController.setAnchorView(videoPlayBinding3.videoView);
        VideoPlayBinding videoPlayBinding4 = this.binding;
        videoPlayBinding4.videoView.setMediaController(mediaController);
        VideoPlayBinding videoPlayBinding5 = this.binding;
        videoPlayBinding5.videoView.setVideoURI(Uri.parse(stringExtra));
        this.binding.videoView.post(() -> {
        VideoPlayBinding videoPlayBinding6 = this.binding;
        int width = videoPlayBinding6.videoView.getWidth();
        VideoPlayBinding videoPlayBinding7 = this.binding;
        // Width-to-height ratio of the video view, for example 1280 / 720 ≈ 1.78.
        float height = ((float) width) / ((float) videoPlayBinding7.videoView.getHeight());
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.parent_layout);
        int width2 = frameLayout.getWidth();
        int height2 = frameLayout.getHeight();
        float f1 = ((float) width2) / height;
        float f2 = (float) height2;
        int i;
        int i2;
        // Fit the video inside the parent while keeping its aspect ratio
        if (f1 < f2) {
            i = (int) f1;
            i2 = width2;
        } else {
            i2 = (int) (f2 * height);
            i = height2;
        }
        // These offsets centre the view. Example: parent 1080 x 1920, ratio 1.78. Then f1 = 1080 /
        // 1.78 ≈ 607, which is below 1920, so the view is 1080 x 607 placed at (0, 656).
        int i3 = (width2 - i2) / 2;
        int i4 = (height2 - i) / 2;
        VideoPlayBinding videoPlayBinding8 = this.binding;
        videoPlayBinding8.videoView.layout(i3, i4, i3 + i2, i4 + i);
        });
        VideoPlayBinding videoPlayBinding9 = this.binding;
        videoPlayBinding9.videoView.requestFocus();
        VideoPlayBinding videoPlayBinding10 = this.binding;
        videoPlayBinding10.videoView.start();
        VideoPlayBinding videoPlayBinding11 = this.binding;
        videoPlayBinding11.videoView.setOnCompletionListener(mediaPlayer -> onVideoCompleted(this, mediaPlayer));
        VideoPlayBinding videoPlayBinding12 = this.binding;
        videoPlayBinding12.playButton.setOnClickListener(view -> onPlayClick(this, view));
        VideoPlayBinding videoPlayBinding13 = this.binding;
        videoPlayBinding13.backBtn.setOnClickListener(view -> onBackClick(this, view));
        VideoPlayBinding videoPlayBinding14 = this.binding;
        videoPlayBinding14.screenMirrorBtn.setOnClickListener(view -> onScreenMirrorClick(this, view));
    }
}
