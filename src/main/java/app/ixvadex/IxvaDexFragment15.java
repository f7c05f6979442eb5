/*
 * Runs a six-key infrared TV remote screen. The first onCreateView inflates the layout and makes
 * this fragment the click listener for every key. It also converts each built-in Pronto hex string
 * once into a comma-separated frequency-and-durations string stored by view id, and creates the
 * emitter. A click then flows onClick → onKeyPressed → transmitCode. transmitCode looks up the
 * stored string, parses out the carrier frequency and an int pattern, and hands both to the
 * emitter; the phone then vibrates. The view, listeners, code table and emitter are built once and
 * reused for as long as this fragment instance lives.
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
 * Implements a simple IR remote.
 */
public class IxvaDexFragment15 extends Fragment implements View.OnClickListener {
    /**
     * Assigned in onCreateView after initViews; transmitCode asks it whether an emitter exists
     * before every send.
     */
    IrEmitter transmitter;
    /**
     * Keyed by view id; each value is buildPattern output, carrier frequency first and then
     * durations, built once in initViews.
     */
    SparseArray<String> codeMap;
    NoIrDialogHelper notifier;
    ConstraintLayout topLayout;
    /**
     * Cached after the first inflation, so later onCreateView calls return this same view without
     * rebuilding listeners, codes or the emitter.
     */
    View rootView;
    ImageView powerButton;
    ImageView volDownButton;
    ImageView volUpButton;
    ImageView channelUpButton;
    ImageView channelDownButton;
    Button padOkButton;
    /**
     * Taken from getActivity() on every onCreateView; the toasts and the vibrator lookup use it.
     */
    Context context;




    /**
     * Needs rootView already inflated. All six codes are converted up front, so a key press only
     * has to split and parse integers.
     */
    private void initViews() {
        notifier = new NoIrDialogHelper(getActivity());
        powerButton = (ImageView) rootView.findViewById(R.id.power);
        volDownButton = (ImageView) rootView.findViewById(R.id.voldown);
        volUpButton = (ImageView) rootView.findViewById(R.id.volup);
        channelUpButton = (ImageView) rootView.findViewById(R.id.chanel_up);
        channelDownButton = (ImageView) rootView.findViewById(R.id.chanel_down);
        padOkButton = (Button) rootView.findViewById(R.id.pad_ok);

        topLayout = (ConstraintLayout) rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);
        codeMap = new SparseArray<>();
        codeMap.put(R.id.voldown, buildPattern(VOL_DOWN));
        codeMap.put(R.id.volup, buildPattern(VOL_UP));
        codeMap.put(R.id.chanel_up, buildPattern(CHL_UP));
        codeMap.put(R.id.chanel_down, buildPattern(CHL_DOWN));
        codeMap.put(R.id.power, buildPattern(POWER));
        codeMap.put(R.id.pad_ok, buildPattern(OK));

        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    /**
     * Transmits a pre-configured code to the IR light emitter.
     */
    private void transmitCode(int btnId) {
        // An id with no entry yields String.valueOf(null), the text "null". A code that
        // buildPattern could not convert still contains spaces. In both cases the parse below
        // throws NumberFormatException, which the generic catch turns into the no-IR dialog plus a
        // toast.
        try {

            if (transmitter.hasIrEmitter()) {
                String str = String.valueOf(codeMap.get(btnId));

                String[] values = str.split(",");

                // The first value is the frequency, so the pattern is one shorter. For
                // "38380,9040,4507," split drops the empty tail, giving three values and the
                // pattern {9040, 4507}.
                int[] pattern = new int[values.length - 1];

                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(values[i + 1]);
                }

                transmitter.transmit(Integer.parseInt(values[0]), pattern);
            } else {
                Log.e("LOG", "not supported options");
                notifier.showNoIrDialog();
            }
        }
        catch (NullPointerException e){
            notifier.showNoIrDialog();
            Toast.makeText(context,getResources().getString(R.string.opps_something_went_wrong),Toast.LENGTH_LONG).show();


        }
        catch (Exception e){
            notifier.showNoIrDialog();
            Toast.makeText(context
                    ,getResources().getString(R.string.opps_something_went_wrong),Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);


            // Created after the keys are wired. This order is harmless, because transmitCode only
            // runs on a click, after this method has returned.
            transmitter = IrEmitter.create(context);
            // The carrier-range query sits in a try with an empty catch, so any failure there is
            // dropped and the view is still returned.
            try {
                transmitter.hasIrEmitter();

                if (transmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] freqs = transmitter.getCarrierFrequencies();


                    for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
                        int minFreq = range.getMinFrequency();
                        int maxFreq = range.getMaxFrequency();

                    }
                }
            } catch (Exception e) {
            }


        }
        return rootView;
    }


    /**
     * Converts a Pronto hex code into "frequency,duration,duration,..." form.
     * Returns the input unchanged if it cannot be parsed.
     */
    protected String buildPattern(String pronto) {
        try {
            // Splits on single spaces. The list is copied into an ArrayList because the fixed-size
            // list from Arrays.asList rejects remove.
            List<String> splitList = new ArrayList<String>(Arrays.asList(pronto.split(" ")));
            splitList.remove(0); // remove first block
            int frequencyCode = Integer.parseInt(splitList.remove(0), 16); // carrier frequency word
            // The pair counts are discarded without being checked, so every word after the four
            // header words is converted.
            splitList.remove(0); // remove burst pair counts
            splitList.remove(0);
            for (int i = 0; i < splitList.size(); i++) {
                // Each word is scaled by the carrier period, frequencyCode * 0.241246. For
                // example, at 006C 0x0016 (22) becomes 573.
                splitList.set(i, Integer.toString((int) (Integer.parseInt(splitList.get(i), 16) * frequencyCode * 0.241246)));
            }
            // Pronto frequency words are in units of 0.241246 microseconds
            splitList.add(0, Integer.toString((int) (1E06 / (frequencyCode * 0.241246))));
            // The list now starts with the frequency in Hz. At 006C that is 1E06 / (108 *
            // 0.241246) = 38380 after the int cast truncates.
            pronto = "";
            for (String str : splitList) {
                // Leaves a trailing comma, for example "38380,9040,4507,". transmitCode relies on
                // split ignoring it.
                pronto += str + ",";
            }
        } catch (Exception e) {
        }
        return pronto;
    }

    /**
     * Vibrates for 100 ms after every press, whether or not the send succeeded. The try here
     * catches anything that transmitCode's own handlers let escape.
     */
    public void onKeyPressed(int keyId) {
        try {
            transmitCode(keyId);
        } catch (Exception e) {

        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from API 26 (O); older releases use the deprecated
        // millisecond overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // The clicked view's id goes through unchanged as the key id, which is also its codeMap
        // key. Clicks from any other view fall through every branch and do nothing.
        int id = v.getId();
        if (id == R.id.power) {
            onKeyPressed(R.id.power);
        } else if (id == R.id.voldown) {
            onKeyPressed(R.id.voldown);
        } else if (id == R.id.volup) {
            onKeyPressed(R.id.volup);
        } else if (id == R.id.chanel_up) {
            onKeyPressed(R.id.chanel_up);
        } else if (id == R.id.chanel_down) {
            onKeyPressed(R.id.chanel_down);
        } else if (id == R.id.pad_ok) {
            onKeyPressed(R.id.pad_ok);

        }
    }

    /**
     * Hex words separated by single spaces; buildPattern depends on that spacing and on the four
     * header words coming first. All six codes share the header 0000 006C 0022 0002, so every key
     * is sent at the same carrier frequency.
     */
    private static final String POWER = "0000 006C 0022 0002 015B 00AD 0016 0041 0016 0041 0016 0041 0016 0016 0016 0016 0016 0016 0016 0016 0016 0041 0016 0016 0016 0041 0016 0016 0016 0016 0016 0016 0016 0041 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0016 0016 0016 0016 0016 0016 064D 015B 0057 0016 0E6C";

    private static final String OK = "0000 006C 0022 0002 015B 00AD 0016 0041 0016 0041 0016 0041 0016 0016 0016 0016 0016 0016 0016 0016 0016 0041 0016 0016 0016 0041 0016 0016 0016 0016 0016 0016 0016 0041 0016 0016 0016 0016 0016 0016 0016 0041 0016 0016 0016 0016 0016 0041 0016 0041 0016 0041 0016 0016 0016 0041 0016 0016 0016 0041 0016 0041 0016 0016 0016 0016 0016 0016 0016 0041 0016 064D 015B 0057 0016 0E6C";
    private static final String VOL_DOWN = "0000 006C 0022 0002 015B 00AD 0016 0041 0016 0041 0016 0041 0016 0016 0016 0016 0016 0016 0016 0016 0016 0041 0016 0016 0016 0041 0016 0016 0016 0016 0016 0016 0016 0041 0016 0016 0016 0016 0016 0041 0016 0016 0016 0016 0016 0016 0016 0041 0016 0041 0016 0041 0016 0041 0016 0016 0016 0041 0016 0041 0016 0041 0016 0016 0016 0016 0016 0016 0016 0016 0016 064D 015B 0057 0016 0E6C";
    private static final String VOL_UP = "0000 006C 0022 0002 015B 00AD 0016 0041 0016 0041 0016 0041 0016 0016 0016 0016 0016 0016 0016 0016 0016 0041 0016 0016 0016 0041 0016 0016 0016 0016 0016 0016 0016 0041 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0016 0016 0016 0016 0016 0016 0016 0016 064D 015B 0057 0016 0E6C";
    private static final String CHL_UP ="0000 006C 0022 0002 015B 00AD 0016 0041 0016 0041 0016 0041 0016 0016 0016 0016 0016 0016 0016 0016 0016 0041 0016 0016 0016 0041 0016 0016 0016 0016 0016 0016 0016 0041 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0041 0016 0016 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0016 0016 0041 0016 0016 0016 0016 0016 064D 015B 0057 0016 0E6C";
    private static final String CHL_DOWN = "0000 006C 0022 0002 015B 00AD 0016 0041 0016 0041 0016 0041 0016 0016 0016 0016 0016 0016 0016 0016 0016 0041 0016 0016 0016 0041 0016 0016 0016 0016 0016 0016 0016 0041 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0041 0016 0016 0016 0016 0016 0041 0016 0041 0016 0041 0016 0041 0016 0041 0016 0016 0016 0041 0016 0041 0016 0016 0016 0016 0016 064D 015B 0057 0016 0E6C";



}
