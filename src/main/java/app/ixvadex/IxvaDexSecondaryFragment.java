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
import androidx.fragment.app.e_2;

import app.ir.IrEmitter;
import app.ir.NoIrDialogHelper;

import com.efs.universal.tv.remote.alltvremote.control.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Same remote screen as IxvaDexFragment14 with a different set of Pronto codes. Only the codes
 * and the error handling differ.
 */
public class IxvaDexSecondaryFragment extends e_2 implements View.OnClickListener {
    Context context;


    View rootView;
    ImageView powerView;
    ImageView volDownView;
    ImageView volUpView;
    ImageView channelUpView;
    ImageView channelDownView;
    Button okButton;

    ConstraintLayout topLayout;
    SparseArray<String> irCodes;

    NoIrDialogHelper errorNotifier;

    // IR Emitter
    IrEmitter irTransmitter;

    private void initViews() {

        errorNotifier = new NoIrDialogHelper(z());

        powerView = rootView.findViewById(R.ViewIds.power);
        volDownView = rootView.findViewById(R.ViewIds.voldown);
        volUpView = rootView.findViewById(R.ViewIds.volup);
        channelUpView = rootView.findViewById(R.ViewIds.chanel_up);
        channelDownView = rootView.findViewById(R.ViewIds.chanel_down);
        okButton = rootView.findViewById(R.ViewIds.pad_ok);

        topLayout = rootView.findViewById(R.ViewIds.top_layout);
        topLayout.setVisibility(View.GONE);

        // Keys are the button view ids that onClick forwards, and each value is buildPattern
        // output. These codes have no once section and 13 repeat pairs, so each yields a frequency
        // plus 26 durations.
        irCodes = new SparseArray<>();
        irCodes.put(R.ViewIds.voldown, buildPattern("0000 0068 0000 000D 005F 0017 002E 0017 002E 0017 0017 0017 0017 0017 002E 0017 0017 0017 0017 0017 002E 0017 0017 0017 0017 0017 0017 0017 0017 040C"));
        irCodes.put(R.ViewIds.volup, buildPattern("0000 0068 0000 000D 005F 0017 0017 0017 002E 0017 0017 0017 0017 0017 002E 0017 0017 0017 0017 0017 002E 0017 0017 0017 0017 0017 0017 0017 0017 041C"));
        irCodes.put(R.ViewIds.chanel_up, buildPattern("0000 0068 0000 000D 005F 0017 0017 0017 0017 0017 0017 0017 0017 0017 002E 0017 0017 0017 0017 0017 002E 0017 0017 0017 0017 0017 0017 0017 0017 043B"));
        irCodes.put(R.ViewIds.chanel_down, buildPattern("0000 0068 0000 000D 005F 0017 002E 0017 0017 0017 0017 0017 0017 0017 002E 0017 0017 0017 0017 0017 002E 0017 0017 0017 0017 0017 0017 0017 0017 0421"));
        irCodes.put(R.ViewIds.power, buildPattern("0000 0068 0000 000D 005F 0017 002E 0017 0017 0017 002E 0017 0017 0017 002E 0017 0017 0017 0017 0017 002E 0017 0017 0017 0017 0017 0017 0017 0017 0403"));
        irCodes.put(R.ViewIds.pad_ok, buildPattern("0000 0068 0000 000D 005F 0017 0017 0017 0017 0017 0017 0017 0017 0017 0017 0017 002E 0017 002E 0017 002E 0017 0017 0017 0017 0017 0017 0017 0017 041D"));


        powerView.setOnClickListener(this);
        volDownView.setOnClickListener(this);
        volUpView.setOnClickListener(this);
        channelUpView.setOnClickListener(this);
        channelDownView.setOnClickListener(this);
        okButton.setOnClickListener(this);

    }

    private void sendCode(int id) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // A missing key gives null, which String.valueOf turns into "null". Parsing that
                // throws NumberFormatException, which the general handler catches.
                String sirCode = String.valueOf(irCodes.get(id));
                // The trailing comma from buildPattern produces a trailing empty string, which
                // split drops.
                String[] values = sirCode.split(",");
                int irFreq = Integer.parseInt(values[0]);
                int[] irCodeArr = new int[values.length - 1];
                for (int i = 0; i < values.length - 1; i++) {
                    irCodeArr[i] = Integer.parseInt(values[i + 1]);
                }
                irTransmitter.transmit(irFreq, irCodeArr);

            } else {
                Log.e("LOG", "not supported options");
                errorNotifier.show();
            }
        } catch (NullPointerException e) {
            errorNotifier.show();
            Toast.makeText(context, c0().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorNotifier.show();
        }
    }


    @Override
    public View N0(LayoutInflater layoutInflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {

        context = z();
        // Inflation, code setup and emitter creation happen only on the first call. Later calls
        // return the cached rootView.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();
            ConsumerIrManager manager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);

            try {
                irTransmitter.hasIrEmitter();
                if (irTransmitter.hasIrEmitter()) {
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
     * Converts Pronto hex into "frequency,duration,...," form. On any parse failure the input
     * comes back unchanged and sendCode cannot parse it.
     */
    protected String buildPattern(String irCodeHex) {
        String pattern = irCodeHex;
        try {
            List<String> dataList = new ArrayList<>(Arrays.asList(irCodeHex.split(" ")));
            dataList.remove(0);

            int timerPeriod;
            // Get the timer period from second element.
            timerPeriod = Integer.parseInt(dataList.remove(0), 16);
            // Drop the next two elements.
            dataList.remove(0);
            // Both pair counts are discarded, so every remaining word is treated as a duration.
            dataList.remove(0);
            // Multiply all elements by 26
            for (int i = 0; i < dataList.size(); i++) {
                // The factor is a fixed 26 regardless of the timer period, so 0017 (23) becomes
                // 598 and 002E (46) becomes 1196.
                dataList.set(i, Integer.toString(Integer.parseInt(dataList.get(i), 16) * 26));
            }
            // For 0068 (104) the frequency is 1000000 / (104 * 0.241246) = 1000000 / 25.0896 =
            // 39857 Hz.
            dataList.add(0, Integer.toString((int) (1000000 / (timerPeriod * 0.241246))));

            pattern = "";
            for (String code : dataList) {
                pattern += code + ',';
            }
        } catch (Exception e) {
        }

        return pattern;
    }


    public void pressKey(int id) {

        try {
            sendCode(id);
        } catch (Exception e) {
        }
        // Vibrates for 100 ms after every press, even when sendCode failed.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // VibrationEffect exists only from API 26. Older devices use the millisecond overload.
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.ViewIds.power) {
            pressKey(R.ViewIds.power);

        } else if (id == R.ViewIds.voldown) {
            pressKey(R.ViewIds.voldown);

        } else if (id == R.ViewIds.volup) {
            pressKey(R.ViewIds.volup);

        } else if (id == R.ViewIds.chanel_up) {
            pressKey(R.ViewIds.chanel_up);

        } else if (id == R.ViewIds.chanel_down) {
            pressKey(R.ViewIds.chanel_down);

        } else if (id == R.ViewIds.pad_ok) {
            pressKey(R.ViewIds.pad_ok);

        }
    }


}
