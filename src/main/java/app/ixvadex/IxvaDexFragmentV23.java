/*
 * Drives a six-key infrared remote screen. The first onCreateView inflates the layout, makes this
 * fragment the click listener for every key, and stores each Pronto hex constant under its view id
 * in converted form: the carrier frequency followed by the durations. It then creates the emitter.
 * Each click is routed through onClick and onKeyPressed to transmitCode. transmitCode parses the
 * stored text into a frequency and an int array for the emitter, and a 100 ms vibration follows.
 * Because rootView is cached, the table, listeners and emitter are created once per fragment
 * instance.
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
public class IxvaDexFragmentV23 extends Fragment implements View.OnClickListener {
    /**
     * Null until onCreateView creates it. transmitCode checks it for an emitter before each send.
     */
    IrEmitter transmitter;
    /**
     * Maps each key's view id to the buildPattern text "frequency,duration,...,".
     */
    SparseArray<String> codeMap;
    NoIrDialogHelper notifier;
    ConstraintLayout topLayout;
    /**
     * Kept across onCreateView calls; a non-null value skips all setup.
     */
    View rootView;
    ImageView powerButton;
    ImageView volDownButton;
    ImageView volUpButton;
    ImageView channelUpButton;
    ImageView channelDownButton;
    Button padOkButton;
    /**
     * Refreshed from getActivity() each time onCreateView runs; used by the toasts and the
     * vibrator lookup.
     */
    Context context;




    /**
     * Must run after rootView is inflated. It converts every code immediately, so a bad constant
     * is only noticed later, when its key is pressed.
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
        // A missing map entry becomes the text "null". An unconverted code keeps its spaces and
        // splits into one value. Either way parseInt throws, and the handlers below show the no-IR
        // dialog and a toast.
        try {

            if (transmitter.hasIrEmitter()) {
                String str = String.valueOf(codeMap.get(btnId));

                String[] values = str.split(",");

                // Values after the first are durations. "38028,9019," splits into two values,
                // because the trailing empty part is dropped, so the pattern has one element.
                int[] pattern = new int[values.length - 1];

                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(values[i + 1]);
                }

                // The frequency is passed in Hz and the durations in microseconds, as produced by
                // buildPattern.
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
        // Re-read even when the cached view is returned, so it follows the current activity.
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            


            // Created after initViews, which is fine because nothing is transmitted before a
            // click.
            transmitter = IrEmitter.create(context);
            // The bare emitter check gets its own try, so a failure here does not stop the
            // carrier-range query below from being attempted.
            try {
                transmitter.hasIrEmitter();
            } catch (Exception e) {

            }
            // Any exception from the carrier-range query is swallowed, and the method still
            // returns the view.
            try {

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
            // Arrays.asList is fixed-size, so it is copied into an ArrayList to allow the removes
            // that strip the header.
            List<String> splitList = new ArrayList<String>(Arrays.asList(pronto.split(" ")));
            splitList.remove(0); // remove first block
            int frequencyCode = Integer.parseInt(splitList.remove(0), 16); // carrier frequency word
            // The burst pair counts are thrown away unchecked, so every word after the header
            // becomes a duration whatever the counts say.
            splitList.remove(0); // remove burst pair counts
            splitList.remove(0);
            for (int i = 0; i < splitList.size(); i++) {
                // Each word is multiplied by the carrier period, frequencyCode * 0.241246. For
                // example, at 0x006D 0x0015 (21) becomes 552.
                splitList.set(i, Integer.toString((int) (Integer.parseInt(splitList.get(i), 16) * frequencyCode * 0.241246)));
            }
            // Pronto frequency words are in units of 0.241246 microseconds
            splitList.add(0, Integer.toString((int) (1E06 / (frequencyCode * 0.241246))));
            // The list now leads with the frequency. For 006D (109) that is 1E06 / (109 *
            // 0.241246) = 38028.86, truncated to 38028.
            pronto = "";
            for (String str : splitList) {
                pronto += str + ",";
            }
        } catch (Exception e) {
        }
        // Each result ends in a comma; the split in transmitCode discards the resulting empty last
        // part.
        return pronto;
    }

    /**
     * Vibration follows every press, even a failed one. The try absorbs anything that
     * transmitCode's own catches do not.
     */
    public void onKeyPressed(int keyId) {
        try {
            transmitCode(keyId);
        } catch (Exception e) {

        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // From API 26 a one-shot VibrationEffect is used; earlier releases call the deprecated
        // vibrate(long).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // Forwards the clicked id unchanged, so each key's view id must match its codeMap key. Any
        // other id does nothing.
        int id = v.getId();
        if (id == R.id.power){
            onKeyPressed(R.id.power);
        }
        else if (id == R.id.voldown){
            onKeyPressed(R.id.voldown);
        }
        else if (id == R.id.volup){
           onKeyPressed(R.id.volup);
        }

        else if (id == R.id.chanel_up){
            onKeyPressed(R.id.chanel_up);
        }
         else if (id == R.id.chanel_down){
            onKeyPressed(R.id.chanel_down);
        }
      else  if (id == R.id.pad_ok){
            onKeyPressed(R.id.pad_ok);

        }
    }

    /**
     * Space-separated Pronto hex words with a four-word header, which buildPattern strips. Each
     * constant here begins 0000 006D, so every key shares the 38028 Hz carrier.
     */
    private static final String POWER =  "0000 006D 0022 0002 0157 00AC 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0689 0157 0056 0015 0E94";

    private static final String OK =      "0000 006D 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0660 0155 0055 0015 0E57";
    private static final String VOL_DOWN = "0000 006D 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0613 0155 0055 0015 0E5E";
    private static final String VOL_UP =   "0000 006D 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0613 0155 0055 0015 0E5E";
    /**
     * The third header word differs from the other codes, and this string is longer. Because
     * buildPattern ignores the counts, every word after the header is sent as a duration.
     */
    private static final String CHL_UP =   "0000 006D 002F 0002 0155 00AA 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0613 0155 0055 0015 0E60 0155 0055 0015 0E60 0155 0055 0015 0E60 0155 0055 0015 0E60 0155 0055 0015 0E60 0155 0003 0001 0055 0015 0E60 0155 0055 0015 0E60";
    private static final String CHL_DOWN = "0000 006D 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0660 0155 0055 0015 0E57";



}
