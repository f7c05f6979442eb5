/*
 * Presents a six-button infrared remote, converting each button's Pronto code once into text
 * stored in irCodes by view id. A click passes through onClick and pressKey to sendCode, which
 * splits that text into a frequency and durations for IrEmitter.transmit; pressKey then vibrates.
 * The layout, codes and emitter are set up on the first onCreateView and reused after that.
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
 * Same remote screen as IxvaDexFragment14 with a different set of Pronto codes. Only the codes
 * and the error handling differ.
 */
public class IxvaDexSecondaryFragment extends Fragment implements View.OnClickListener {
    /**
     * Refreshed from getActivity on each onCreateView, even when the cached view is returned.
     */
    Context context;


    /**
     * Cached so that repeated onCreateView calls skip inflation, code conversion and emitter
     * creation.
     */
    View rootView;
    ImageView powerView;
    ImageView volDownView;
    ImageView volUpView;
    ImageView channelUpView;
    ImageView channelDownView;
    Button okButton;

    ConstraintLayout topLayout;
    /**
     * Filled once in initViews. A view id with no entry gives a null lookup, which sendCode turns
     * into a parse failure.
     */
    SparseArray<String> irCodes;

    NoIrDialogHelper errorNotifier;

    // IR Emitter
    IrEmitter irTransmitter;

    /**
     * Depends on rootView already being inflated. All six patterns are built before the click
     * listeners go on, so every click finds its code.
     */
    private void initViews() {

        errorNotifier = new NoIrDialogHelper(getActivity());

        powerView = rootView.findViewById(R.id.power);
        volDownView = rootView.findViewById(R.id.voldown);
        volUpView = rootView.findViewById(R.id.volup);
        channelUpView = rootView.findViewById(R.id.chanel_up);
        channelDownView = rootView.findViewById(R.id.chanel_down);
        okButton = rootView.findViewById(R.id.pad_ok);

        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

        irCodes = new SparseArray<>();
        irCodes.put(R.id.voldown, buildPattern("0000 0068 0000 000D 005F 0017 002E 0017 002E 0017 0017 0017 0017 0017 002E 0017 0017 0017 0017 0017 002E 0017 0017 0017 0017 0017 0017 0017 0017 040C"));
        irCodes.put(R.id.volup, buildPattern("0000 0068 0000 000D 005F 0017 0017 0017 002E 0017 0017 0017 0017 0017 002E 0017 0017 0017 0017 0017 002E 0017 0017 0017 0017 0017 0017 0017 0017 041C"));
        irCodes.put(R.id.chanel_up, buildPattern("0000 0068 0000 000D 005F 0017 0017 0017 0017 0017 0017 0017 0017 0017 002E 0017 0017 0017 0017 0017 002E 0017 0017 0017 0017 0017 0017 0017 0017 043B"));
        irCodes.put(R.id.chanel_down, buildPattern("0000 0068 0000 000D 005F 0017 002E 0017 0017 0017 0017 0017 0017 0017 002E 0017 0017 0017 0017 0017 002E 0017 0017 0017 0017 0017 0017 0017 0017 0421"));
        irCodes.put(R.id.power, buildPattern("0000 0068 0000 000D 005F 0017 002E 0017 0017 0017 002E 0017 0017 0017 002E 0017 0017 0017 0017 0017 002E 0017 0017 0017 0017 0017 0017 0017 0017 0403"));
        irCodes.put(R.id.pad_ok, buildPattern("0000 0068 0000 000D 005F 0017 0017 0017 0017 0017 0017 0017 0017 0017 0017 0017 002E 0017 002E 0017 002E 0017 0017 0017 0017 0017 0017 0017 0017 041D"));


        powerView.setOnClickListener(this);
        volDownView.setOnClickListener(this);
        volUpView.setOnClickListener(this);
        channelUpView.setOnClickListener(this);
        channelDownView.setOnClickListener(this);
        okButton.setOnClickListener(this);

    }

    /**
     * Example: a stored "39857,577,1154," becomes frequency 39857 and durations {577, 1154}. If
     * the device reports no emitter, the method logs and shows the no-IR dialog instead.
     */
    private void sendCode(int id) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                String sirCode = String.valueOf(irCodes.get(id));
                String[] values = sirCode.split(",");
                int irFreq = Integer.parseInt(values[0]);
                int[] irCodeArr = new int[values.length - 1];
                for (int i = 0; i < values.length - 1; i++) {
                    irCodeArr[i] = Integer.parseInt(values[i + 1]);
                }
                irTransmitter.transmit(irFreq, irCodeArr);

            } else {
                Log.e("LOG", "not supported options");
                errorNotifier.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorNotifier.showNoIrDialog();
        }
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {

        context = getActivity();
        // Only the first call builds the view and creates irTransmitter; clicks wired in initViews
        // cannot arrive before this method returns.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();
            ConsumerIrManager manager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter = IrEmitter.create(context);

            // Emitter query errors are swallowed so that rootView is still returned.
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
     * Converts a Pronto string into "frequency,duration,...," text. If any word fails to parse,
     * the original hex string is returned and sendCode later rejects it.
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
            dataList.remove(0);
            // Multiply all elements by timerPeriod * 0.241246
            for (int i = 0; i < dataList.size(); i++) {
                // The factor is the carrier period, timerPeriod * 0.241246, so at 0068 0017 (23)
                // becomes 577 and 002E (46) becomes 1154.
                dataList.set(i, Integer.toString((int) (Integer.parseInt(dataList.get(i), 16) * timerPeriod * 0.241246)));
            }
            // At 0068 (104) the carrier period is 104 × 0.241246 = 25.0896 µs, so the prefix is
            // 1000000 / 25.0896, truncated to 39857.
            dataList.add(0, Integer.toString((int) (1000000 / (timerPeriod * 0.241246))));

            // The trailing comma after the last value is harmless, since String.split drops
            // trailing empty strings.
            pattern = "";
            for (String code : dataList) {
                pattern += code + ',';
            }
        } catch (Exception e) {
        }

        return pattern;
    }


    /**
     * The send runs first and handles its own errors, so the 100 ms vibration follows every
     * handled press.
     */
    public void pressKey(int id) {

        try {
            sendCode(id);
        } catch (Exception e) {
        }
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Devices from API 26 on use a one-shot VibrationEffect at default amplitude; older ones
        // use the millisecond overload.
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }


    @Override
    public void onClick(View view) {
        // The clicked id is passed on as the irCodes key; ids outside the six buttons are ignored.
        int id = view.getId();
        if (id == R.id.power) {
            pressKey(R.id.power);

        } else if (id == R.id.voldown) {
            pressKey(R.id.voldown);

        } else if (id == R.id.volup) {
            pressKey(R.id.volup);

        } else if (id == R.id.chanel_up) {
            pressKey(R.id.chanel_up);

        } else if (id == R.id.chanel_down) {
            pressKey(R.id.chanel_down);

        } else if (id == R.id.pad_ok) {
            pressKey(R.id.pad_ok);

        }
    }


}
