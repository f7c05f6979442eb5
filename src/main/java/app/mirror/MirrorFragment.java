/*
 * Builds the mirror tab's view, keeps seven of its text views for the getters, and wires four tap
 * targets: photos and videos start their activities, mirror tries the system cast settings, and
 * the how-to button starts onboarding with the isFromScreenCast extra set to true.
 */
package app.mirror;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.efs.universal.EFSActivities.EFSOnBoardingActivity;
import com.efs.universal.EFSMirrorSmartRemote.photos.EFSPhotosActivity;
import com.efs.universal.EFSMirrorSmartRemote.videos.EFSVideosActivity;
import com.efs.universal.tv.remote.alltvremote.control.R;

import app.ir.AppUtils;

/**
 * The main screen's mirror tab: photos and videos open their screens, mirror opens the system
 * cast settings, and "how to" opens the onboarding pages. EFSMainActivity relabels the texts
 * through the getters when the language changes.
 */
public class MirrorFragment extends Fragment {
    /**
     * All seven are null until onCreateView has run, and nothing clears them afterwards, so a
     * caller relabelling through the getters gets null before the view exists.
     */
    private TextView toolbarText, castMediaText, photosText, videoText, audioText, mirrorText, browserText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_mirror, container, false);
        toolbarText = view.findViewById(R.id.toolbar_txt);
        castMediaText = view.findViewById(R.id.cast_media_txt);
        photosText = view.findViewById(R.id.photos_txt);
        videoText = view.findViewById(R.id.videos_txt);
        audioText = view.findViewById(R.id.audio_txt);
        mirrorText = view.findViewById(R.id.mirror_txt);
        browserText = view.findViewById(R.id.browser_txt);
        view.findViewById(R.id.photos_layout).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), EFSPhotosActivity.class)));
        view.findViewById(R.id.videos_layout).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), EFSVideosActivity.class)));
        view.findViewById(R.id.mirror_layout).setOnClickListener(v -> openCastSettings());
        view.findViewById(R.id.how_to_btn).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), EFSOnBoardingActivity.class)
                        .putExtra("isFromScreenCast", true)));
        return view;
    }

    private void openCastSettings() {
        try {
            // Where no activity handles this settings action, startActivity throws
            // ActivityNotFoundException; the catch turns that into a toast instead of a crash.
            startActivity(new Intent("android.settings.CAST_SETTINGS"));
        } catch (Exception e) {
            AppUtils.showToast(getActivity(), "Device not supported Screencast Feature");
        }
    }

    public TextView getToolbarText() {
        return toolbarText;
    }

    public TextView getCastMediaText() {
        return castMediaText;
    }

    public TextView getPhotosText() {
        return photosText;
    }

    public TextView getVideoText() {
        return videoText;
    }

    public TextView getAudioText() {
        return audioText;
    }

    public TextView getMirrorText() {
        return mirrorText;
    }

    public TextView getBrowserText() {
        return browserText;
    }
}
