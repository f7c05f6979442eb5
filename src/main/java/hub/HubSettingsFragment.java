package hub;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.efs.universal.tv.remote.alltvremote.control.R;

/**
 * Pairing with the selected TV: the user types the code the TV shows, or cancels.
 */
public class HubSettingsFragment extends Fragment {

    public interface SettingsListener {
        void onPairingCompleted(String pairingSecret);

        void onPairingCancelled();
    }

    private SettingsListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof SettingsListener)) {
            throw new ClassCastException(context + " must implement HubSettingsFragment.SettingsListener.");
        }
        listener = (SettingsListener) context;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_hub_settings, container, false);
        EditText code = root.findViewById(R.id.pairing_code);
        root.findViewById(R.id.pairing_pair).setOnClickListener(v -> {
            if (listener != null) {
                listener.onPairingCompleted(code.getText().toString());
            }
        });
        root.findViewById(R.id.pairing_cancel_button).setOnClickListener(v -> {
            if (listener != null) {
                listener.onPairingCancelled();
            }
        });
        return root;
    }
}
