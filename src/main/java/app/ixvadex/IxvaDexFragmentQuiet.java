/*
 * An infrared remote screen with six buttons, each of which transmits a fixed code through
 * IrEmitter and then gives a short vibration. On its first onCreateView the fragment inflates its
 * layout and runs initViews. initViews hides the top layout, turns every hex code string into a
 * comma-separated frequency and duration list keyed by view id, and makes this fragment the click
 * listener for each button. onClick hands the id to pressButton, which calls sendIrCommand to
 * rebuild the integers and transmit them, then vibrates. Problems while sending are caught and
 * reported through NoIrDialogHelper instead of being thrown.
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

public class IxvaDexFragmentQuiet extends Fragment implements View.OnClickListener {
    /**
     * Refreshed with the hosting activity on each onCreateView. The toast and the vibrator service
     * lookup read it after onCreateView has run.
     */
    Context context;
    IrEmitter irEmitter;
    /**
     * Inflated on the first onCreateView and reused afterwards. initViews finds every button
     * through it.
     */
    View rootView;
    ImageView powerButton;
    ImageView volDownButton;
    ImageView volUpButton;
    ImageView chanelUpButton;
    ImageView chanelDownButton;
    Button padOkButton;
    NoIrDialogHelper errorNotifier;
    ConstraintLayout topLayout;

    /**
     * Holds, for each button id, the string produced by parseIrCode. sendIrCommand reads and
     * re-parses it on each press.
     */
    SparseArray irCodes;

    private void initViews() {
        errorNotifier = new NoIrDialogHelper(getActivity());
        powerButton = (ImageView) rootView.findViewById(R.id.power);
        volDownButton = (ImageView) rootView.findViewById(R.id.voldown);
        volUpButton = (ImageView) rootView.findViewById(R.id.volup);
        chanelUpButton = (ImageView) rootView.findViewById(R.id.chanel_up);
        chanelDownButton = (ImageView) rootView.findViewById(R.id.chanel_down);
        padOkButton = (Button) rootView.findViewById(R.id.pad_ok);
        topLayout = (ConstraintLayout) rootView.findViewById(R.id.top_layout);
        // GONE takes the top layout out of the layout entirely rather than only hiding it.
        topLayout.setVisibility(View.GONE);

        // Keys must match the R.id values that onClick passes on. A button without an entry
        // reaches sendIrCommand with nothing to send.
        irCodes = new SparseArray();
        // Conversion happens once per code, at setup. If parseIrCode cannot convert a code, it
        // stores the original text, and that button fails when pressed.
        irCodes.put(R.id.voldown, parseIrCode("0000 006D 0022 0002 0157 00AC 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0689 0157 0056 0015 0E94"));
        irCodes.put(R.id.volup, parseIrCode("0000 006D 0022 0002 0157 00AC 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0689 0157 0056 0015 0E94"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006D 0022 0002 0157 00AC 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0689 0157 0056 0015 0E94"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006D 0022 0002 0157 00AC 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0689 0157 0056 0015 0E94"));
        irCodes.put(R.id.power, parseIrCode("0000 006D 0022 0002 0157 00AC 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0689 0157 0056 0015 0E94"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006D 0022 0002 0157 00AC 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0041 0015 0016 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0016 0015 0041 0015 0689 0157 0056 0015 0E94"));

        // Adding a button takes three changes: a listener here, an irCodes entry above and a
        // branch in onClick.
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
        // Later calls skip inflation and setup entirely and hand back the same view. Only context
        // changes.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            initViews();

            ConsumerIrManager irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irEmitter = IrEmitter.create(context);

            // Any exception from the emitter queries is swallowed, so onCreateView still reaches
            // the return.
            try {
                irEmitter.hasIrEmitter();
                if (irEmitter.hasIrEmitter()) {
                    for (ConsumerIrManager.CarrierFrequencyRange range : irEmitter.getCarrierFrequencies()) {
                    int a=1;
                        a = range.getMinFrequency();
                        a = range.getMaxFrequency();
                    }
                }
            } catch (Exception ex) {
            }
        }

        return rootView;
    }



    private void sendIrCommand(int button_id) {
        try {
            if (irEmitter.hasIrEmitter()) {

                // A missing key makes get return null, which String.valueOf renders as "null". The
                // parseInt below then throws and control reaches the generic catch.
                String codeForAction = String.valueOf(irCodes.get(button_id));
                // split ignores the trailing comma left by parseIrCode, because trailing empty
                // strings are dropped. N duration words plus the leading value make N + 1 parts.
                String[] irCode1 = codeForAction.split(",");

                // The leading part is the value parseIrCode computed from the header. The
                // remaining parts fill the pattern in order.
                int frequency = Integer.parseInt(irCode1[0]);
                int[] pattern = new int[irCode1.length - 1];

                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(irCode1[i + 1]);
                }

                irEmitter.transmit(frequency, pattern);
            } else {
                // When hasIrEmitter is false, only the log line and the dialog happen, and no
                // transmit call is made.
                Log.e("LOG", "not supported options");
                errorNotifier.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Other failures, such as a stored code that is not comma-separated numbers, show the
            // dialog alone, without a toast.
            errorNotifier.showNoIrDialog();
        }
    }

    // Turns a space-separated hex code into a comma-separated frequency followed by pulse durations.
    protected String parseIrCode(String irCode) {
        try {
            // An ArrayList copy is required because the list from Arrays.asList is fixed-size and
            // would reject remove and add.
            List<String> list = new ArrayList<String>(Arrays.asList(irCode.split(" ")));
            // Of the four header words, only the second is used, as oneLength. The rest of the
            // words are durations.
            list.remove(0);

            // Read as hex: 006D is 109.
            int oneLength = Integer.parseInt(list.remove(0), 16);

            list.remove(0);
            list.remove(0);

            for (int index = 0; index < list.size(); index++) {
                // Each duration word is scaled by oneLength * 0.241246, e.g. at 0x006D 0x0010 is
                // 420. A non-hex word throws and the input is returned unchanged.
                list.set(index, Integer.toString((int) (Integer.parseInt(list.get(index), 16) * oneLength * 0.241246)));

            }

            // For 006D the divisor is 109 * 0.241246, about 26.296, so 1000000 divided by it
            // truncates to 38028, which is inserted at the front. If oneLength is 0, the double
            // division yields Infinity, the int cast makes it Integer.MAX_VALUE, and all durations
            // come out as 0, with no exception.
            double irDelta = 1000000 / (oneLength * 0.241246);
            list.add(0, Integer.toString((int) irDelta));

            // Reached only once every word has converted, so a failure above leaves the input as
            // the return value. Each item gets a comma after it, including the last.
            irCode = "";
            for (String item : list) {
                irCode += item + ",";
            }
        } catch (Exception e) {
        }

        return irCode;
    }

    public void pressButton(int button_id) {
        // sendIrCommand catches its own failures, and this catch takes anything thrown from its
        // handlers. As a result, the vibration runs after every press whether or not a code was
        // sent.
        try {
            sendIrCommand(button_id);
        } catch (Exception e) {
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        long vibrationDuration = 100;

        // From API 26 a VibrationEffect one-shot of 100 ms at the default amplitude is used.
        // Earlier releases take the duration directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            vibrator.vibrate(VibrationEffect.createOneShot(vibrationDuration, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(vibrationDuration);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The matched id is passed on unchanged. Ids other than these six do nothing, with no
        // transmit and no vibration.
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
