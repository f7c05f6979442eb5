/*
 * Builds a six-button IR remote screen whose key codes are kept as Pronto hex strings and sent
 * through the device IR emitter. onCreateView inflates the layout once. initViews wires the
 * buttons and converts each hex string with parseIrPattern into a comma-separated line of carrier
 * frequency and durations, keyed by the button's view id in a SparseArray. A click goes from
 * onClick to pressKey, which calls sendIrCode to split that line into a frequency and an int
 * pattern for IrEmitter.transmit, then vibrates. When no emitter is reported or sending throws,
 * NoIrDialogHelper shows its dialog instead.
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

public class ProntoRemoteAltFragment extends Fragment implements View.OnClickListener {

    ImageView powerButton;
    ImageView channelUpButton;
    ImageView channelDownButton;
    ImageView volDownButton;
    ImageView volUpButton;
    Button okButton;


    ConstraintLayout topLayout;
    View rootView;

    //IR stuff
    IrEmitter irEmitterHelper_;
    /**
     * Maps each button's view id to the text produced by parseIrPattern; filled once in initViews
     * and read only by sendIrCode.
     */
    SparseArray irPattrensMap;
    NoIrDialogHelper errorHelper_;
    /**
     * Set from getActivity on every onCreateView call and used for system services, toasts and
     * vibration.
     */
    Context context;

    /**
     * Needs rootView already inflated, since every lookup goes through it; onCreateView calls it
     * right after inflating. The button ids here are the same keys used in irPattrensMap and in
     * onClick, so a new button needs an entry in all three places.
     */
    private void initViews(){
        errorHelper_ = new NoIrDialogHelper(this.getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton = rootView.findViewById(R.id.chanel_down);
        okButton = rootView.findViewById(R.id.pad_ok);

        topLayout = rootView.findViewById(R.id.top_layout);
        // Hides the top_layout section of the layout for this screen.
        topLayout.setVisibility(View.GONE);

        // Pronto hex codes, stored per button as "frequency,duration,duration,..." strings.
        irPattrensMap = new SparseArray();

        String POWER_ALT_RAW = "0000 006D 002C 0002 0155 00AC 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0040 0014 0014 0014 0040 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 036D 0155 00AC 0014 0DF0";

        String VOLUP_ALT_RAW = "0000 006D 002C 0002 0155 00AC 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 036D 0155 00AC 0014 0DF0";

        String VOLDW_ALT_RAW = "0000 006D 002C 0002 0155 00AC 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0040 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 036D 0155 00AC 0014 0DF0";

        String CH_UP_ALT_RAW = "0000 006D 002C 0002 0155 00AC 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 036D 0155 00AC 0014 0DF0";

        String CH_DW_ALT_RAW = "0000 006D 002C 0002 0155 00AC 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0040 0014 0040 0014 0040 0014 0040 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 036D 0155 00AC 0014 0DF0";

        String PAD_OK_ALT_RAW = "0000 006B 0000 0013 0073 0073 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 0061 0013 0061 0013 0061 0013 0061 0013 0098 0013 036D";

        // Each code is parsed once here, so a press only splits and converts decimal text. A hex
        // string that fails to parse is stored unchanged, and its press then fails inside
        // sendIrCode.
        irPattrensMap.put(R.id.voldown, parseIrPattern(VOLDW_ALT_RAW));
        irPattrensMap.put(R.id.volup, parseIrPattern(VOLUP_ALT_RAW));
        irPattrensMap.put(R.id.chanel_up, parseIrPattern(CH_UP_ALT_RAW));
        irPattrensMap.put(R.id.chanel_down, parseIrPattern(CH_DW_ALT_RAW));
        irPattrensMap.put(R.id.power, parseIrPattern(POWER_ALT_RAW));
        irPattrensMap.put(R.id.pad_ok, parseIrPattern(PAD_OK_ALT_RAW));


        // The fragment itself is the single listener for all six buttons; onClick tells them apart
        // by view id.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Takes the first comma field of the stored line as the carrier frequency and the rest as the
     * pattern. For a line "38028,8966,..." the frequency is 38028 and the pattern starts at 8966.
     * String.split drops the trailing empty field left by the final comma, so the pattern length
     * is the field count minus one.
     */
    private void sendIrCode(int viewId)
    {
        try {
            if (irEmitterHelper_.hasIrEmitter()) {
                // An id with no entry yields the text "null" here, whose parseInt throws
                // NumberFormatException and lands in the generic catch below.
                String command = String.valueOf(irPattrensMap.get(viewId));
                String[] arr = command.split(",");
                int frequency = Integer.parseInt(arr[0]);
                int[] pattern = new int[arr.length - 1];
                for (int i = 0; i < arr.length - 1; i++)
                    pattern[i] = Integer.parseInt(arr[i + 1]);

                // irEmitterHelper_ is assigned in onCreateView after initViews, and clicks only
                // reach here once that view has been returned.
                irEmitterHelper_.transmit(frequency, pattern);
            } else {
                Log.e("LOG", "not supported options");
                errorHelper_.showNoIrDialog();
            }
        } catch (NullPointerException ex) {

            // A null helper or null map ends up here and shows both the dialog and a toast.
            errorHelper_.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();

        } catch (Exception ex) {
            // Any other failure, such as a parse error, only shows the no-IR dialog, with no
            // toast.
            errorHelper_.showNoIrDialog();
        }
    }

    /**
     * Reuses rootView across calls, so views, listeners and the code map are built only on the
     * first call for this fragment instance; later calls return the same view. context is
     * refreshed every time, before the null check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if(rootView == null){
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irEmitterHelper_ = IrEmitter.create(context);
            // Any exception from querying the emitter is swallowed here, so the view is still
            // returned.
            try {

                irEmitterHelper_.hasIrEmitter();
                if (irEmitterHelper_.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] freqs = irEmitterHelper_.getCarrierFrequencies();

                    for (ConsumerIrManager.CarrierFrequencyRange r : freqs) {
                        r.getMinFrequency();
                        r.getMaxFrequency();
                    }
                }
            } catch (Exception e) {
            }
        }
        return rootView;
    }

    /**
     * Converts a Pronto hex string into "frequency,duration,duration,...," text. It drops the
     * first word, reads the second as hex into int_freq, and drops the two count words. Every
     * remaining hex word is then multiplied by int_freq * 0.241246, and 1000000 / (int_freq *
     * 0.241246) is put in front. Each value is truncated to int, and any exception returns raw
     * unchanged.
     */
    protected String parseIrPattern(String raw) {
        try {
            String ir_code = "";
            List<String> rawtokenArray = new ArrayList<String>(Arrays.asList(raw.split(" ")));
            List<String> ir_tokenArray;

            rawtokenArray.remove(0);
            // For these codes "006D" gives int_freq 109, so the factor is 109 * 0.241246 =
            // 26.295814. The frequency written at the front is then (int)(1000000 / 26.295814) =
            // 38028.
            int int_freq = Integer.parseInt(rawtokenArray.remove(0), 16);
            rawtokenArray.remove(0);
            rawtokenArray.remove(0);

            for (int counter = 0; counter < rawtokenArray.size(); counter++)
                rawtokenArray.set(counter, Integer.toString((int) (Integer.parseInt(rawtokenArray.get(counter), 16) * int_freq * 0.241246)));
            // Inserted after the loop so that the loop rescales only duration words, never the
            // frequency.
            rawtokenArray.add(0, Integer.toString((int) (1000000 / (int_freq * 0.241246))));

            ir_tokenArray = rawtokenArray;
            // Every value, the last included, is followed by a comma; sendIrCode relies on split
            // ignoring that trailing empty field.
            for (String buffer : ir_tokenArray)
                ir_code = ir_code + buffer + ",";

            return ir_code;
        } catch (Exception ex) {
            return raw;
        }
    }

    /**
     * Sends the code, then vibrates for 100 ms whether or not sending worked. sendIrCode's own
     * catches handle its failures, and this catch covers anything that escapes them.
     */
    public void pressKey(int viewId)
    {
        try {
            sendIrCode(viewId);
        } catch (Exception e) {  }
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // VibrationEffect exists from API 26 (O); older devices use the deprecated millisecond
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vib.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        else
            //noinspection deprecation
            vib.vibrate(100); // for older API versions
    }

    /**
     * Only the six remote buttons map to a key; clicks from any other view do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.power){
            pressKey(R.id.power);
        }else if(id == R.id.voldown){
            pressKey(R.id.voldown);
        }else if(id == R.id.volup){
            pressKey(R.id.volup);
        }else if(id == R.id.chanel_up){
            pressKey(R.id.chanel_up);
        }else if(id == R.id.chanel_down){
            pressKey(R.id.chanel_down);
        }else if(id == R.id.pad_ok){
            pressKey(R.id.pad_ok);
        }
    }

}
