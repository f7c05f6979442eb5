/*
 * Presents a fragment with six remote buttons that each send an infrared pattern and then vibrate
 * for 100 ms. On first view creation the layout is inflated, setupViews fills irCodes by
 * converting hard-coded hex words with toPulsePattern, and an IrEmitter is created. A tap goes
 * from onClick to pressButton to sendCode, which looks up the button's string, splits it at commas
 * and transmits the leading frequency with the remaining durations. Errors are reported through a
 * no-IR dialog and a toast instead of being thrown.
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

import app.ir.IrEmitter;
import app.ir.NoIrDialogHelper;

import com.efs.universal.tv.remote.alltvremote.control.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the click listener for all six buttons, so each press arrives in onClick.
 */
public class IxvaDexFragmentSecondary extends Fragment implements View.OnClickListener {
    ImageView volUpButton;
    ImageView channelDownButton;
    ImageView channelUpButton;
    ImageView volDownButton;
    Button padOkButton;
    /**
     * Set in onCreateView just after setupViews and read by sendCode on each press.
     */
    IrEmitter irTransmitter;
    NoIrDialogHelper errorNotifier;
    ImageView powerButton;
    /**
     * Holds the hosting activity from the latest onCreateView; the toast and vibrator calls depend
     * on it.
     */
    Context context;
    /**
     * Each view id maps to the comma string made at setup; ids outside the six put in setupViews
     * have no entry.
     */
    SparseArray irCodes;
    ConstraintLayout topLayout;
    /**
     * Stays non-null after the first inflation, and the same view is returned on later
     * onCreateView calls.
     */
    View rootView;

    /**
     * Needs rootView to be inflated already. It runs once per fragment instance, because onCreateView only
     * calls it while rootView is still null.
     */
    private void setupViews() {
        errorNotifier = new NoIrDialogHelper(getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = (ImageView) rootView.findViewById(R.id.voldown);
        volUpButton = (ImageView) rootView.findViewById(R.id.volup);
        channelUpButton = (ImageView) rootView.findViewById(R.id.chanel_up);
        channelDownButton = (ImageView) rootView.findViewById(R.id.chanel_down);
        padOkButton = (Button) rootView.findViewById(R.id.pad_ok);
        topLayout = (ConstraintLayout) rootView.findViewById(R.id.top_layout);
        // The top_layout view is hidden for this screen.
        topLayout.setVisibility(View.GONE);
        irCodes = new SparseArray();
        // Converting here means each press only splits and parses a finished string rather than
        // rerunning toPulsePattern.
        irCodes.put(R.id.voldown, toPulsePattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 05FE 0156 0055 0015 0E4F"));
        irCodes.put(R.id.volup, toPulsePattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 05FD 0156 0055 0015 0E4F"));
        irCodes.put(R.id.chanel_up, toPulsePattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 05FD 0156 0055 0015 0E4F"));
        irCodes.put(R.id.chanel_down, toPulsePattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 05FD 0156 0055 0015 0E4F"));
        // Unlike the other entries, the third and fourth words here differ, but toPulsePattern
        // drops both, so they do not change the result.
        irCodes.put(R.id.power, toPulsePattern("0000 006D 0000 0024 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 05FD 0156 0055 0015 04D8"));
        irCodes.put(R.id.pad_ok, toPulsePattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 05FD 0156 0055 0015 0E4F"));
        //*** Set listener
        powerButton.setOnClickListener(this);
        // One listener serves every button; onClick distinguishes them by view id.
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    ////////////////////Core functions///////////////////////////////////
    private void sendCode(int keycode) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // A missing key yields the string "null" via String.valueOf, which fails to parse
                // below and is caught.
                String string = String.valueOf(irCodes.get(keycode)); //получаем код
                // split drops the empty piece after the final comma, so the count covers just the
                // frequency and the durations.
                String[] tokens = string.split(",");//отделяем по запятой
                // Sized to exclude token 0, which holds the frequency.
                int[] pattern = new int[tokens.length - 1]; //массив под паттерн
                for (int i = 0; i < pattern.length; i++){
                    pattern[i] = Integer.parseInt(tokens[i + 1]);//в паттерн записываем нечетные цифры, четные - паузы
                }
                irTransmitter.transmit(Integer.parseInt(tokens[0]), pattern);//берем нулевое значение, т.е. несущую частоту

            } else {
                Log.e("LOG", "not supported options");
                // With no emitter the dialog is shown and nothing is transmitted.
                errorNotifier.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            // Either catch shows the dialog and a long toast (duration 1 equals
            // Toast.LENGTH_LONG), so sendCode never throws.
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), 1).show();
        } catch (Exception ex) {
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), 1).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // One-time setup; later calls skip straight to returning the cached view.
        if ( rootView == null ) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            setupViews();
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Created after setupViews, which does not touch it, and before any button can be
            // tapped.
            irTransmitter = IrEmitter.create(context);
            // Exceptions from the range query are ignored so the view is returned anyway; the
            // range values are read and dropped.
            try {
                irTransmitter.hasIrEmitter();
                if (irTransmitter.hasIrEmitter()) {
            /*query carrier frequency ranges*/
                    ConsumerIrManager.CarrierFrequencyRange[] freqs = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }
            } catch (Exception e) {

            }
        }
        return rootView;
    }

    /**
     * Drops the first word, reads the second as the hex frequency word f, drops the next two, and
     * scales every remaining hex word by the carrier period, f × 0.241246. If anything fails to
     * parse, the input comes back unchanged, with spaces and no commas, and sendCode then fails
     * on it.
     */
    protected String toPulsePattern(String hex) { //переводит hex-код в строку "частота,длительности,..."
        try {
            // Wrapped in an ArrayList because remove on a fixed-size Arrays.asList list would
            // throw.
            List hexList = new ArrayList<>(Arrays.asList(hex.split(" ")));
            hexList.remove(0);
            // Hex parse of the second word, e.g. "006D" gives f = 109.
            int f = Integer.parseInt((String) hexList.remove(0), 16);
            // The third and fourth words are removed without being read; only the words after them
            // are treated as durations.
            hexList.remove(0);
            hexList.remove(0);
            for (int i = 0; i < hexList.size(); i++) {
                // Every unit is scaled by the carrier period, f * 0.241246, e.g. at 0x6D 0x0015 =
                // 21 becomes 552 and 0x003F = 63 becomes 1656.
                hexList.set(i, Integer.toString((int) (Integer.parseInt((String) hexList.get(i), 16) * f * 0.241246)));
            }
            // Placed at index 0 after scaling, so it is not scaled itself: 1E06 / (109 × 0.241246)
            // ≈ 38028.9, truncated to 38028.
            hexList.add(0, Integer.toString((int) (1E06 / (f * 0.241246))));
            String string = "";
            for (String i : (List<String>) hexList) {
                // A comma follows every value, the last included, and sendCode's split discards
                // it.
                string += i + ",";
            }

            return string;
        } catch (Exception e) {
            return hex;
        }
    }

    /**
     * Any failure is handled inside sendCode, so the vibration afterwards happens even when
     * nothing was sent.
     */
    public void pressButton(int keycode) {
        try {
            sendCode(keycode);
        } catch (Exception rtr) {

        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // From API 26 a 100 ms one-shot effect at default amplitude is used; below that
        // vibrate(long) gives the same 100 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////// OnClick methods//
    @Override
    public void onClick(View view) {
        // The view id doubles as the irCodes key; ids not listed here are ignored.
        int i = view.getId();
        if (i == R.id.power) {
            pressButton(R.id.power);
        } else if (i == R.id.voldown) {
            pressButton(R.id.voldown);
        } else if (i == R.id.volup) {
            pressButton(R.id.volup);
        } else if (i == R.id.chanel_up) {
            pressButton(R.id.chanel_up);
        } else if (i == R.id.chanel_down) {
            pressButton(R.id.chanel_down);
        } else if (i == R.id.pad_ok) {
            pressButton(R.id.pad_ok);
        }
    }
}
