/*
 * Shows a six-key IR remote screen and, on each tap, turns the tapped key's stored code into a
 * carrier frequency and a pulse pattern, sends it through IrEmitter, then vibrates. onCreateView
 * inflates the layout once and calls initViews, which binds the buttons, parses all six codes into
 * irCodes and registers this fragment as their click listener. onClick passes the view id to
 * pressKey, which calls transmitCode. transmitCode splits the stored string and hands it to
 * irHelper, which onCreateView creates after initViews; it is only used later, when a key is
 * tapped.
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
import java.util.Iterator;
import java.util.List;

public class AltIxvaDexFragment extends Fragment implements View.OnClickListener {
    NoIrDialogHelper errorNotifier;
    Context context;
    View rootView;
    ConstraintLayout topLayout;
    IrEmitter irHelper;


    ImageView powerView, volDownView, volUpView, channelUpView, channelDownView;


    Button padOkButton;

    /**
     * Raw map from a button's view id to the comma-separated string made by parseIrCode; a missing
     * key yields null.
     */
    SparseArray irCodes;


    private void initViews() {
        errorNotifier = new NoIrDialogHelper(getActivity());
        powerView = rootView.findViewById(R.id.power);
        volDownView = rootView.findViewById(R.id.voldown);
        volUpView = rootView.findViewById(R.id.volup);
        channelUpView = rootView.findViewById(R.id.chanel_up);
        channelDownView = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);

        topLayout = rootView.findViewById(R.id.top_layout);
        // The top section of the shared layout is hidden, so only the six keys used here stay on
        // screen.
        topLayout.setVisibility(View.GONE);



        // Keys are the same view ids that onClick receives, so a tap finds its code with no extra
        // mapping. All six strings are parsed here, once per inflated view. Volume down and up
        // carry frequency word 006E (37683 after parsing); the other four carry 006D (38028).
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, parseIrCode("0000 006E 0022 0002 0156 00AB 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0016 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 05F6 0156 0055 0015 05F6"));
        irCodes.put(R.id.volup, parseIrCode("0000 006E 0022 0002 0155 00AB 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 0015 0015 0016 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 05F3 0156 0055 0015 05F3"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006D 0022 0002 0156 00AB 0016 0015 0016 003F 0016 0015 0015 0015 0016 003F 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0015 0016 0015 0015 0016 0015 0016 003F 0016 0015 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 05F7 0156 0055 0016 0E44"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006D 0022 0002 0157 00AB 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 05F8 0156 0055 0015 0E46"));
        irCodes.put(R.id.power, parseIrCode("0000 006D 0022 0002 0157 00AC 0015 0015 0016 0040 0016 0016 0016 0015 0015 0040 0015 0015 0016 0015 0016 0016 0016 0040 0016 0015 0015 0041 0015 0041 0015 0015 0016 0040 0016 003F 0016 0040 0016 0040 0016 003F 0016 0040 0016 0040 0016 0015 0016 0015 0015 0015 0016 0016 0016 0016 0015 0016 0016 0015 0016 0015 0016 0040 0016 003F 0015 0041 0015 0040 0015 05FD 0157 0056 0015 0E4D"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006D 0022 0002 0156 00AB 0016 0015 0016 003F 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 003F 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0015 0015 0016 003F 0016 003F 0016 0015 0016 0015 0015 0016 0015 0015 0016 003F 0016 003F 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 05FA 0156 0055 0015 0E49"));


        // One listener serves all six keys; onClick tells them apart by id.
        powerView.setOnClickListener(this);
        volDownView.setOnClickListener(this);
        volUpView.setOnClickListener(this);
        channelUpView.setOnClickListener(this);
        channelDownView.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    private void transmitCode(int code) {
        try {
            if (irHelper.hasIrEmitter()) {
                // The raw SparseArray returns Object, hence String.valueOf; an unknown id gives
                // "null", whose parseInt throws and lands in the general catch below. split drops
                // the trailing empty piece left by parseIrCode's final comma.
                String codes[] = String.valueOf(irCodes.get(code)).split(",");
                // The first field is the frequency, so the pattern holds one fewer entry;
                // "38028,841,420," gives transmit(38028, {841, 420}).
                int irCodo[] = new int[codes.length - 1];
                for (int i = 0; i < irCodo.length; i++) {
                    irCodo[i] = Integer.parseInt(codes[i + 1]);
                }
                irHelper.transmit(Integer.parseInt(codes[0]), irCodo);
            } else {
                Log.e("LOG", "not supported options");
                errorNotifier.showNoIrDialog();
            }
        } catch (NullPointerException npe) {
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Refreshed on every call, while the views below are built only on the first.
        context = getActivity();

        // The inflated view is kept in the field and returned again when the fragment's view is
        // recreated, so listeners and parsed codes persist.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);

            initViews();


            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irHelper = IrEmitter.create(context);

            try {
                irHelper.hasIrEmitter();

                if (!irHelper.hasIrEmitter()) {
                } else {
                    ConsumerIrManager.CarrierFrequencyRange[] freqs = irHelper.getCarrierFrequencies();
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


    // Converts a Pronto hex code into "frequency,pulse,pulse,...," form; returns the input unchanged if parsing fails early
    protected String parseIrCode(String code) {
        String dummyString = code;
        try {
            String str = code;
            // Copied into an ArrayList because the fixed-size list from Arrays.asList throws on
            // remove.
            List<String> list = new ArrayList<String>(Arrays.asList(str.split(" ")));

            list.remove(0);

            String frequencyHex = list.remove(0);
            Integer frequencyInt = Integer.parseInt(frequencyHex, 16);


            // The two words after the frequency are discarded, so every remaining word, across
            // both sequences, is converted in one pass.
            list.remove(0);
            list.remove(0);

            for (int i = 0; i < list.size(); i++) {
                Integer number = Integer.parseInt(list.get(i), 16);
                // Each count is multiplied by the carrier period, frequencyInt * 0.241246 µs. For
                // example, "0020" at 006D gives (int) (32 * 109 * 0.241246) = 841.
                number = (int) (number * frequencyInt * 0.241246);
                list.set(i, Integer.toString(number));

            }

            // Prepended after the loop so it is not itself converted; 006D gives (int) (1000000 /
            // 26.295814) = 38028, and 006E gives 37683.
            list.add(0, Integer.toString((int) (1000000 / (frequencyInt * 0.241246))));
            dummyString = "";
            Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                // Every value, including the last, is followed by a comma.
                dummyString = dummyString + next + ",";
            }
        } catch (Exception e) {
        }
        // If parsing fails, this is the original space-separated text, which transmitCode cannot
        // parse, so it shows the dialog and toast.
        return dummyString;
    }

    public void pressKey(int view) {
        // transmitCode catches its own exceptions, so this outer catch only guards the call
        // itself.
        try {
            transmitCode(view);
        } catch (Exception e) {
        }
        // The 100 ms buzz happens whether or not the code was sent.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and up take a VibrationEffect; older releases use the long-duration overload.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }

    @Override
    public void onClick(View v) {
        // Any other id falls through with no transmit and no vibration.
        int id = v.getId();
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
