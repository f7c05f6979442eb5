/*
 * Shows a six-button infrared remote and sends a fixed code for each button through IrEmitter. On
 * the first onCreateView the layout is inflated, initViews converts each hex code with parseIrCode
 * into comma-separated decimal text, and the emitter is created. That text is stored in irCodes
 * under the button's view id. A click goes from onClick to pressKey, which calls transmitCode to
 * turn the text back into a carrier frequency and an int pattern for IrEmitter.transmit, then
 * vibrates for 100 ms. When no emitter is reported, the NoIrDialogHelper dialog is shown; when an
 * exception is thrown, a toast is shown with it.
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

public class IxvaDexFragment5 extends Fragment implements View.OnClickListener {

    ConstraintLayout topLayout;
    IrEmitter irTransmitter;
    View rootView;
    /**
     * Keys are button view ids and values are the strings built by parseIrCode. It is raw-typed,
     * so get returns Object and transmitCode turns it into text with String.valueOf.
     */
    SparseArray irCodes;
    /**
     * Reset to the hosting activity on every onCreateView call; pressKey and the toasts in
     * transmitCode read it, so clicks depend on onCreateView having run.
     */
    Context context;

    /**
     * Looks up the buttons, hides topLayout and builds irCodes. It runs only on the first onCreateView call,
     * after rootView is inflated.
     */
    private void initViews() {
        dialogHelper = new NoIrDialogHelper(getActivity());
        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);
        topLayout=rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);
        // Each key below is the same id that onClick passes to pressKey, which is how transmitCode
        // finds the code for the clicked button.
        irCodes = new SparseArray<>();
        irCodes.put(R.id.voldown, parseIrCode("0000 006E 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0615 0155 0056 0015 0E3F"));
        irCodes.put(R.id.volup, parseIrCode("0000 006E 0022 0002 0154 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0615 0154 0055 0015 0E3F"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006E 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0615 0155 0055 0015 0E3E"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006E 0022 0002 0154 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0615 0154 0056 0015 0E3F"));
        irCodes.put(R.id.power, parseIrCode("0000 006E 0022 0002 0154 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0615 0154 0056 0015 0E3F"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006E 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0615 0155 0055 0015 0E3F"));
        // Listeners are attached only after irCodes is filled, so a click always finds its entry.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    private void transmitCode(int code) {
        try {

            if (irTransmitter.hasIrEmitter()) {
                // A missing key makes get return null, which String.valueOf turns into "null".
                // That, like an unconverted hex string, fails in Integer.parseInt below and ends
                // in a catch block.
                String irString=String.valueOf(irCodes.get(code));
                // split drops trailing empty strings, so "41451,385,385," gives three parts, not
                // four, and intIrData gets two slots.
                String[] irData=irString.split(",");
                int intIrData[]= new int[irData.length-1];
                for(int i=0;i<irData.length-1;i++) {
                    String newString = irData[i + 1];
                    intIrData[i] = Integer.parseInt(newString);
                }
                // The first part is the carrier frequency and the rest are the durations, in the
                // order parseIrCode wrote them.
                irTransmitter.transmit(Integer.parseInt(irData[0]),intIrData);
            } else {
                Log.e("LOG", "not supported options");
                dialogHelper.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            dialogHelper.showNoIrDialog();
            Toast.makeText(context, (getResources().getString(R.string.opps_something_went_wrong)), Toast.LENGTH_LONG).show();
        }catch (Exception e) {
            dialogHelper.showNoIrDialog();
            Toast.makeText(context, (getResources().getString(R.string.opps_something_went_wrong)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // rootView is kept across calls, so inflation, initViews and emitter creation happen once
        // per fragment instance, and later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irTransmitter=IrEmitter.create(context);

            // Exceptions from these emitter queries are swallowed, so the view is still returned.
            try {
                boolean flag = irTransmitter.hasIrEmitter();
            } catch (Exception e) {

            }

            try {
                if (irTransmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] frequencies = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : frequencies) {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }
            } catch (Exception e) {

            }
        }
        return rootView;
    }

    // Converts a hex IR code into "frequency,duration,duration,..." form; returns the input unchanged if it can't be parsed.
    protected String parseIrCode (String hex){
        String result = hex;
        try {
            // Splitting is on single spaces, so a double space yields an empty token that fails
            // parsing. The list is copied into an ArrayList because the fixed-size list from
            // Arrays.asList can't remove.
            List<String> decimal = new ArrayList<String>(Arrays.asList(hex.split(" ")));
            // The first, third and fourth tokens are dropped unread, so their values never affect
            // the output. The second is the clock that scales both the frequency and every
            // duration.
            decimal.remove(0);
            int clock = Integer.parseInt(decimal.remove(0), 16);
            decimal.remove(0);
            decimal.remove(0);
            // Every token after the header, trailing ones included, becomes one duration. For
            // "0000 0064 0000 0001 0010 0020" the output is "41451,385,771,".
            for (int i = 0; i < decimal.size(); i++) {
                String currNo = decimal.get(i);
                Integer newNo = Integer.parseInt(currNo, 16);
                // Example: "0010" is 16, which with a clock of 100 becomes 385.
                newNo = (int) (newNo * clock * 0.241246);
                decimal.set(i,Integer.toString(newNo));
            }

            // With clock 100 this is 1000000 / 24.1246 = 41451.1, cut to 41451 by the int cast.
            int frequency = (int) (1000000.0/((double) clock * 0.241246));
            // The frequency goes in front so that transmitCode reads it as the first
            // comma-separated value.
            decimal.add(0,Integer.toString(frequency));

            // The output looks like "41451,385,385," and keeps the trailing comma.
            result = "";
            for(String string : decimal) {
                result += string + ",";
            }
        }catch (Exception ignored){}

        // If any step threw, result still holds the original hex string. It has no commas, so
        // transmitCode's parseInt fails on it and reports an error.
        return result;
    }

    NoIrDialogHelper dialogHelper;
    ImageView powerButton, volDownButton, volUpButton, channelUpButton, channelDownButton;
    Button padOkButton;

    /**
     * Vibrates for 100 ms after the transmit attempt, whether the code was sent, the dialog shown
     * or an error caught.
     */
    public void pressKey(int key) {

        try {
            transmitCode(key);
        } catch (Exception e) {
        }
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect is available from API 26; older releases take the millisecond overload.
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id is reused as the irCodes key. A view with any other id does
        // nothing.
        if (v.getId() == R.id.power) {
            pressKey(R.id.power);
        }
        else if (v.getId() == R.id.voldown) {
            pressKey(R.id.voldown);
        } else if (v.getId() == R.id.volup) {
            pressKey(R.id.volup);
        } else if (v.getId() == R.id.chanel_up) {
            pressKey(R.id.chanel_up);
        } else if (v.getId() == R.id.chanel_down) {
            pressKey(R.id.chanel_down);
        }
        else if (v.getId() == R.id.pad_ok) {
            pressKey(R.id.pad_ok);
        }
    }
}
