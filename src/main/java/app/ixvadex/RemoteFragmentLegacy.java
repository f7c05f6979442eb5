/*
 * Sends infrared codes from six on-screen remote buttons, using the same flow as a twin fragment
 * with its own code table. On first view creation, initViews binds the buttons and converts each
 * Pronto hex string with buildPulsePattern into a "carrier,duration,..." string stored in codeMap
 * by view id. onClick routes each press to pressKey, which runs sendCode and then vibrates;
 * sendCode parses the stored string into the frequency and int array that irTransmitter transmits.
 * irTransmitter is created in onCreateView after initViews, and feedback shows a dialog when no
 * emitter is reported or a send fails.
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
public class RemoteFragmentLegacy extends Fragment implements View.OnClickListener
{

    /**
     * Reassigned from getActivity on each onCreateView call; sendCode uses it for the Toast and
     * pressKey uses it for the vibrator service.
     */
    Context context;
    /**
     * Created once; when it is non-null, later onCreateView calls return it unchanged and skip
     * initViews.
     */
    View rootView;
    /**
     * Raw SparseArray from button view id to the comma-separated String from buildPulsePattern,
     * with the carrier first and a trailing comma.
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

        // Every pattern is converted here once, so a press only splits and parses a ready string.
        codeMap = new SparseArray<String>();
        codeMap.put(R.id.voldown,buildPulsePattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05FE 0156 0055 0015 0E51"));
        codeMap.put(R.id.volup,buildPulsePattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05FC 0156 0055 0015 0E4C"));
        codeMap.put(R.id.chanel_up,buildPulsePattern("0000 006D 0022 0002 0155 00AB 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0016 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0015 0016 0015 0015 0016 0015 0016 003F 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0015 0016 003F 0016 05F3 0155 0055 0016 0E39"));
        codeMap.put(R.id.chanel_down,buildPulsePattern("0000 006D 0022 0002 0156 00AB 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0016 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 05F3 0155 0055 0015 0E3A"));
        codeMap.put(R.id.power,buildPulsePattern("0000 006D 0022 0002 0156 00AB 0016 0015 0015 0015 0016 0015 0016 0015 0015 0016 0015 0040 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 05F7 0156 0055 0015 0E45"));
        codeMap.put(R.id.pad_ok,buildPulsePattern("0000 006D 0022 0002 0155 00AB 0016 0015 0015 0015 0016 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0016 003F 0015 0040 0015 0040 0015 0016 0015 0015 0016 003F 0016 003F 0016 003F 0016 05F3 0155 0055 0015 0E3B"));


        // All six controls share this fragment as their listener, and onClick separates them by
        // view id.
        View.OnClickListener listener = (View.OnClickListener) this;
        powerButton.setOnClickListener(listener);
        volDownButton.setOnClickListener(listener);
        volUpButton.setOnClickListener(listener);
        channelUpButton.setOnClickListener(listener);
        channelDownButton.setOnClickListener(listener);
        padOkButton.setOnClickListener(listener);
    }

    /**
     * Splitting on commas drops the trailing empty entry, so pattern[0] is the carrier in Hz and
     * the remaining entries are the durations; for example "38028,552,1682," gives carrier 38028
     * and the array {552, 1682}.
     */
    private void sendCode(int buttonId)
    {
        try
        {
            if (irTransmitter.hasIrEmitter()) {

                // A missing id yields get returning null and String.valueOf giving "null", and a
                // pattern that failed conversion still contains spaces; either one makes
                // Integer.parseInt throw into the catch blocks.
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
            // Null dereferences get both the no-IR dialog and an error Toast.
            feedback.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            // Every other exception, such as an unparsable stored pattern, shows only the dialog,
            // with no Toast.
            feedback.showNoIrDialog();
        }
    }

    /**
     * Inflates, fills codeMap and creates irTransmitter only on the first call; initViews runs
     * before irTransmitter is assigned, so the table is ready before any send can happen.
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

            // Each emitter query has its own try block, so a failure in the first still lets the
            // carrier-range query run, and neither stops the view from being returned.
            try
            {
                irTransmitter.hasIrEmitter();
            }
            catch (Exception e){}
            try
            {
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
        // Four header words are removed: the first, the frequency word, and the third and fourth,
        // which are discarded unread whatever their values; all words after them are converted as
        // durations.
        try
        {
            // Separators must be single spaces, because consecutive spaces produce empty entries
            // that make the hex parse throw.
            List<String> strList = new ArrayList<String>(Arrays.asList(codePattern.split(" ")));
            strList.remove(0);
            // The frequency word, read as hex, drives both the duration scaling and the carrier; a
            // zero word makes the carrier division infinite, which the int cast turns into
            // Integer.MAX_VALUE.
            int numDevices = Integer.parseInt(strList.remove(0),16 );
            strList.remove(0);
            strList.remove(0);

            // the codelist now contains the sequnence of key press values
            // multiply each value for numDevices * 0.241246 (the period) for getting microseconds
            for (int i=0; i < strList.size(); i++)
            {
                // Each duration word is multiplied by numDevices * 0.241246. For example, at
                // 0x006D 0x0015 = 21 gives 552 and 0x0040 = 64 gives 1682.
                strList.set(i, Integer.toString( (int) (Integer.parseInt(strList.get(i),16) * numDevices * 0.241246) ));
            }

            // calculate the carrier frequency [Hz] and add it in front of the code list
            double period = 1000000 / (numDevices * 0.241246);
            // The carrier is truncated to an int and placed first; with the header word 0x006D =
            // 109 it is 1000000 / 26.2958 = 38028.
            strList.add(0,Integer.toString( (int) period ));

            // The output is replaced only after every word parses, so a failure part-way through
            // returns the input as it was; each value gets a following comma that sendCode's split
            // ignores.
            output = "";
            for (String val: strList) {
                output = output + val + ",";
            }
        }
        catch(Exception e){}

        return output;
    }

    /**
     * Vibrates for 100 ms after every press, whether or not the send worked; the surrounding try
     * stops an exception thrown from inside sendCode's own catch blocks from skipping the
     * vibration.
     */
    public void pressKey(int buttonId)
    {
        try
        {
            sendCode(buttonId);
        }
        catch (Exception e){}

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect needs API 26 or later; earlier versions fall back to the millisecond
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
     * Each matched id is passed through as the codeMap key, so the ids here and in initViews must
     * agree; other views are ignored.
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
