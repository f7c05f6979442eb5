/*
 * Drives a six-key IR remote screen from Pronto hex codes, turning a button press into an IR
 * transmission followed by a short vibration. The first onCreateView inflates the layout and runs
 * initViews, which links buttons to this fragment as click listener and fills a SparseArray from
 * view id to parsed "frequency,durations" text. onClick forwards to pressKey, and sendIrCode turns
 * the stored text into an int frequency and pattern for IrEmitter.transmit. A missing emitter or
 * any failure while sending shows the NoIrDialogHelper dialog, with a toast for thrown errors.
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

public class ProntoRemoteFragment extends Fragment implements View.OnClickListener {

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
     * View id to parsed code text; written only in initViews and read only in sendIrCode.
     */
    SparseArray irPattrensMap;
    NoIrDialogHelper errorHelper_;
    /**
     * Refreshed from getActivity on each onCreateView; toasts and the vibrator service depend on
     * it.
     */
    Context context;

    /**
     * Must run after rootView is inflated, because every lookup goes through it. The ids used here
     * are also the irPattrensMap keys and the onClick cases, so they have to stay in step.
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
        // Hides the top_layout part of the layout on this screen.
        topLayout.setVisibility(View.GONE);

        // Pronto hex codes, stored per button as "frequency,duration,duration,..." strings.
        irPattrensMap = new SparseArray();


        String POWER_RAW = "0000 006D 0022 0002 0155 00AA 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 05ED 0155 0055 0015 0E47";

        String PAD_OK_RAW = "0000 006D 0022 0002 0155 00AA 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 05ED 0155 0055 0015 0E47";

        String VOLDW_RAW = "0000 006D 0022 0002 0155 00AA 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05ED 0155 0055 0015 0E47";

        String VOLUP_RAW = "0000 006D 0022 0002 0155 00AA 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05ED 0155 0055 0015 0E47";

        String CH_UP_RAW = "0000 006D 0022 0002 0155 00AA 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05ED 0155 0055 0015 0E47";

        String CH_DOWN_RAW = "0000 006D 0022 0002 0155 00AA 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05ED 0155 0055 0015 0E47";

        // Parsing happens once per code here; a string that cannot be parsed is stored as given
        // and fails later when sent.
        irPattrensMap.put(R.id.voldown, parseIrPattern(VOLDW_RAW));
        irPattrensMap.put(R.id.volup, parseIrPattern(VOLUP_RAW));
        irPattrensMap.put(R.id.chanel_up, parseIrPattern(CH_UP_RAW));
        irPattrensMap.put(R.id.chanel_down, parseIrPattern(CH_DOWN_RAW));
        irPattrensMap.put(R.id.power, parseIrPattern(POWER_RAW));
        irPattrensMap.put(R.id.pad_ok, parseIrPattern(PAD_OK_RAW));


        // All six buttons share this fragment as listener, and onClick separates them by id.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Splits the stored line on commas; field 0 is the carrier frequency and the rest form the
     * pattern. For "38028,8966,4470,..." the emitter gets 38028 and a pattern starting 8966, 4470.
     * The trailing comma adds no empty field, because split drops trailing empty strings.
     */
    private void sendIrCode(int viewId)
    {
        try {
            if (irEmitterHelper_.hasIrEmitter()) {
                // A missing id gives "null" here, which makes parseInt throw and is caught below.
                String command = String.valueOf(irPattrensMap.get(viewId));
                String[] arr = command.split(",");
                int frequency = Integer.parseInt(arr[0]);
                int[] pattern = new int[arr.length - 1];
                for (int i = 0; i < arr.length - 1; i++)
                    pattern[i] = Integer.parseInt(arr[i + 1]);

                // irEmitterHelper_ is set in onCreateView after initViews, and presses can only
                // come after that view is returned.
                irEmitterHelper_.transmit(frequency, pattern);
            } else {
                Log.e("LOG", "not supported options");
                errorHelper_.showNoIrDialog();
            }
        } catch (NullPointerException ex) {

            // A null helper or null map is reported with both the dialog and a toast.
            errorHelper_.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();

        } catch (Exception ex) {
            // Every other exception, for example a malformed number, also shows the dialog and a
            // toast.
            errorHelper_.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * rootView is kept across calls, so the layout, listeners and code map are built only for the
     * first call on this instance. context is updated every call, before the null check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if(rootView == null){
            rootView  = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irEmitterHelper_ = IrEmitter.create(context);
            // Exceptions from querying the emitter are ignored so that the view is still returned.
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
     * Turns a Pronto hex string into comma-terminated decimal text. Word 0 is dropped, word 1 is
     * read as hex into int_freq, and words 2 and 3 are dropped. Each remaining hex word is scaled
     * by int_freq * 0.241246, and 1000000 / (int_freq * 0.241246) goes in front; every value is
     * truncated to int. On any exception raw is returned unchanged.
     */
    protected String parseIrPattern(String raw) {
        try {
            String ir_code = "";
            List<String> rawtokenArray = new ArrayList<String>(Arrays.asList(raw.split(" ")));
            List<String> ir_tokenArray;

            rawtokenArray.remove(0);
            // "006D" gives int_freq 109, a factor of 26.295814, and a front frequency of
            // (int)(1000000 / 26.295814) = 38028.
            int int_freq = Integer.parseInt(rawtokenArray.remove(0), 16);
            rawtokenArray.remove(0);
            rawtokenArray.remove(0);

            for (int counter = 0; counter < rawtokenArray.size(); counter++)
                rawtokenArray.set(counter, Integer.toString((int) (Integer.parseInt(rawtokenArray.get(counter), 16) * int_freq * 0.241246)));
            // Added only after the loop, so the frequency is never rescaled as a duration.
            rawtokenArray.add(0, Integer.toString((int) (1000000 / (int_freq * 0.241246))));

            ir_tokenArray = rawtokenArray;
            // Each value, the last included, ends with a comma, which sendIrCode's split
            // tolerates.
            for (String buffer : ir_tokenArray)
                ir_code = ir_code + buffer + ",";

            return ir_code;
        } catch (Exception ex) {
            return raw;
        }
    }

    /**
     * Tries to send, then vibrates for 100 ms whatever the outcome, so a press always gives
     * feedback; the catch absorbs anything that escapes sendIrCode's own handlers.
     */
    public void pressKey(int viewId)
    {
        try {
            sendIrCode(viewId);
        } catch (Exception e) {  }
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // VibrationEffect needs API 26 (O); below that the deprecated millisecond overload is
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vib.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        else
            //noinspection deprecation
            vib.vibrate(100); // for older API versions
    }

    /**
     * Dispatches only the six remote button ids; any other view id is ignored.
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
