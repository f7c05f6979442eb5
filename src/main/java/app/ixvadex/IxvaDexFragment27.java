/*
 * A remote panel with six on-screen buttons, each of which sends one infrared code through
 * IrEmitter and then vibrates the device. onCreateView inflates the layout once and calls
 * initViews. initViews looks up the buttons, hides the top layout, converts each hex code into a
 * comma-separated string of a frequency followed by durations, stores it by button view id, and
 * registers this fragment as the click listener. A click goes from onClick to pressButton to
 * sendIrCommand, which splits the stored string back into integers and transmits them. Failures
 * while sending are shown through NoIrDialogHelper and a toast instead of being thrown.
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

public class IxvaDexFragment27 extends Fragment implements View.OnClickListener {
    /**
     * Set to the hosting activity on every onCreateView call. Toasts and the vibrator lookup in
     * pressButton read it, so they depend on onCreateView having run.
     */
    Context context;
    IrEmitter irEmitter;
    /**
     * Root of the inflated remote layout. Every findViewById in initViews goes through it.
     */
    View rootView;
    ImageView powerButton;
    ImageView volDownButton;
    ImageView volUpButton;
    ImageView chanelUpButton;
    ImageView chanelDownButton;
    Button padOkButton;
    NoIrDialogHelper errorNotifier;
    /**
     * Maps each button's view id to the string parseIrCode built for it. sendIrCommand parses that
     * string back into integers on every press.
     */
    SparseArray irCodes;
    ConstraintLayout topLayout;


    /**
     * Must follow the inflate in onCreateView, since every view lookup here goes through rootView.
     */
    private void initViews() {
        errorNotifier = new NoIrDialogHelper(getActivity());
        powerButton = (ImageView) rootView.findViewById(R.id.power);
        volDownButton = (ImageView) rootView.findViewById(R.id.voldown);
        volUpButton = (ImageView) rootView.findViewById(R.id.volup);
        chanelUpButton = (ImageView) rootView.findViewById(R.id.chanel_up);
        chanelDownButton = (ImageView) rootView.findViewById(R.id.chanel_down);
        padOkButton = (Button) rootView.findViewById(R.id.pad_ok);
        topLayout = (ConstraintLayout) rootView.findViewById(R.id.top_layout);
        // GONE also removes the top layout from layout measurement, not just from view.
        topLayout.setVisibility(View.GONE);

        // Keys must be the same R.id values that onClick forwards, or sendIrCommand finds no entry
        // for the button.
        irCodes = new SparseArray();

        // Each code is converted once, here, so a press only has to split the string and parse
        // integers. A code that fails to convert is stored unchanged and fails later, inside
        // sendIrCommand.
        irCodes.put(R.id.voldown, parseIrCode("0000 006D 0022 0002 0155 00AB 0016 0015 0016 003F 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 0015 0015 0040 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0676 0156 0055 0015 0676"));
        irCodes.put(R.id.volup, parseIrCode("0000 006D 0022 0002 0155 00AB 0016 0015 0016 003F 0016 003F 0016 0015 0015 0016 0015 0015 0016 0015 0016 003F 0016 003F 0016 0015 0015 0040 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0016 0015 0040 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0675 0155 0055 0016 0675"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006D 0022 0002 0155 00AB 0016 0015 0016 003F 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 003F 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0672 0155 0055 0015 0E3B"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006D 0022 0002 0156 00AB 0016 0015 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 0015 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 003F 0016 003F 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 0015 0015 0015 0016 003F 0016 003F 0016 0015 0016 003F 0016 0676 0155 0055 0016 0E45"));
        irCodes.put(R.id.power, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0016 003F 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 0015 0015 0040 0015 0016 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0016 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 0672 0155 0055 0016 0672"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006D 0022 0002 0156 00AB 0016 0015 0016 003F 0016 003F 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0677 0157 0055 0015 0677"));

        // A new button needs a listener here, an irCodes entry above and a branch in onClick.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        chanelUpButton.setOnClickListener(this);
        chanelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // On a repeat call the cached view is returned as it is. Only context is refreshed, and
        // initViews and the emitter setup do not run again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irEmitter = IrEmitter.create(context);
            // Exceptions from querying the emitter are swallowed here, so onCreateView still
            // returns rootView.
            try {
                irEmitter.hasIrEmitter();
                if (irEmitter.hasIrEmitter()) {
                    for (ConsumerIrManager.CarrierFrequencyRange range : irEmitter.getCarrierFrequencies()) {
                        int a=1;
                        a = range.getMinFrequency();
                        a = range.getMaxFrequency();

                    }
                }
            } catch (Exception ex){

            }
        }

        return rootView;
    }

    private void sendIrCommand(int button_id) {
        try {
            if (irEmitter.hasIrEmitter()) {

                // For an id with no entry, get returns null and String.valueOf turns it into the
                // text "null". That text fails parseInt below and ends in the generic catch.
                String codeForAction = String.valueOf(irCodes.get(button_id));
                // The trailing comma from parseIrCode adds no empty last element, because split
                // drops trailing empty strings. A code with N words after its four header words
                // therefore yields N + 1 parts.
                String[] irCode1 = codeForAction.split(",");
                // The first part is the value parseIrCode derived from the header. Every later
                // part becomes one pattern entry, in the same order.
                int frequency = Integer.parseInt(irCode1[0]);
                int[] pattern = new int[irCode1.length - 1];

                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(irCode1[i + 1]);
                }

                irEmitter.transmit(frequency, pattern);
            } else {
                // Reached when hasIrEmitter reports false: the dialog is shown and nothing is
                // transmitted.
                Log.e("LOG", "not supported options");
                errorNotifier.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Both catch branches show the dialog and the same toast, so a missing entry, a parse
            // failure and an emitter error all look alike to the user.
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    // Turns a space-separated hex code into a comma-separated frequency followed by pulse durations.
    protected String parseIrCode(String irCode) {
        try {
            // The list is copied into an ArrayList because the fixed-size list from Arrays.asList
            // would reject the remove and add calls below.
            List<String> list = new ArrayList<String>(Arrays.asList(irCode.split(" ")));
            // The first word is dropped, the second is read as oneLength, and the third and fourth
            // are dropped. Every word after those four is treated as a duration.
            list.remove(0);

            // Parsed as hex, so 006D gives 109.
            int oneLength = Integer.parseInt(list.remove(0), 16);

            list.remove(0);
            list.remove(0);

            for (int index = 0; index < list.size(); index++) {
                // Every duration word is multiplied by oneLength * 0.241246, e.g. at 0x006D 0x0020
                // (32) becomes 841. A word that is not hex throws, and the input comes back
                // unchanged.
                list.set(index, Integer.toString((int) (Integer.parseInt(list.get(index), 16) * oneLength * 0.241246)));

            }
            // With 006D, 109 * 0.241246 is about 26.296, and 1000000 divided by that truncates to
            // 38028, which goes first in the list. A oneLength of 0 throws nothing: this double
            // division gives Infinity, the int cast turns it into Integer.MAX_VALUE, and every
            // duration becomes 0.
            double irDelta = 1000000 / (oneLength * 0.241246);
            list.add(0, Integer.toString((int) irDelta));

            // The string is rebuilt only after every word has converted, so any exception above
            // returns the input untouched. Every item, the last one included, is followed by a
            // comma.
            irCode = "";
            for (String item : list) {
                irCode += item + ",";
            }
        } catch (Exception e) {
        }

        return irCode;
    }

    public void pressButton(int button_id) {
        // sendIrCommand handles its own errors, and this catch covers anything thrown from inside
        // its catch blocks. Either way the vibration below runs after each press, whether or not a
        // code was sent.
        try {
            sendIrCommand(button_id);
        } catch (Exception e) {
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        long vibrationDuration = 100;

        // API 26 and later take a VibrationEffect, here a single 100 ms pulse at the default
        // amplitude. Older releases use the plain duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            vibrator.vibrate(VibrationEffect.createOneShot(vibrationDuration, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(vibrationDuration);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch forwards the id it matched. A view id outside these six is ignored, so it
        // sends no code and causes no vibration.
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
