/*
 * Drives a six-button infrared remote screen: the fragment inflates its layout once, turns six hex
 * timing strings into comma-separated decimal lists keyed by button view id, and sends the
 * matching list through IrEmitter when a button is tapped. At bind time, data flows from
 * buildIrTimings into irCodes. On each click, it flows from onClick through pressKey to
 * sendIrCode, which splits the stored text back into a frequency and a duration array. The cached
 * rootView limits setup to once per instance, and sendIrCode depends on irCodes and irTransmitter
 * both having been set in onCreateView. Failures show a dialog from NoIrDialogHelper, plus a toast
 * on exceptions.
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

public class IxvaDexFragment28 extends Fragment implements View.OnClickListener {
    ImageView channelDownView,volUpView,powerView,volDownView,channelUpView;
    Button padOkView;
    /**
     * Raw SparseArray mapping a button view id to the decimal string built by buildIrTimings; the
     * same id is used for the view, the map key and the click dispatch.
     */
    SparseArray irCodes;
    /**
     * Assigned in onCreateView only after bindViews has run; if it is still null when a key is
     * sent, sendIrCode lands in its NullPointerException branch.
     */
    IrEmitter irTransmitter;
    NoIrDialogHelper errorHelper;
    /**
     * Kept across onCreateView calls, so a recreated view hierarchy reuses the first inflated tree
     * instead of inflating and binding again.
     */
    View rootView;
    /**
     * Refreshed on every onCreateView call, so toasts and the vibrator use the activity the
     * fragment is currently attached to.
     */
    Context context;
    ConstraintLayout topLayout;

    /**
     * Needs rootView already inflated. onCreateView calls this once, on the first inflate only, so the views
     * and codes are set up once per fragment instance.
     */
    private void bindViews(){
        // Created here, before any listener is attached, so every failure path in sendIrCode has a
        // dialog helper to call.
        errorHelper = new NoIrDialogHelper(getActivity());
        powerView = rootView.findViewById(R.id.power);
        volDownView = rootView.findViewById(R.id.voldown);
        volUpView = rootView.findViewById(R.id.volup);
        channelUpView = rootView.findViewById(R.id.chanel_up);
        channelDownView = rootView.findViewById(R.id.chanel_down);
        padOkView = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);

        topLayout.setVisibility(View.GONE);

        irCodes = new SparseArray();

        // Each code is converted once here, so a click only has to split and parse the ready
        // decimal list instead of redoing the hex math.
        irCodes.put(R.id.voldown, buildIrTimings("0000 006D 0022 0002 0156 00AB 0016 003F 0016 0015 0015 0016 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0015 0016 0015 0040 0015 003F 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0678 0156 0055 0015 0E46"));
        irCodes.put(R.id.volup, buildIrTimings("0000 006D 0022 0002 0157 00AB 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0015 0016 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0015 0016 0015 0015 0016 0015 0016 003F 0016 0015 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 0676 0156 0055 0015 0E45"));
        irCodes.put(R.id.chanel_up, buildIrTimings("0000 006D 0022 0002 0156 00AB 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0015 0016 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0016 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0015 0016 003F 0016 0675 0156 0055 0015 0E45"));
        irCodes.put(R.id.chanel_down, buildIrTimings("0000 006D 0022 0002 0156 00AB 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0015 0016 0015 0015 0016 003F 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0678 0156 0055 0015 0E46"));
        irCodes.put(R.id.power, buildIrTimings("0000 006D 0022 0002 0156 00AB 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0015 0016 0015 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 003F 0016 0678 0157 0055 0015 0678"));
        irCodes.put(R.id.pad_ok, buildIrTimings("0000 006D 0022 0002 0157 00AB 0015 0040 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0016 003F 0015 0679 0156 0055 0015 0E48"));

        // All six buttons share this fragment as their listener; onClick tells them apart by view
        // id.
        powerView.setOnClickListener(this);
        volDownView.setOnClickListener(this);
        volUpView.setOnClickListener(this);
        channelUpView.setOnClickListener(this);
        channelDownView.setOnClickListener(this);
        padOkView.setOnClickListener(this);
    }

    /**
     * Reads the stored list for a view id and splits it at commas. Entry 0 is the frequency
     * argument and the remaining entries become the duration array passed to transmit.
     */
    private void sendIrCode(int id) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // If no code is stored for the id, String.valueOf yields "null"; parsing that
                // throws NumberFormatException, which the generic catch handles.
                String signals = String.valueOf(irCodes.get(id));
                String[] str = signals.split(",");
                // One slot fewer than the split parts because part 0 is the frequency, not a
                // duration.
                int[] numbers = new int[str.length - 1];
                for (int i = 0; i < numbers.length; i++){
                    numbers[i] = Integer.parseInt(str[i + 1]);
                }
                this.irTransmitter.transmit(Integer.parseInt(str[0]),numbers);
            } else {
                // No emitter on the device, so nothing is transmitted and the user only sees the
                // dialog.
                Log.e("LOG", "not supported options");
                errorHelper.showNoIrDialog();

            }
        }catch (NullPointerException e){
            // Reached when irTransmitter or irCodes has not been set yet; it reacts the same way
            // as the generic branch below.
            errorHelper.showNoIrDialog();
            Toast.makeText(context,String.valueOf(getResources().getString(R.string.opps_something_went_wrong)),
                    Toast.LENGTH_LONG).show();
        }catch (Exception e) {
            // Covers parse errors, including a code that buildIrTimings returned unconverted.
            errorHelper.showNoIrDialog();
            Toast.makeText(context,String.valueOf(getResources().getString(R.string.opps_something_went_wrong)),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Assigned before the null check, so it is updated even when the cached view is returned.
        context = getActivity();
        // Only the first call inflates, binds and creates the emitter; later calls skip straight
        // to returning the cached view.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.ir_remote_view_layout,container,false);

            bindViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService("consumer_ir");
            // sendIrCode relies on this assignment; it happens after bindViews, so the listeners
            // already exist when the transmitter is created.
            irTransmitter = IrEmitter.create(context);
            try {
                this.irTransmitter.hasIrEmitter();
                if (irTransmitter.hasIrEmitter()) {
                    for (ConsumerIrManager.CarrierFrequencyRange carrierFrequencyRange : this.irTransmitter.getCarrierFrequencies()) {
                        carrierFrequencyRange.getMinFrequency();
                        carrierFrequencyRange.getMaxFrequency();
                    }
                }
            } catch (Exception e) {
            }


        }
        // May be a view inflated by an earlier call rather than a new one.
        return rootView;
    }

    /**
     * Converts a space-separated hex code into "frequency,duration,duration,...," with every value
     * truncated to an int. On any exception, it returns the input unchanged.
     */
    protected String buildIrTimings(String timings) {
        String res = timings;
        try{
            String hex_timings = timings;
            ArrayList<String> new_timings = new ArrayList<>(Arrays.asList(hex_timings.split(" ")));

            //remove the leading format word
            new_timings.remove(0);

            //extract the carrier frequency code and remove it from the sequence in the same step
            double freq_c = (double) Integer.parseInt(new_timings.remove(0),16) * (0.241246);

            //remove the two sequence length words after the carrier frequency
            new_timings.remove(0);
            // Both length words are dropped without being read, so the duration count comes only
            // from the words that remain; input with fewer than four words throws and falls
            // through to the catch.
            new_timings.remove(0);

            //convert the timings to decimal
            for (int i = 0; i<new_timings.size(); i++){
                // Example: 0016 is 22, and 22 * freq_c (26.2958 at 006D) gives 578.
                int temp = Integer.parseInt(new_timings.get(i),16);
                //scale every timing by freq_c, the carrier period
                String decimal_result = Integer.toString((int) (temp * freq_c));
                // Overwriting by index keeps the list size unchanged, so the loop bound stays
                // valid; the (int) cast truncates toward zero.
                new_timings.set(i, decimal_result);
            }

            //insert the carrier frequency at the beginning
            new_timings.add(0, Integer.toString((int)(1000000/freq_c)));

            //join into a comma separated string; a trailing comma is left
            res = "";
            // The list now starts with the frequency. For 006D, 1000000/26.2958 truncates to
            // 38028, so the result begins "38028," and the scaled durations follow.
            for (String s : new_timings) {
                // The trailing comma is harmless because String.split in sendIrCode drops trailing
                // empty strings.
                res += s + ",";
            }

        }
        catch (Exception e) {

        }
        // On failure this is still the original hex text, whose first part cannot be parsed as an
        // integer, so pressing that key ends in the error dialog.
        return res;
    }

    /**
     * Sends the code, then vibrates for 100 ms; the vibration happens whether or not sending
     * worked, since sendIrCode handles its own failures.
     */
    public void pressKey(int id){
        try {
            sendIrCode(id);
        } catch (Exception e) {
        }

        Vibrator v = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        //deprecated in API 26
        if (Build.VERSION.SDK_INT >= 26) {
            // VibrationEffect exists only from API 26, hence the version check.
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            // Older devices take the plain millisecond overload.
            v.vibrate(100);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch passes on the same id it matched, so the view id also serves as the irCodes
        // key; views with no matching branch do nothing.
        int clicked_item = v.getId();
        if (clicked_item == R.id.power) {
            pressKey(R.id.power);
        } else if (clicked_item == R.id.voldown) {
            pressKey(R.id.voldown);
        } else if (clicked_item == R.id.volup) {
            pressKey(R.id.volup);
        } else if (clicked_item == R.id.chanel_up) {
            pressKey(R.id.chanel_up);
        } else if (clicked_item == R.id.chanel_down) {
            pressKey(R.id.chanel_down);
        } else if (clicked_item == R.id.pad_ok) {
            pressKey(R.id.pad_ok);
        }
    }
}
