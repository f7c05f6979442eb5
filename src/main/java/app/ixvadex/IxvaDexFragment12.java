/*
 * Builds a six-key infrared remote screen. It inflates one layout, hides its top section, converts
 * six hex timing strings into comma-separated decimal text keyed by button view id, and sends the
 * matching text through an IrEmitter when a button is tapped. A click goes from onClick to
 * pressKey to transmitCode, which splits the stored text back into a carrier value and a timing
 * array, and each press also vibrates for 100 ms. When no emitter is reported or sending throws, a
 * NoIrDialogHelper dialog is shown instead. setUpViews needs rootView already inflated, and
 * irTransmitter is only assigned after it in onCreateView.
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
 * Acts as the single click listener for all six buttons, so one onClick handles every key by view
 * id.
 */
public class IxvaDexFragment12 extends Fragment implements View.OnClickListener {
    ImageView powerButton;
    ImageView volUpButton;
    ImageView volDownButton;
    ImageView channelUpButton;
    ImageView channelDownButton;
    Button padOkButton;
    /**
     * Untyped SparseArray keyed by the six button view ids; each value is the String from
     * parseIrCode, read back as Object and turned into text with String.valueOf.
     */
    SparseArray irCodes;
    View rootView;
    ConstraintLayout topLayout;
    NoIrDialogHelper feedback;
    IrEmitter irTransmitter;
    /**
     * Set on every onCreateView call, even when the cached view is reused, and used for the
     * emitter, vibrator and toast calls.
     */
    Context context;

    /**
     * Wires the six buttons, hides top_layout and fills irCodes, parsing each code string once
     * here; a string that fails to parse is stored unchanged rather than stopping setup.
     */
    private void setUpViews() {
        feedback =new NoIrDialogHelper(this.getActivity());
        powerButton = (ImageView) rootView.findViewById(R.id.power);
        volDownButton = (ImageView) rootView.findViewById(R.id.voldown);
        volUpButton = (ImageView) rootView.findViewById(R.id.volup);
        channelUpButton = (ImageView) rootView.findViewById(R.id.chanel_up);
        channelDownButton = (ImageView) rootView.findViewById(R.id.chanel_down);
        padOkButton = (Button) rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);
        irCodes = new SparseArray();
        // Keys are the ids the buttons themselves carry, which lets onClick pass v.getId()
        // straight through to this table.
        irCodes.put(R.id.voldown,
                parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EC 0156 0056 0015 0E44"));irCodes.put(R.id.volup,
                parseIrCode("0000 006D 0022 0002 0155 00AC 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05ED 0155 0056 0015 0E44"));
        irCodes.put(R.id.chanel_up,
                parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EC 0156 0055 0015 0E44"));
        irCodes.put(R.id.chanel_down,
                parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EC 0156 0056 0015 0E44"));
        irCodes.put(R.id.power,
                parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EC 0156 0056 0015 0E44"));
        irCodes.put(R.id.pad_ok,
                parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 05EC 0156 0056 0015 0E44"));
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    /**
     * Looks up the stored text for a button id, splits it on commas and passes the first number as
     * carrier frequency and the rest as the timing pattern. Java's split drops the empty field
     * left by parseIrCode's trailing comma, so length minus one is exactly the number of timings.
     */
    private void transmitCode(int value) {
        try {
            if (irTransmitter.hasIrEmitter()) {
                // An unknown id gives the text "null" and an unparsed code has no commas; either
                // way stringArr has one element, numbers is empty, and parsing stringArr[0] throws
                // NumberFormatException, which the generic catch turns into the dialog.
                String[] stringArr = String.valueOf(irCodes.get(value)).split(",");
// Cast string array to int array
                int[] numbers = new int[stringArr.length - 1];
                for (int i = 0; i < numbers.length; i++) {
                    numbers[i] = Integer.parseInt(stringArr[i + 1]);
                }
                irTransmitter.transmit(Integer.parseInt(stringArr[0]), numbers);
            } else {
                Log.e("LOG", "not supported options");
                feedback.showNoIrDialog();
            }
        } catch (NullPointerException e) {
            // A null dereference shows the dialog plus a toast; every other exception, such as a
            // number parse failure, only shows the dialog.
            feedback.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            feedback.showNoIrDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // rootView is kept across onCreateView calls on the same instance, so views, code table
        // and emitter are built only on the first call while context is refreshed every time.
        context = this.getActivity();
        if (rootView == null) {
            // attachToRoot is false, so the container adds the returned view itself.
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, viewGroup, false);
            setUpViews();

            ConsumerIrManager irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Created after setUpViews, so irTransmitter is still null while the code table is
            // built; it is set before the view is returned and can receive clicks.
            irTransmitter = IrEmitter.create(context);
            // Emitter queries are wrapped so that a device whose IR service throws still gets its
            // view returned.
            try {
                irTransmitter.hasIrEmitter();
                if (irTransmitter.hasIrEmitter()) {
                    ConsumerIrManager.CarrierFrequencyRange[] freqs = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }
            } catch (Exception ex) {
            }
        }
        return rootView;
    }

    /**
     * Turns a space-separated hex word list into "frequency,t1,t2,...," text, using the second
     * word as the scale factor for both the frequency and every timing. The first, third and
     * fourth words are dropped unread. On any exception, such as a non-hex word, the input string
     * comes back unchanged.
     */
    protected String parseIrCode(String str) {
        String result = str;
        try {
            // Words must be separated by exactly one space. The ArrayList copy is needed because
            // the fixed-size list from Arrays.asList cannot remove items.
            List<String> code = new ArrayList<>(Arrays.asList(str.split(" ")));
// Remove the first item in list
            code.remove(0);
// Remove the next item (carrier frequency word)
            int type = Integer.parseInt(code.remove(0), 16); // Convert base 16 to base 10
// Remove the next two items
            code.remove(0);
            // The skipped words are never checked, so every word after the fourth becomes a timing
            // whatever counts they hold.
            code.remove(0);

// Convert hex pulse pairs to decimal values (each unit * type * 0.241246)
            for (int i = 0; i < code.size(); i++) {
                // Example: 0015 is 21, so at 006D 21 * 109 * 0.241246 gives 552. Even FFFF gives
                // only 1723296, well inside int range.
                code.set(i, Integer.toString((int)(Integer.parseInt(code.get(i), 16) * type * 0.241246)));
            }
// Add frequency as first array item: 1000000 / (freq * 0.241246)
            code.add(0, Integer.toString((int)(1000000 / (type * 0.241246))));
// Join as comma-separated {hz, pulse, pause, ...}
            result = "";
            // With 006D the head value is 1000000 / (109 * 0.241246) = 38028 after truncation, so
            // the text starts "38028,552,"; every entry, the last included, gets a trailing comma.
            for (String n : code) result += n+",";
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * transmitCode is wrapped so that any error escaping it still lets the haptic tap run; the
     * device vibrates on each press whether or not a signal was sent.
     */
    public void pressKey(int value) {
        try {
            transmitCode(value);

        } catch (Exception e) {
        }

        // Needs context set by onCreateView. API 26 and later use a 100 ms VibrationEffect at
        // default amplitude, older releases the plain millisecond overload.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // Each branch forwards the id it matched, so the view id doubles as the irCodes key;
        // clicks from any other view do nothing.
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
