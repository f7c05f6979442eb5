/*
 * Drives the same six-key remote screen as the other fragments in this package, but with its own
 * table of codes. onCreateView inflates the layout once and calls initViews, which fills irCodes
 * by running each hex code through parseIrCode. It then creates the IrEmitter. On a tap, onClick
 * passes the view id to pressKey. pressKey calls sendIrCode to turn the stored
 * "frequency,durations..." text into an int array and transmit it, then vibrates. Failures show a
 * no-IR dialog and a toast rather than propagating.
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

public class IxvaDexFragmentSetB extends Fragment implements View.OnClickListener {

    /**
     * Null until onCreateView has run past initViews; a call to sendIrCode before then ends in the
     * NullPointerException branch.
     */
    IrEmitter irEmitter;
    NoIrDialogHelper errorNotifier;
    /**
     * Kept across onCreateView calls; a non-null value means setup has already been done and is
     * skipped.
     */
    View rootView;
    Button padOkButton;
    ImageView powerButton;
    ImageView volUpButton;
    ImageView volDownButton;
    ImageView chanelUpButton;
    ImageView chanelDownButton;
    ConstraintLayout topLayout;
    Context context;

    /**
     * Maps each button's view id to its converted code string; the six put calls in initViews are
     * the only entries.
     */
    SparseArray<String> irCodes;

    private void initViews () {

        // Uses getActivity() directly because context is assigned in onCreateView, which runs
        // before this method.
        errorNotifier = new NoIrDialogHelper(getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        chanelUpButton = rootView.findViewById(R.id.chanel_up);
        chanelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

        irCodes = new SparseArray<>();
        // Every code in this table has the header word 0x006D, so all six keys share a 38028 Hz
        // carrier and a 26.2964 multiplier: 0x0155 (341) becomes 8967 and 0x00AB (171) becomes
        // 4496.
        irCodes.put(R.id.voldown, parseIrCode("0000 006D 0022 0002 0155 00AC 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0641 0155 0055 0015 0E43"));
        irCodes.put(R.id.volup, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0641 0156 0055 0015 0E42"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0641 0156 0055 0015 0E42"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006D 0022 0002 0155 00AB 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0641 0155 0056 0015 0E43"));
        // Trailing words scale the same way as the short ones; 0x0641 (1601) becomes 42100 and
        // 0x0E43 (3651) becomes 96008.
        irCodes.put(R.id.power, parseIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0641 0155 0056 0015 0E43"));
        // OK pulses use 0x0014 instead of 0x0015, so 20 counts become 525 instead of 552.
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006D 0022 0002 0156 00AC 0014 0040 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0040 0014 0014 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0040 0014 0014 0014 0641 0156 0055 0014 0E43"));

        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        chanelUpButton.setOnClickListener(this);
        chanelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    /**
     * Uses the stored string as is; the frequency and durations were already converted when the
     * table was filled, so no hex parsing happens per tap.
     */
    private void sendIrCode (int irCode) {

        try {
               if (irEmitter.hasIrEmitter()) {

                // An id that was never put yields the text "null", which then fails in parseInt
                // below and ends in the generic catch.
                String irStr = String.valueOf(irCodes.get(irCode));
                String[] tokens = irStr.split(",");

                // One element shorter than tokens because tokens[0] is the frequency, not a
                // duration.
                int[] irSeq = new int[tokens.length-1];

                for (int i=0; i<irSeq.length; i++){
                    irSeq[i] = Integer.parseInt(tokens[i+1]);
                }
                int carrierFrequency = Integer.parseInt(tokens[0]);
                // The carrier frequency is read after the durations, but both come from the same
                // split, so the order of these two steps does not matter.
                irEmitter.transmit(carrierFrequency, irSeq);
            } else {

                // Reached only when the emitter reports no hardware; this branch shows the dialog
                // but no toast.
                Log.e("LOG", "not supported options");
                // Device doesn't have an IR emitter, so no IR sequence can be transmitted.
                errorNotifier.showNoIrDialog();
            } }

        catch (NullPointerException e)
        {
            // Both catch blocks give the same result: the no-IR dialog followed by a long toast
            // with the generic error text.
            errorNotifier.showNoIrDialog();
            Toast.makeText(context,getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }

        catch (Exception  e){
            errorNotifier.showNoIrDialog();
            Toast.makeText(context,getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }


    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getActivity();

        // Setup runs only when rootView is null, so the buttons, code table and emitter are built
        // once per fragment instance.
        if (rootView == null){

            // attachToRoot is false because the fragment host attaches the returned view to
            // container itself.
            rootView = inflater.inflate( R.layout.ir_remote_view_layout, container, false );

            initViews();
            // Find Consumer IR Hardware and list out its capabilities.
            ConsumerIrManager cirm = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irEmitter = IrEmitter.create(context);
            // Exceptions from the capability query are swallowed, so a failing emitter never stops
            // the view from being returned.
            try{
                boolean hasIrEmitter = irEmitter.hasIrEmitter();

                if (irEmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] frequencies = irEmitter.getCarrierFrequencies();

                    for (ConsumerIrManager.CarrierFrequencyRange range : frequencies) {

                        int minFreq  = range.getMinFrequency();
                        int maxFreq = range.getMaxFrequency();
                    }
                }}catch (Exception e){}}

        return rootView;
    }

    // method to parse value to irCode
    protected String parseIrCode(String irStr){

        // Header words are consumed from the front of the list, so the duration words start at
        // index 0 when the loop begins. A header frequency word of 0000 does not throw: 1000000 /
        // 0.0 is Infinity, the int cast gives 2147483647, and the multiplier of about 0.000466
        // truncates ordinary counts to 0.
        try{
            int i;
            // The ArrayList copy lets remove and add change its size; the list from Arrays.asList
            // is fixed-size.
            List<String> irdata = new ArrayList<String>(Arrays.asList(irStr.split(" ")));
            irdata.remove(0); // Skipped leading word
            int frequency = (int) Integer.parseInt(irdata.remove(0), 16);
            // The frequency is truncated to an int before the multiplier is derived from it, so
            // the multiplier is 1000000 / 38028 = 26.2964, not the exact value.
            frequency = (int) (1000000 / (frequency * .241246));
            irdata.remove(0); // Seq1 length
            irdata.remove(0); // Seq2 length

            for (i = 0; i < irdata.size(); i++) {
                // Every count is scaled by the carrier period, 1000000.0 / frequency, so at 0x006D
                // 0x0015 (21) becomes 552 and 0x0040 (64) becomes 1682.
                irdata.set(i, Integer.toString((int) (Integer.parseInt(irdata.get(i), 16) * (1000000.0 / frequency))));
            }

            // Inserted at the front so tokens[0] in sendIrCode is the frequency.
            irdata.add(0, Integer.toString(frequency));
            String irCode="";
            for (String s: irdata){
                irCode= irCode+s+",";
            }
            // The result always ends with a comma, which String.split in sendIrCode drops.
            return irCode;
        }catch (Exception e){return irStr;}
    }






    /**
     * Called from onClick with the view id. The try block only guards sendIrCode, so the vibration
     * runs whether or not sending succeeded.
     */
    public void pressKey(int id) {

        try {
            sendIrCode(id);
        }
        catch(Exception ex){
        }


        // Fetched from context on every press; context was set in onCreateView.
        Vibrator vb = (Vibrator) context.getSystemService(Context.
                VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            vb.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));

        }
        else vb.vibrate(100);
    }


    @Override
    public void onClick(View v) {
        // Each branch passes the same id it tested, so the chain only filters clicks down to the
        // six keys that have codes.
        int id=v.getId();

      if(id==R.id.power) {
            pressKey(R.id.power);
        }

        else if (id==R.id.voldown) {
            pressKey(R.id.voldown);

        }
        else if (id==R.id.volup) {
            pressKey(R.id.volup);

        }
        else if (id==R.id.chanel_up) {
            pressKey(R.id.chanel_up);

        }
        else if (id==R.id.chanel_down) {
            pressKey(R.id.chanel_down);

        }
        else if (id==R.id.pad_ok) {
            pressKey(R.id.pad_ok);

        }
    }
}
