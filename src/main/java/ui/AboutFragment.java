/*
 * Inflates the About screen and links its licenses entry to the host activity's licenses screen.
 */
package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.OldMainRemoteActivity;
import com.efs.universal.tv.remote.alltvremote.control.R;

/**
 * About the app, with the way to the open source licenses.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about, container, false);
        root.findViewById(R.id.about_licenses).setOnClickListener(v -> {
            // The tap only acts inside OldMainRemoteActivity; under any other host, or after
            // detaching, when getActivity gives null, the click does nothing.
            if (getActivity() instanceof OldMainRemoteActivity) {
                ((OldMainRemoteActivity) getActivity()).showLicensesScreen();
            }
        });
        return root;
    }
}
