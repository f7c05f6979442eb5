/*
 * Shows a six-button infrared remote and sends a fixed code for each button when it is tapped.
 * onCreateView inflates the layout once and calls setupViews, which finds the buttons, hides the
 * top layout and fills codeMap by running each hex code string through buildIrPattern, keyed by
 * the button's view id. A click runs onClick, then pressKey, then sendIrCode, which looks up the
 * prepared comma string by id, splits it into a frequency and a duration array and hands both to
 * irManager.transmit. pressKey then vibrates. The fields set in onCreateView are shared state that
 * every later click reads.
 */
package app.ixvadex;

import android.content.Context;
import android.hardware.ConsumerIrManager;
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
 * The fragment is its own click listener for all six buttons, so onClick is the single entry point
 * for key presses.
 */
public class IxvaDexFragment9 extends Fragment implements View.OnClickListener{
    public IxvaDexFragment9() {
        // Required empty public constructor
    }

    View rootView;
    Context context;
    NoIrDialogHelper feedback;

    ImageView powerButton;
    ImageView volUpButton;
    ImageView volDownButton;
    ImageView channelUpButton;
    ImageView channelDownButton;
    Button padOkButton;

    ConstraintLayout topLayout;

    /**
     * Raw SparseArray from view id to the comma string built by buildIrPattern; get returns
     * Object, which sendIrCode turns back into text with String.valueOf.
     */
    SparseArray codeMap;

    IrEmitter irManager;

    /**
     * Must run after rootView is inflated, because every lookup goes through rootView. The ids
     * used as codeMap keys are the same ids onClick compares against, so a button and its code are
     * linked only by that id.
     */
    private void setupViews(){

        feedback = new NoIrDialogHelper(getActivity());
        
        powerButton = (ImageView) rootView.findViewById(R.id.power);
        volDownButton = (ImageView) rootView.findViewById(R.id.voldown);
        volUpButton = (ImageView) rootView.findViewById(R.id.volup);
        channelUpButton = (ImageView) rootView.findViewById(R.id.chanel_up);
        channelDownButton = (ImageView) rootView.findViewById(R.id.chanel_down);
        padOkButton = (Button) rootView.findViewById(R.id.pad_ok);

        topLayout = (ConstraintLayout) rootView.findViewById(R.id.top_layout);

        topLayout.setVisibility(View.GONE);

        codeMap = new SparseArray();

        // All six strings share the same leading words, so every entry gets the same first value
        // from buildIrPattern, 38380. Only the durations differ between buttons.
        codeMap.put(R.id.voldown, buildIrPattern("0000 006C 0000 0022 00AB 00AB 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0040 0014 0712"));
        codeMap.put(R.id.volup, buildIrPattern("0000 006C 0000 0022 00AB 00AB 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0040 0014 0040 0014 0712"));
        codeMap.put(R.id.chanel_up, buildIrPattern("0000 006C 0000 0022 00AB 00AB 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0712"));
        codeMap.put(R.id.chanel_down, buildIrPattern("0000 006C 0000 0022 00AB 00AB 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0712"));
        codeMap.put(R.id.power, buildIrPattern("0000 006C 0000 0022 00AB 00AB 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0040 0014 0040 0014 0040 0014 0712"));
        codeMap.put(R.id.pad_ok, buildIrPattern("0000 006C 0000 0022 00AB 00AB 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0040 0014 0014 0014 0014 0014 0040 0014 0712"));

        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    /**
     * A prepared entry looks like "38380,4455,4455,521,...,". String.split drops the trailing
     * empty field left by the final comma, so items holds the frequency followed by n durations,
     * and value gets exactly n entries.
     */
    private void sendIrCode(int _code){
        try {

            if (irManager.hasIrEmitter()) {

                // An id with no entry gives null, which String.valueOf turns into "null". Parsing
                // that throws NumberFormatException, which is caught below. A string that
                // buildIrPattern could not convert still contains spaces and fails the same way.
                String items[] = String.valueOf(codeMap.get(_code)).split(",");
                int value[] = new int[items.length-1];
                for (int i  = 0; i < (items.length-1); i++) {
                    value[i] = Integer.parseInt(items[i+1]);
                }
                irManager.transmit(Integer.parseInt(items[0]), value);

            } else {
                Log.e("LOG","not supported options");
                feedback.showNoIrDialog();
            }

        }
        catch (java.lang.NullPointerException e){
            feedback.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
        catch (Exception e){
            feedback.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * The view is inflated and set up only on the first call. Later calls on the same fragment
     * instance return the cached rootView and keep the existing codeMap and irManager, while
     * context is refreshed every time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        context = this.getActivity();
        if(rootView == null) {

            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);

            setupViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);

            // Created after setupViews. This order works because irManager is read only from click
            // handlers, never during setup.
            irManager = IrEmitter.create(context);

            try {
                irManager.hasIrEmitter();
            }

            catch (Exception e){

            }


            // Check whether infrared transmitter exists.

            try {

                // Any exception from querying the emitter is swallowed here, so onCreateView still
                // returns the view on devices where the query fails.
                if (irManager.hasIrEmitter()) {

                    ConsumerIrManager.CarrierFrequencyRange[] freqs = irManager.getCarrierFrequencies();

                    for (ConsumerIrManager.CarrierFrequencyRange d : freqs) {
                        //Array of ranges of supported frequencies.
                        int minim = d.getMinFrequency();
                        int maxim = d.getMaxFrequency();
                    }
                }
            }
            catch (Exception e){
            }



        }
        return rootView;
    }

    /**
     * Turns a space-separated hex code into "F,d1,d2,...,dn,". It drops the first word and reads
     * the second as hex freq. It sets F = 1000000 / (freq * 0.241246), truncated, then drops the
     * next two words. With 006C: 108 * 0.241246 = 26.0546, and 1000000 / 26.0546 = 38380.99, so F
     * = 38380.
     */
    protected String buildIrPattern(String irString) {
        String freqGrid;
        try {
            List<String> rawArray = new ArrayList<String>(Arrays.asList(irString.split(" ")));
            rawArray.remove(0);
            float freq = Integer.parseInt(rawArray.remove(0),16);
            freqGrid = Integer.toString((int) (1000000 / (freq * 0.241246)));

            // These two words are discarded without being checked, so they do not limit how many
            // durations are produced: every word left in the list becomes one duration.
            rawArray.remove(0);
            rawArray.remove(0);
            for (int i = 0; i < rawArray.size(); i++) {
                // Durations are hex times freq * 0.241246: at 006C 00AB (171) gives 4455, 0014
                // (20) gives 521, and 0040 (64) gives 1667.
                rawArray.set(i, Integer.toString((int) (Integer.parseInt(rawArray.get(i),16) * freq * 0.241246)));
            }
            rawArray.add(0,freqGrid);
            irString = "";

            // Every value, the last included, is followed by a comma. sendIrCode relies on split
            // discarding that trailing empty field.
            for (String str : rawArray) irString += str+",";
        }
        catch (Exception e){
            // On failure, for example a word that is not hex, the input comes back unchanged,
            // because irString is reassigned only after all parsing has succeeded.
            return irString;
        }
        return irString;
    }

    /**
     * Errors from sendIrCode are already handled inside it, so the 100 ms vibration runs whether
     * or not transmission worked.
     */
    public void pressKey(int key){
        try {
            sendIrCode(key);
        } catch (Exception e) {
        }

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 100 milliseconds
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }

    /**
     * Each branch passes the id it matched, so for the six known buttons this equals pressKey(id).
     * Clicks on any other view do nothing.
     */
    @Override
    public void onClick(View v) {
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
