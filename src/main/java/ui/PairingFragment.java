/*
 * Shows a connection state as a line of text, plus a progress view that is visible only while
 * connecting. The state is pulled from OldMainRemoteActivity on each resume, and the public
 * updateStatus also takes later changes.
 */
package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.OldMainRemoteActivity;
import com.efs.universal.tv.remote.alltvremote.control.R;

/**
 * The connection to the selected TV: connecting, connected, or lost, with a progress bar while
 * connecting.
 */
public class PairingFragment extends Fragment {

    private TextView status;
    private View progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pairing, container, false);
        status = root.findViewById(R.id.pairing_status);
        progress = root.findViewById(R.id.pairing_progress);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof OldMainRemoteActivity) {
            updateStatus(((OldMainRemoteActivity) getActivity()).getConnectionState());
        }
    }

    /** The activity's state: 1 connected, 2 connecting, 3 disconnected, 4 no connection, 5-6 starting, 7 no service. */
    public void updateStatus(int state) {
        // Before onCreateView has found the views, a call is ignored instead of failing on a null
        // view.
        if (status == null) {
            return;
        }
        int text;
        // States 2, 5 and 6 all read as connecting, and 1 as connected; any other value falls to
        // disconnected. E.g. 6 shows connecting with the bar visible, and 7 shows disconnected
        // with the bar hidden.
        switch (state) {
            case 1:
                text = R.string.status_connected;
                break;
            case 2:
            case 5:
            case 6:
                text = R.string.status_connecting;
                break;
            default:
                text = R.string.status_disconnected;
                break;
        }
        status.setText(text);
        // GONE frees the bar's space; this test must match the connecting cases above.
        progress.setVisibility(state == 2 || state == 5 || state == 6 ? View.VISIBLE : View.GONE);
    }
}
