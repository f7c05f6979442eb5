/*
 * Shows a remote-control screen with six buttons and sends a stored infrared pattern when one is
 * tapped. onCreateView inflates the layout once and calls setupViews. setupViews finds the
 * buttons, turns each Pronto hex string into a comma-separated "frequency,durations" string with
 * buildIrPattern, and keeps it in irCodes under the button's view id. onCreateView then creates
 * the IrEmitter. A tap runs onClick, then sendKey, then sendIrCode, which splits the stored string
 * back into a carrier value and an int array for the emitter; sendKey then vibrates. Errors inside
 * sendIrCode end in the no-IR dialog instead of propagating.
 */
package app.ixvadex;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.efs.universal.tv.remote.alltvremote.control.R;

import app.ir.IrEmitter;
import app.ir.NoIrDialogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Listens for clicks on its own buttons. A button and its pattern are linked only because the same
 * view id is used both as the listener's id and as the key in irCodes.
 */
public class IxvaDexAltFragment5 extends Fragment implements View.OnClickListener {

    ImageView powerButton;
    ImageView volDownButton;
    ImageView volUpButton;
    ImageView chanelUpButton;
    ImageView chanelDownButton;
    Button padOkButton;
    /**
     * Inflated once and kept, so later onCreateView calls return the same view and setupViews runs
     * only once per fragment instance.
     */
    View rootView;
    Context context;
    IrEmitter irTransmitter;
    /**
     * Maps a view id to the string that buildIrPattern produced for it. The raw SparseArray makes
     * get return Object, which sendIrCode turns into text with String.valueOf.
     */
    SparseArray irCodes;
    ConstraintLayout topLayout;
    NoIrDialogHelper helper;

    /**
     * Needs rootView to be inflated first, because every findViewById goes through it. It fills
     * irCodes before attaching any listener.
     */
    private void setupViews() {

        helper = new NoIrDialogHelper(this.getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        chanelUpButton = rootView.findViewById(R.id.chanel_up);
        chanelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);

        topLayout = rootView.findViewById(R.id.top_layout);
        // Hides the top area of the shared layout for this remote.
        topLayout.setVisibility(View.GONE);

        irCodes = new SparseArray<>();

        // Each pattern is converted once, when the view is created, not on every press. A string
        // that fails to parse is stored unchanged and only fails later, inside sendIrCode.
        irCodes.put(R.id.voldown, buildIrPattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 06FA 0156 0055 0015 0E4C"));
        irCodes.put(R.id.volup, buildIrPattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 06FA 0156 0055 0015 0E4C"));
        irCodes.put(R.id.chanel_up, buildIrPattern("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 06FA 0155 0055 0015 0E4C"));
        irCodes.put(R.id.chanel_down, buildIrPattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 06FA 0156 0055 0015 0E4C"));
        irCodes.put(R.id.power, buildIrPattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 06FA 0156 0055 0015 0E4C"));
        irCodes.put(R.id.pad_ok, buildIrPattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 06FA 0156 0055 0015 0E4C"));

        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        chanelUpButton.setOnClickListener(this);
        chanelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    /**
     * Turns the stored text back into transmit arguments: the first field is the carrier and the
     * rest are durations. Example: "38028,552,552," splits into three parts, because String.split
     * drops the trailing empty field, so the array is {552, 552} and transmit receives 38028.
     */
    private void sendIrCode(int key) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // A key with no entry gives the text "null". Parsing it throws
                // NumberFormatException, which lands in the general catch below.
                String pattern = String.valueOf(this.irCodes.get(key));
                String[] parts = pattern.split(",");
                // One slot fewer than parts, because parts[0] is the carrier and is passed to
                // transmit separately.
                int[] pattern_array = new int[parts.length - 1];
                for (int i = 0; i < pattern_array.length; i++) {
                    pattern_array[i] = Integer.parseInt(parts[i + 1]);
                }
                this.irTransmitter.transmit(Integer.parseInt(parts[0]), pattern_array);
            } else {
                // With no emitter, only the log line and the dialog appear, without the toast that
                // the catch blocks add.
                Log.e("LOG", "not supported options");
                helper.showNoIrDialog();

            }
        } catch (NullPointerException e) {
            // Both catch blocks react the same way, with the no-IR dialog plus a long toast, so a
            // malformed pattern and a transmit failure look the same to the user.
            helper.showNoIrDialog();
            Toast.makeText(this.context, this.getResources().getString(R.string.opps_something_went_wrong),
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            helper.showNoIrDialog();
            Toast.makeText(this.context, this.getResources().getString(R.string.opps_something_went_wrong),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Refreshed on every call, even when the cached rootView is reused.
        this.context = this.getActivity();
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);

            setupViews();
            ConsumerIrManager irManager = (ConsumerIrManager) this.context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Created after setupViews has attached the listeners; sendIrCode reads irTransmitter
            // only when a key is pressed.
            this.irTransmitter = IrEmitter.create(this.context);

            // Any exception while probing the emitter is swallowed here, so the view is still
            // returned.
            try {
                this.irTransmitter.hasIrEmitter();
                if(this.irTransmitter.hasIrEmitter()){
                    ConsumerIrManager.CarrierFrequencyRange[] freqs;
                    freqs = this.irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
                        int minFreq = range.getMinFrequency();
                        int maxFreq = range.getMaxFrequency();
                    }
                }
            } catch (Exception e) {
            }


        }
        return this.rootView;
    }

    // Converts a Pronto hex code into a comma-separated list: carrier frequency first, then the pulse durations.
    // On a parse failure the input is returned unchanged.
    protected String buildIrPattern(String raw) {
        // Starting from raw means a failure at any later step returns the untouched input.
        String irPattern = raw;
        try {
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size and
            // remove would throw.
            List<String> items = new ArrayList<>(Arrays.asList(raw.split(" ")));
            // The leading word is dropped, and the next one is read as the carrier word in hex.
            items.remove(0);
            int frequency = Integer.parseInt(items.remove(0), 16);
            // The third and fourth header words are discarded, so every word after them, the
            // trailing gap included, is treated as a duration.
            items.remove(0);
            items.remove(0);
            for (int i = 0; i < items.size(); i++) {
                // Each word becomes hex times the carrier period, frequency * 0.241246: at 006D,
                // 0x0015 (21) gives 552, 0x0E4C (3660) gives 96242. Even 0xFFFF stays far below
                // int overflow.
                items.set(i, Integer.toString((int) (Integer.parseInt(items.get(i), 16) * frequency * 0.241246)));
            }
            // Puts the carrier in front, computed as 1000000 / (frequency * 0.241246). For 006D
            // (109) that is 1000000 / 26.2958, which truncates to 38028.
            items.add(0, Integer.toString((int) (1000000.0d / (((double) frequency) * 0.241246d))));
            // The join leaves a trailing comma, as in "38028,552,"; sendIrCode's split ignores
            // that empty tail.
            irPattern = "";
            for (String s : items) {
                irPattern = irPattern + s + ",";
            }
        } catch (Exception e) {

        }
        return irPattern;
    }

    /**
     * Sends first, then vibrates whether or not the send worked, since sendIrCode reports its own
     * errors and does not rethrow them.
     */
    public void sendKey(int key) {
        try {
            this.sendIrCode(key);
        } catch (Exception e) {

        }
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // API 26 and later take a one-shot VibrationEffect of 100 ms at default strength; older
        // versions use the plain duration overload.
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(
                    100,
                    VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch passes the clicked id itself as the key. Ids other than these six do
        // nothing.
        int id = v.getId();
        if (id == R.id.power) {
            sendKey(R.id.power);
        } else if (id == R.id.voldown) {
            sendKey(R.id.voldown);
        } else if (id == R.id.volup) {
            sendKey(R.id.volup);
        } else if (id == R.id.chanel_up) {
            sendKey(R.id.chanel_up);
        } else if (id == R.id.chanel_down) {
            sendKey(R.id.chanel_down);
        } else if (id == R.id.pad_ok) {
            sendKey(R.id.pad_ok);
        }
    }

}
