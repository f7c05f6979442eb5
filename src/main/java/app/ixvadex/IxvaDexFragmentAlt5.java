/*
 * Shows the same six-button infrared remote layout as a fragment, with its own set of hex codes.
 * onCreateView inflates the layout once and calls setupViews, which wires the buttons, hides the
 * top layout and converts each code with buildIrPattern into a comma string stored in codeMap
 * under the button's view id. Tapping a button runs onClick, then pressKey, then sendIrCode, which
 * splits the stored string into a leading frequency and a duration array for irManager.transmit.
 * pressKey then vibrates. Failures in lookup, parsing or transmission end in the no-IR dialog plus
 * a toast.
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

public class IxvaDexFragmentAlt5 extends Fragment  implements View.OnClickListener{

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
     * Maps view id to the comma string built by buildIrPattern. The map is raw, so entries come
     * back as Object and are read with String.valueOf.
     */
    SparseArray codeMap;
    IrEmitter irManager;

    public IxvaDexFragmentAlt5() {
        // Required empty public constructor
    }

    /**
     * Needs rootView already inflated, since every view lookup goes through it. The map keys are
     * the same ids onClick tests, which is how each button finds its code.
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

        // Five of these strings start with 0075: 117 * 0.241246 = 28.2258 and 1000000 / 28.2258 is
        // about 35428.6, giving a first value of 35428. pad_ok starts with 006B (107), giving
        // 38739, so each entry carries the frequency computed from its own string.
        codeMap.put(R.id.voldown, buildIrPattern("0000 0075 0000 0011 0010 003D 0010 003D 0010 003D 0010 0016 0010 0016 0010 0015 0010 003D 0010 0016 0010 0015 0010 003D 0010 0016 0010 003D 0010 0016 0010 003D 0010 0015 0010 0016 0014 032B"));
        codeMap.put(R.id.volup, buildIrPattern("0000 0075 0000 0011 0010 003C 0010 003D 0010 003C 0010 0015 0010 0015 0010 0015 0010 003D 0010 0016 0010 0015 0010 003D 0010 0015 0010 0015 0010 0015 0010 003D 0010 0015 0010 0015 0014 032B"));
        codeMap.put(R.id.chanel_up, buildIrPattern("0000 0075 0000 0011 0010 003C 0010 003D 0010 003C 0010 0015 0010 0015 0010 0015 0010 003D 0010 0015 0010 0015 0010 003D 0010 0015 0010 003C 0010 0015 0010 0015 0010 0015 0010 0015 0014 032B"));
        codeMap.put(R.id.chanel_down, buildIrPattern("0000 0075 0000 0011 0010 003D 0010 003D 0010 003D 0010 0015 0010 0015 0010 0015 0010 003C 0010 0015 0010 0015 0010 003D 0010 0015 0010 0015 0010 003D 0010 0015 0010 0015 0010 0015 0014 032A"));
        codeMap.put(R.id.power, buildIrPattern("0000 0075 0000 0011 0010 003D 0010 003D 0010 003D 0011 0015 0011 0016 0010 0015 0010 003D 0010 0015 0010 0016 0010 003D 0011 0016 0010 0016 0010 0016 0010 0016 0010 0016 0010 0016 0014 032B"));
        codeMap.put(R.id.pad_ok, buildIrPattern("0000 006B 0000 0013 0073 0073 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 0061 0013 0061 0013 0061 0013 0061 0013 0098 0013 036D"));

        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);

    }

    private void sendIrCode(int _code){
        try {

            if (irManager.hasIrEmitter()) {

                // String.split drops the empty field after the trailing comma, so items is the
                // frequency followed by the durations and value gets one slot per duration. A
                // missing id yields "null" and an unconverted string still holds spaces, so both
                // fail in parseInt and land in the catch below.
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
     * Setup runs only while rootView is null, so a recreated view for the same instance reuses the
     * cached rootView, codeMap and irManager. Only context is reassigned each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        context = this.getActivity();
        if(rootView == null) {


            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);


            setupViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);

            irManager = IrEmitter.create(context);

            // One try covers both emitter queries, so any exception from them is dropped and the
            // view is still returned.
            try {
                irManager.hasIrEmitter();

                // Check whether infrared transmitter exists.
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
     * Output is "F,d1,...,dn,". The first word is skipped, the second is read as hex freq, F =
     * 1000000 / (freq * 0.241246) truncated, and the next two words are skipped. Every remaining
     * word becomes hex * freq * 0.241246, truncated.
     */
    protected String buildIrPattern(String irString) {
        String freqGrid;
        try {
            List<String> rawArray = new ArrayList<String>(Arrays.asList(irString.split(" ")));
            rawArray.remove(0);
            float freq = Integer.parseInt(rawArray.remove(0),16);
            freqGrid = Integer.toString((int) (1000000 / (freq * 0.241246)));

            rawArray.remove(0);
            rawArray.remove(0);
            for (int i = 0; i < rawArray.size(); i++) {
                // Each word is hex times freq * 0.241246: at 0075 0010 gives 451, 003D gives 1721.
                rawArray.set(i, Integer.toString((int) (Integer.parseInt(rawArray.get(i),16) * freq * 0.241246)));
            }
            rawArray.add(0,freqGrid);
            irString = "";

            for (String str : rawArray) irString += str+",";
        }
        catch (Exception e){
            // Returns the unchanged input on a parse error, because irString is cleared only after
            // every word has converted.
            return irString;
        }
        return irString;
    }

    /**
     * sendIrCode handles its own errors, so the vibration below happens on every press, even when
     * nothing was sent.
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
     * Each branch forwards the id it matched, so the six known buttons reach pressKey with their
     * own codeMap key, and any other view is ignored.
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
