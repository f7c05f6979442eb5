/*
 * Turns six on-screen remote buttons into infrared transmissions, each with its own fixed hex
 * pulse code. When the view is first inflated, initViews binds the buttons and converts each code
 * string once with parseIrCode into a "frequency,duration,..." list stored in irCodes under the
 * button's view id. onCreateView then creates irTransmitter. A tap goes through onClick to
 * pressButton, which calls sendCode to split the stored string into a frequency and an int pattern
 * for IrEmitter.transmit, and then vibrates. When the device has no emitter or sending throws,
 * sendCode shows the no-IR dialog instead.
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
 * The fragment is its own click listener, so every tap on the six buttons is routed through
 * onClick.
 */
public class IxvaDexFragment8 extends Fragment
        implements View.OnClickListener {

    /**
     * This is the cached inflated view. Once it is set, later onCreateView calls return it without
     * inflating or rebinding, so irCodes and the listeners are built only once per fragment
     * instance.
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
     * and onClick identifies their taps by those ids.
     */
    ImageView rew;
    ImageView play;
    Button ffwd;

    /**
     * initViews hides this layout, and nothing in this class shows it again.
     */
    ConstraintLayout topLayout;

    /**
     * sendCode reads this on every press. If it were still null, the press would end in the
     * NullPointerException handler there.
     */
    IrEmitter irTransmitter;

    /**
     * This is built in initViews from the hosting activity, and sendCode uses it for the
     * no-emitter dialog.
     */
    NoIrDialogHelper errorHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is refreshed on every call, even when the cached rootView is reused, so toasts
        // and the vibrator service use the current activity.
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            // initViews has to run after inflation because it looks up child views inside
            // rootView.
            initViews();

            //get ir service object
            ConsumerIrManager consumerIr = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            //create ir transmitter
            irTransmitter = IrEmitter.create(context);
            try {
                if (irTransmitter.hasIrEmitter()) {
                }
            } catch (Exception e) {
            }
            try {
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
        return rootView;
    }


    /**
     * This runs once per fragment instance. The irCodes keys it stores must be the same ids that
     * onClick checks, or a tap finds no code.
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

        // The SparseArray is raw, so values come back as Object, and sendCode turns them into text
        // with String.valueOf.
        irCodes = new SparseArray();

        // Each code is converted once here rather than on every tap. If a conversion fails, the
        // raw hex string is stored unchanged, and sendCode later fails to parse it and shows the
        // error dialog and toast.
        irCodes.put(R.id.voldown, parseIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0616 0155 0055 0015 0E40"));
        irCodes.put(R.id.volup, parseIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0616 0155 0055 0015 0E40"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0616 0155 0055 0015 0E40"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0616 0155 0055 0015 0E40"));
        irCodes.put(R.id.power, parseIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0616 0155 0055 0015 0E40"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0616 0155 0055 0015 0E40"));

        // All six views share this fragment as their listener.
        power.setOnClickListener(this);
        voldown.setOnClickListener(this);
        volup.setOnClickListener(this);
        rew.setOnClickListener(this);
        play.setOnClickListener(this);
        ffwd.setOnClickListener(this);
    }

    // Converts a Pronto hex code into "frequency,duration,duration,..."; on failure the input is returned unchanged
    protected String parseIrCode(String irCodeString) {
        // The result starts out as the input, so any exception below returns the original string.
        String newIRCodeString = irCodeString;
        try {
            int i;
            // The tokens are copied into an ArrayList because the fixed-size list from
            // Arrays.asList would throw on remove.
            List<String> hikingDatesList = new ArrayList<>(Arrays.asList(irCodeString.split(" ")));
            // The first token is discarded without being read.
            hikingDatesList.remove(0);
            double dd;
            // The second token, read as hex, gives dd = 1000000 / (value * 0.241246). dd becomes
            // the leading frequency field.
            dd = (1000000.0 / ((Integer.parseInt(hikingDatesList.remove(0), 16)) * .241246));
            // The next two tokens are also dropped, so the loop sees only the duration words.
            hikingDatesList.remove(0);
            hikingDatesList.remove(0);
            for (i = 0; i < hikingDatesList.size(); i++) {
                // Each duration is scaled by the parsed carrier's period, 1000000 / dd. For
                // example, at 0x006D 0x0015 = 21 becomes 552.
                hikingDatesList.set(i, Integer.toString((int) ((Integer.parseInt(hikingDatesList.get(i), 16)) * (1000000 / dd))));
            }
            // The frequency is put first and truncated to an int.
            hikingDatesList.add(0, Integer.toString((int) dd));
            newIRCodeString = "";
            for (String convertedCode : hikingDatesList) {
                // Every value gets a trailing comma, as in "f,a,b,". String.split in sendCode
                // discards the empty field after the last comma.
                newIRCodeString = newIRCodeString + convertedCode + ",";
            }


        } catch (Exception ignored) {
        }
        return newIRCodeString;
    }


    /**
     * Looks up the converted string for a view id and transmits it. Every exception is handled
     * inside, so pressButton never receives one.
     */
    private void sendCode(int id) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // A missing id makes String.valueOf produce "null". That single field fails
                // parseInt below and lands in the generic handler.
                String code = String.valueOf(irCodes.get(id));
                String[] codeParts = code.split(",");
                // The pattern has one slot fewer than the fields because field 0 holds the
                // frequency.
                int[] pattern = new int[codeParts.length - 1];
                int frequencyIndex = 0;
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(codeParts[i + 1]);
                }
                irTransmitter.transmit(Integer.parseInt(codeParts[frequencyIndex]), pattern);
            } else {
                // With no emitter, only the dialog is shown, with no toast.
                Log.e("LOG", "not supported options");
                errorHandler.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            // A NullPointerException, such as one from an unset irTransmitter, gets the same
            // dialog plus toast as any other exception.
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the code and then always vibrates for 100 ms, whether or not the send worked.
     */
    public void pressButton(final int id) {
        try {
            sendCode(id);
        } catch (Exception ignored) {

        }
        // The Vibrator is fetched from the current context on every press.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        //Vibrate for 100 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 and up use a one-shot VibrationEffect at default amplitude. Older releases
            // use the duration-only vibrate call.
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }


    }

    @Override
    public void onClick(View v) {
        // Each known id is passed straight through as the irCodes key, and ids not listed here are
        // ignored.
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
