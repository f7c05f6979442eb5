/*
 * Drives a six-button infrared remote screen, mapping each button to one fixed hex pulse code. On
 * first inflation, initViews binds the buttons, converts every code once with parseIrCode into a
 * comma-separated frequency-and-durations string, and stores it in irCodes under the button's view
 * id. onCreateView then creates irTransmitter. Each tap flows from onClick to pressButton, then to
 * sendCode, which rebuilds the frequency and int pattern and calls IrEmitter.transmit, and
 * pressButton then vibrates. Missing hardware or any thrown exception leads to the no-IR dialog,
 * with a toast added for exceptions.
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
 * Acting as the click listener for its own buttons funnels every tap through onClick.
 */
public class IxvaDexFragmentAlt4 extends Fragment
        implements View.OnClickListener {

    /**
     * The view is inflated once and reused. Later onCreateView calls skip inflation, view binding
     * and code conversion.
     */
    View rootView;

    //context
    Context context;

    //SparseArray to hold ir codes for the buttons
    SparseArray irCodes;

    //remote buttons
    ImageView power;
    ImageView voldown;
    ImageView volup;
    /**
     * rew, play and ffwd are bound in initViews to the chanel_up, chanel_down and pad_ok views,
     * and their taps are recognised by those ids.
     */
    ImageView rew;
    ImageView play;
    Button ffwd;

    /**
     * initViews hides this layout, and this class never makes it visible again.
     */
    ConstraintLayout topLayout;

    /**
     * Every press goes through this emitter in sendCode. A null value there would be caught by the
     * NullPointerException branch.
     */
    IrEmitter irTransmitter;

    /**
     * This is created in initViews from the hosting activity, and sendCode uses it to show the
     * no-emitter dialog.
     */
    NoIrDialogHelper errorHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is reassigned on each call, including when the cached view is returned, so
        // later toasts and the vibrator service use the current activity.
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            // This has to follow inflation because initViews searches rootView for its children.
            initViews();
            //get ir service object
            ConsumerIrManager consumerIr = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            //create ir transmitter
            irTransmitter = IrEmitter.create(context);
            try {
                if (irTransmitter.hasIrEmitter()) {
                }
                if (irTransmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] freqs = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
                        int minFreq = range.getMinFrequency();
                        int maxFreq = range.getMaxFrequency();

                    }
                }
            } catch (Exception e) {
            }
        }
        // The same view instance is returned on every later call.
        return rootView;
    }


    /**
     * Runs once per fragment. The ids used as irCodes keys here have to match the ids onClick
     * passes to pressButton.
     */
    private void initViews() {
        errorHandler = new NoIrDialogHelper(getActivity());
        power = rootView.findViewById(R.id.power);
        voldown = rootView.findViewById(R.id.voldown);
        volup = rootView.findViewById(R.id.volup);
        rew = rootView.findViewById(R.id.chanel_up);
        play = rootView.findViewById(R.id.chanel_down);
        ffwd = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

        // The SparseArray is raw, so sendCode gets Object values back and turns them into text
        // with String.valueOf.
        irCodes = new SparseArray();

        // Conversion happens once here. A code that fails to convert is stored as its raw hex
        // text, which sendCode cannot parse, so that button shows the error dialog and toast.
        irCodes.put(R.id.voldown, parseIrCode("0000 006D 0022 0002 0154 00AA 0014 0014 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0040 0014 0671 0154 0056 0014 0E3E"));
        irCodes.put(R.id.volup, parseIrCode("0000 006D 0022 0002 0154 00AA 0014 0014 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0040 0014 0671 0154 0056 0014 0E3E"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006D 0022 0002 0154 00AA 0014 0014 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0040 0014 0671 0154 0056 0014 0E3E"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006D 0022 0002 0154 00AA 0014 0014 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0014 0014 0040 0014 0040 0014 0040 0014 0040 0014 0671 0154 0056 0014 0E3E"));
        irCodes.put(R.id.power, parseIrCode("0000 006D 0022 0002 0154 00AA 0014 0014 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0040 0014 0671 0154 0056 0014 0E3E"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006D 0022 0002 0154 00AA 0014 0014 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0040 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0014 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0014 0014 0014 0014 0040 0014 0040 0014 0040 0014 0671 0154 0056 0014 0E3E"));

        // The same listener serves all six views.
        power.setOnClickListener(this);
        voldown.setOnClickListener(this);
        volup.setOnClickListener(this);
        rew.setOnClickListener(this);
        play.setOnClickListener(this);
        ffwd.setOnClickListener(this);
    }

    // Converts a Pronto hex code into "frequency,duration,duration,..."; on failure the input is returned unchanged
    protected String parseIrCode(String irCodeString) {
        // The result defaults to the input, so any exception returns the string unchanged.
        String newIRCodeString = irCodeString;
        try {
            int i;
            // The tokens are copied into an ArrayList because the fixed-size list from
            // Arrays.asList throws on remove.
            List<String> hikingDatesList = new ArrayList<>(Arrays.asList(irCodeString.split(" ")));
            // The first token is skipped without being read.
            hikingDatesList.remove(0);
            double dd;
            // The second token, parsed as hex, yields dd = 1000000 / (value * 0.241246), which
            // becomes the leading field.
            dd = (1000000.0 / ((Integer.parseInt(hikingDatesList.remove(0), 16)) * .241246));
            // Two more tokens are dropped so only the duration words remain for scaling.
            hikingDatesList.remove(0);
            hikingDatesList.remove(0);
            for (i = 0; i < hikingDatesList.size(); i++) {
                // The scale is the carrier period, 1000000 / dd, per unit. For example, at 0x006D
                // 0x0014 = 20 becomes 525.
                hikingDatesList.set(i, Integer.toString((int) ((Integer.parseInt(hikingDatesList.get(i), 16)) * (1000000 / dd))));
            }
            // The int-truncated frequency is inserted at the front.
            hikingDatesList.add(0, Integer.toString((int) dd));
            newIRCodeString = "";
            // Each value is followed by a comma, which leaves one at the very end. String.split in
            // sendCode drops the resulting empty last field.
            for (String convertedCode : hikingDatesList) {
                newIRCodeString = newIRCodeString + convertedCode + ",";
            }


        } catch (Exception ignored) {
        }
        return newIRCodeString;
    }


    /**
     * Transmits the stored code for an id and handles every failure internally, so nothing
     * propagates to pressButton.
     */
    private void sendCode(int id) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // An id with no entry makes String.valueOf produce "null". parseInt rejects it, so
                // the press ends in the generic handler.
                String code = String.valueOf(irCodes.get(id));
                String[] codeParts = code.split(",");
                // The pattern leaves out field 0, which is the frequency.
                int[] pattern = new int[codeParts.length - 1];
                int frequencyIndex = 0;
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(codeParts[i + 1]);
                }
                irTransmitter.transmit(Integer.parseInt(codeParts[frequencyIndex]), pattern);
            } else {
                // Missing hardware is logged and answered with the dialog only, without a toast.
                Log.e("LOG", "not supported options");
                errorHandler.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            // A null dereference, such as an unset irTransmitter, is reported the same way as any
            // other exception, with dialog and toast.
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the code and then vibrates for 100 ms regardless of the outcome.
     */
    public void pressButton(final int id) {
        try {
            sendCode(id);
        } catch (Exception ignored) {

        }
        // The vibrator service is looked up again on each press.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        //Vibrate for 100 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 and up use a one-shot effect at default amplitude. Earlier versions fall back
            // to the plain duration call.
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }


    }

    @Override
    public void onClick(View v) {
        // Matching ids are forwarded unchanged as irCodes keys, and any other id does nothing.
        int id = v.getId();
        if (id == R.id.power) {
            pressButton(R.id.power);
        } else if (id == R.id.voldown) {
            pressButton(R.id.voldown);
        } else if (id == R.id.volup) {
            pressButton(R.id.volup);
        } else if (id == R.id.chanel_up) {
            pressButton(R.id.chanel_up);
        } else if (id == R.id.chanel_down) {
            pressButton(R.id.chanel_down);
        } else if (id == R.id.pad_ok) {
            pressButton(R.id.pad_ok);
        }
    }
}
