/*
 * Shows a six-key IR remote screen whose keys, when tapped, send fixed IR codes through IrEmitter
 * and then vibrate the device. On first inflation onCreateView binds the views in initViews,
 * converts the six stored hex codes into comma-separated frequency-and-pulse strings kept in
 * irCodes, and creates irHelper afterwards. A tap goes from onClick to pressKey to transmitCode,
 * which reads the string for the view id, splits it and passes the frequency and pattern to
 * irHelper. Failed sends raise the no-IR dialog and a toast instead of propagating.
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

public class IxvaDexFragment21 extends Fragment implements View.OnClickListener {
    NoIrDialogHelper errorNotifier;
    Context context;
    View rootView;
    ConstraintLayout topLayout;
    IrEmitter irHelper;

    ImageView powerView, volDownView, volUpView, channelUpView, channelDownView;


    Button padOkButton;

    /**
     * Holds, under each key's view id, the string returned by parseIrCode; ids never put here
     * return null.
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
        // Hides the shared layout's top section, leaving only the six keys this screen drives.
        topLayout.setVisibility(View.GONE);


        // Keyed by the same view ids onClick reads. All six codes here share frequency word 006D,
        // so every send uses a carrier of 38028 after parsing.
        irCodes = new SparseArray();
        irCodes.put(R.id.voldown, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 06FA 0156 0055 0015 0E4C"));
        irCodes.put(R.id.volup, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 06FA 0156 0055 0015 0E4C"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 06FA 0155 0055 0015 0E4C"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 06FA 0156 0055 0015 0E4C"));
        irCodes.put(R.id.power, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 06FA 0156 0055 0015 0E4C"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 06FA 0156 0055 0015 0E4C"));


        // Each key reports to onClick, which routes by id.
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
                // SparseArray is used raw, so the value is an Object; a missing entry becomes the
                // text "null", and parseInt on it throws into the general catch. The trailing
                // empty field from the last comma is dropped by split.
                String codes[] = String.valueOf(irCodes.get(code)).split(",");
                // Field zero is the frequency; the rest are pulse lengths, e.g. "38028,420,841,"
                // becomes transmit(38028, {420, 841}).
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
        // Set on every call, unlike the views, which are created only once per fragment instance.
        context = getActivity();
        // Reusing the stored view keeps the listeners and parsed codes when the view is recreated.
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
            // A modifiable copy is needed because remove on an Arrays.asList result throws.
            List<String> list = new ArrayList<String>(Arrays.asList(str.split(" ")));

            list.remove(0);

            String frequencyHex = list.remove(0);
            Integer frequencyInt = Integer.parseInt(frequencyHex, 16);


            // Drops the two words after the frequency so the loop converts every remaining word in
            // both sequences.
            list.remove(0);
            list.remove(0);

            for (int i = 0; i < list.size(); i++) {
                Integer number = Integer.parseInt(list.get(i), 16);
                // Counts become microseconds through the period derived from the frequency word,
                // frequencyInt * 0.241246. For example, "0010" at 006D gives 420.
                number = (int) (number * frequencyInt * 0.241246);
                list.set(i, Integer.toString(number));

            }

            // Inserted at index 0 after conversion, so it stays outside the loop: 006D gives (int)
            // (1000000 / 26.295814) = 38028.
            list.add(0, Integer.toString((int) (1000000 / (frequencyInt * 0.241246))));
            dummyString = "";
            Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                // Each element gets a comma after it, so the string ends with one.
                dummyString = dummyString + next + ",";
            }
        } catch (Exception e) {
        }
        // When parsing throws, the original hex text comes back; transmitCode then fails on it and
        // shows the dialog.
        return dummyString;
    }

    public void pressKey(int view) {
        try {

            // Runs inside its own try block; transmitCode already handles failures itself.
            transmitCode(view);

        } catch (Exception e) {
        }
        // Feedback runs after every tap on a known key, sent or not.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect needs API 26; earlier devices take the plain duration call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }

    @Override
    public void onClick(View v) {
        // Views not among the six ids are ignored.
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
