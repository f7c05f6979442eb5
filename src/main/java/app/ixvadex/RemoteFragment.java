/*
 * Turns six on-screen remote buttons into infrared transmissions. When the view is first created,
 * initViews binds the buttons, converts each button's Pronto hex string once with
 * buildPulsePattern into a comma-separated carrier-and-durations string, and stores it in codeMap
 * under that button's view id. A click goes from onClick to pressKey, which calls sendCode to
 * parse the stored string back into a frequency and an int array for irTransmitter, then vibrates.
 * irTransmitter is assigned in onCreateView after initViews, so sends depend on onCreateView
 * having run; when no emitter is reported or sending throws, feedback shows a dialog.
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
 * Remote control screen that sends Pronto hex IR codes through the device's IR emitter.
 */
public class RemoteFragment extends Fragment implements View.OnClickListener {
    /**
     * Reassigned from getActivity on every onCreateView call; sendCode uses it for the Toast and
     * pressKey uses it for the vibrator service.
     */
    Context context;
    /**
     * Inflated once and kept, so later onCreateView calls return the same view and skip initViews
     * and the emitter setup.
     */
    View rootView;
    /**
     * Raw SparseArray keyed by button view id, each value being the String from buildPulsePattern
     * in the form carrier,duration,duration,... with a trailing comma.
     */
    SparseArray codeMap;
    IrEmitter irTransmitter;
    NoIrDialogHelper feedback;
    ImageView powerButton, volUpButton, volDownButton, channelUpButton, channelDownButton;
    Button padOkButton;
    ConstraintLayout topLayout;

    private void initViews()
    {
        feedback = new NoIrDialogHelper(getActivity());

        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = rootView.findViewById(R.id.volup);
        channelUpButton = rootView.findViewById(R.id.chanel_up);
        channelDownButton = rootView.findViewById(R.id.chanel_down);
        padOkButton = rootView.findViewById(R.id.pad_ok);
        topLayout = rootView.findViewById(R.id.top_layout);

        topLayout.setVisibility(View.GONE);

        // Patterns are converted once here, not on each press; sendCode only splits and parses the
        // stored strings.
        codeMap = new SparseArray<String>();
        codeMap.put(R.id.voldown,buildPulsePattern("0000 006B 0000 0013 0073 0073 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 0061 0013 003A 0013 0098 0013 036C"));
        codeMap.put(R.id.volup,buildPulsePattern("0000 006B 0000 0013 0073 0073 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 0061 0013 0061 0013 0098 0013 036C"));
        codeMap.put(R.id.chanel_up,buildPulsePattern("0000 006B 0000 0013 0073 0073 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 003A 0013 0061 0013 0098 0013 036C"));
        codeMap.put(R.id.chanel_down,buildPulsePattern("0000 006B 0000 0013 0073 0073 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 003A 0013 003A 0013 0098 0013 036C"));
        codeMap.put(R.id.power,buildPulsePattern("0000 006B 0000 0013 0073 0073 0012 003A 0012 003A 0012 003A 0012 003A 0012 003A 0012 003A 0012 0061 0012 003A 0012 003A 0012 003A 0012 003A 0012 003A 0012 0061 0012 003A 0012 0061 0012 0061 0012 0098 0012 036C"));
        codeMap.put(R.id.pad_ok,buildPulsePattern("0000 006B 0000 0026 015B 00AD 0015 0015 0015 0015 0015 0015 0015 0041 0015 0041 0015 0041 0015 0015 0015 0015 0015 0041 0015 0041 0015 0041 0015 0015 0015 0015 0015 0015 0015 0041 0015 0041 0015 0015 0015 0015 0015 0041 0015 0015 0015 0041 0015 0015 0015 0041 0015 0015 0015 0041 0015 0041 0015 0015 0015 0041 0015 0015 0015 0041 0015 0015 0015 0041 0015 0625 015B 0056 0015 0E95 015B 0056 0015 04EB"));


        // The fragment itself serves as the one listener for all six controls, and onClick tells
        // them apart by view id.
        View.OnClickListener listener = (View.OnClickListener) this;
        powerButton.setOnClickListener(listener);
        volDownButton.setOnClickListener(listener);
        volUpButton.setOnClickListener(listener);
        channelUpButton.setOnClickListener(listener);
        channelDownButton.setOnClickListener(listener);
        padOkButton.setOnClickListener(listener);
    }

    /**
     * String.split drops the trailing empty entry, so pattern[0] is the carrier in Hz and
     * pattern[1..] are the durations; for example "38739,490,2968," gives carrier 38739 and the
     * array {490, 2968}.
     */
    private void sendCode(int buttonId)
    {
        try
        {
            if (irTransmitter.hasIrEmitter()) {

                // An id with no entry makes get return null, which String.valueOf turns into
                // "null", and a pattern left unconverted still holds spaces instead of commas;
                // both fail in Integer.parseInt and reach the generic catch.
                String[] pattern = String.valueOf(codeMap.get(buttonId)).split(",");
                int patternlen = pattern.length - 1;
                int codePattern[] = new int[patternlen];

                for(int i = 0; i < patternlen; i++)
                {
                    codePattern[i] = Integer.parseInt(pattern[i + 1]);
                }
                irTransmitter.transmit( Integer.parseInt(pattern[0]), codePattern);
            }
            else {
                Log.e("LOG", "not supported options");
                feedback.showNoIrDialog();
            }
        }
        catch (NullPointerException ne)
        {
            // Reached when an object used here is still null; the no-IR dialog is shown along with
            // a generic error Toast.
            feedback.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            // Any other failure, such as an unparsable stored pattern, gets the same dialog and
            // Toast.
            feedback.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the view and the code table only on the first call; initViews runs before
     * irTransmitter is assigned, so codeMap and feedback already exist once sends become possible.
     */
    @Override
    public View onCreateView(final LayoutInflater inflator, final ViewGroup container, final Bundle savedInstanceState)
    {
        context = getActivity();

        if( rootView == null)
        {
            rootView = inflator.inflate(R.layout.ir_remote_view_layout, container, false);

            initViews();

            ConsumerIrManager manager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
              irTransmitter = IrEmitter.create(context);

            // Any exception from querying the emitter or its carrier ranges is swallowed here, so
            // the view is still returned.
            try
            {
                irTransmitter.hasIrEmitter();
                if (irTransmitter.hasIrEmitter()) {
                    for(ConsumerIrManager.CarrierFrequencyRange range : irTransmitter.getCarrierFrequencies())
                    {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }
            }
            catch (Exception e){}
        }

        return rootView;
    }

    // Example ircode:  0000 006C 0000 004E 015D 00AB 0016 003F 0EBF 0056 0016 04FE
    protected String buildPulsePattern(String codePattern)
    {
        // on a parse failure before the output is built, the input is returned unchanged
        String output = codePattern;
        // Header words are removed in order: the first word, the frequency word, then two count
        // words that are never read; every word after them, from either sequence, is converted as
        // a duration.
        try
        {
            // Splitting on a single space means the words must be separated by exactly one space,
            // or empty entries break the hex parse.
            List<String> strList = new ArrayList<String>(Arrays.asList(codePattern.split(" ")));
            strList.remove(0);
            // The hex frequency word sets the factor numDevices * 0.241246 used for both durations
            // and the carrier; a zero word makes the carrier division infinite, and the int cast
            // turns that into Integer.MAX_VALUE.
            int numDevices = Integer.parseInt(strList.remove(0),16 );
            strList.remove(0);
            strList.remove(0);

            // the codelist now contains the sequnence of key press values
            // multiply each value for numDevices * 0.241246 (the period) for getting microseconds
            for (int i=0; i < strList.size(); i++)
            {
                // Every remaining word becomes word * numDevices * 0.241246. For example, at
                // 0x006B 0x0013 = 19 gives 490 and 0x0073 = 115 gives 2968.
                strList.set(i, Integer.toString( (int) (Integer.parseInt(strList.get(i),16) * numDevices * 0.241246) ));
            }

            // calculate the carrier frequency [Hz] and add it in front of the code list
            double period = 1000000 / (numDevices * 0.241246);
            // Each value is truncated by the cast; with the commented example header 0x006C = 108,
            // the carrier is 1000000 / 26.0546 = 38380.
            strList.add(0,Integer.toString( (int) period ));

            // The output is replaced only after every word has parsed; each value is followed by a
            // comma, and sendCode's split discards the last one.
            output = "";
            for (String val: strList) {
                output = output + val + ",";
            }
        }
        catch(Exception e){}

        return output;
    }

    /**
     * The outer try keeps an exception that escapes sendCode's own handlers from skipping the
     * vibration, so a 100 ms buzz follows every press whether or not the send worked.
     */
    public void pressKey(int buttonId)
    {
        try
        {
            sendCode(buttonId);
        }
        catch (Exception e){}

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect is available only from API 26; older versions use the millisecond
        // overload.
        if (Build.VERSION.SDK_INT >= 26)
        {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        else
        {
            vibrator.vibrate(100);
        }

    }

    /**
     * Each recognised id is passed on unchanged and must match a key put into codeMap; clicks from
     * any other view do nothing.
     */
    @Override
    public void onClick(View v) {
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
