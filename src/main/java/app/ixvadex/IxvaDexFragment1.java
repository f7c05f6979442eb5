/*
 * Turns six on-screen remote buttons into infrared sends for one set of codes. On the first view
 * creation it inflates a shared remote layout and converts each hex code string once into a
 * comma-separated string: a frequency first, then durations. Each string is stored under the
 * matching button's view id. A click passes that view id to sendCommand, which splits the stored
 * string into an int frequency and an int array, hands both to the emitter, then vibrates for 100
 * ms. The inflated view, the code table and the emitter live in fields and are reused on later
 * view creations.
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

import com.efs.universal.tv.remote.alltvremote.control.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ir.IrEmitter;
import app.ir.NoIrDialogHelper;

public class IxvaDexFragment1 extends Fragment implements View.OnClickListener{
    /**
     * Null until the first onCreateView; once set, later calls return this same view and skip
     * initViews.
     */
    View rootView;

    NoIrDialogHelper errorReporter;
    /**
     * Created in onCreateView only after initViews has run, so it is still null while the code
     * table is built; clicks depend on it being set.
     */
    IrEmitter irTransmitter;
    /**
     * Raw SparseArray keyed by button view id; each value is the String returned by parseIrCode,
     * read back through String.valueOf.
     */
    SparseArray irCodes;
    ImageView powerButton,volDownButton,volUpButton,channelUpButton,channelDownButton;
    Button padOkButton;
    /**
     * Reassigned to the host activity on every onCreateView; the toasts and the vibrator lookup
     * read it.
     */
    Context context;
    ConstraintLayout topLayout;


    /**
     * Needs rootView already inflated, since every lookup goes through it; all six codes are
     * converted here so a click only has to split a ready string.
     */
    private void initViews(){
        errorReporter = new NoIrDialogHelper(getActivity());
        powerButton=rootView.findViewById(R.id.power);
        volDownButton=rootView.findViewById(R.id.voldown);
        volUpButton=rootView.findViewById(R.id.volup);
        channelUpButton=rootView.findViewById(R.id.chanel_up);
        channelDownButton=rootView.findViewById(R.id.chanel_down);
        padOkButton=rootView.findViewById(R.id.pad_ok);
        topLayout=rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);


        irCodes = new SparseArray();
        // The key is the button's own view id, the same value onClick passes to sendCommand, so no
        // separate command table is needed.
        irCodes.put(R.id.voldown, parseIrCode("0000 006d 0022 0002 0155 00ac 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003f " +
                "0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003f " +
                "0016 0015 0016 0015 0015 0040 0016 0015 0015 0040 0016 003f 0016 0015 0016 0015 " +
                "0015 0015 0016 0015 0016 0015 0015 0040 0016 0015 0015 0015 0016 0040 0015 0040 " +
                "0016 003f 0016 0040 0015 06eb 0155 0055 0016 0e55"));
        irCodes.put(R.id.volup, parseIrCode("0000 006d 0022 0002 0155 00ac 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003f " +
                "0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003f " +
                "0016 0015 0016 0015 0015 0040 0016 003f 0016 0015 0016 003f 0016 0015 0016 0015 " +
                "0015 0015 0016 0015 0016 0015 0015 0015 0016 0040 0015 0015 0016 0040 0015 0040 " +
                "0016 003f 0016 0040 0015 06eb 0155 0055 0016 0e55"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006d 0024 0000 0155 00ac 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003f " +
                "0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003f " +
                "0016 0015 0016 0015 0015 0040 0016 003f 0016 0040 0015 0040 0016 0015 0015 0015 " +
                "0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0040 0015 0040 " +
                "0016 003f 0016 0040 0015 06eb 0155 0055 0016 00ac"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006d 0024 0000 0155 00ac 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003f " +
                "0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003f " +
                "0016 0015 0016 0015 0015 0015 0016 0015 0016 003f 0016 0040 0015 0015 0016 0015 " +
                "0016 0015 0015 0015 0016 0040 0015 0040 0016 0015 0015 0015 0016 0040 0015 0040 " +
                "0016 003f 0016 0040 0015 06eb 0155 0055 0016 00ac"));
        irCodes.put(R.id.power, parseIrCode("0000 006d 0024 0000 0155 00ac 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003f " +
                "0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003f " +
                "0016 0015 0016 0015 0015 0015 0016 0040 0015 0015 0016 0040 0015 0040 0016 0015 " +
                "0015 0015 0016 0015 0016 003f 0016 0015 0016 003f 0016 0015 0016 0015 0015 0040 " +
                "0016 003f 0016 0040 0015 06eb 0155 0055 0016 00ac"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006d 0024 0000 0155 00ac 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003f " +
                "0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003f " +
                "0016 0015 0016 0015 0015 0040 0016 003f 0016 0015 0016 0015 0015 0040 0016 0015 " +
                "0015 0015 0016 0015 0016 0015 0015 0015 0016 0040 0015 0040 0016 0015 0015 0040 " +
                "0016 003f 0016 0040 0015 06eb 0155 0055 0016 00ac"));

        // All six buttons share this fragment as listener; onClick tells them apart by view id.
        powerButton.setOnClickListener(IxvaDexFragment1.this);
        volDownButton.setOnClickListener(IxvaDexFragment1.this);
        volUpButton.setOnClickListener(IxvaDexFragment1.this);
        channelUpButton.setOnClickListener(IxvaDexFragment1.this);
        channelDownButton.setOnClickListener(IxvaDexFragment1.this);
        padOkButton.setOnClickListener(IxvaDexFragment1.this);
    }
    /**
     * With an emitter present, turns the stored string into transmit arguments; without one it
     * logs and shows the no-IR dialog. Every exception ends in the dialog plus a long toast, and
     * none is rethrown.
     */
    private void sendIrCode(int command_id) {
        try {
            if (irTransmitter.hasIrEmitter()) /* make sure device can do this */ {
                // An id with no entry gives null, which String.valueOf turns into "null"; parsing
                // it below throws and the generic catch handles it.
                String s = String.valueOf(irCodes.get(command_id));
                // The trailing comma added by parseIrCode leaves no empty last element, because
                // String.split drops trailing empty strings.
                String[] split = s.split(",");
                // One slot fewer than the split: element 0 is the frequency and the rest are
                // durations, copied in order.
                int[] newS = new int[split.length - 1];
                for (int i = 0 ; i < newS.length ; i++ ){
                    newS[i] = Integer.parseInt(split[i + 1]);
                }
                // If parseIrCode failed and returned its space-separated input, the split has one
                // element and the pattern is empty. Parsing element 0 then throws here.
                irTransmitter.transmit(Integer.parseInt(split[0]),newS);
            } else  {
                Log.e("LOG", "not supported options");
                errorReporter.showNoIrDialog();
            }
        } catch(NullPointerException e){
            // The same response as the generic catch below: the dialog first, then a toast built
            // with the current context.
            errorReporter.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong),
                    Toast.LENGTH_LONG).show();
        }
        catch (Exception e) {
            errorReporter.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the screen once; after that it only refreshes context and returns the cached view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // rootView survives view destruction, so inflation, initViews and emitter setup happen
        // only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container,false);
            // Must come after inflation, because initViews finds every widget inside rootView.
            initViews();

            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Built after initViews and before the view is returned, so it exists by the time any
            // button can be clicked.
            irTransmitter = IrEmitter.create(context);

            // Exceptions while querying the emitter are swallowed, so the view is still returned.
            try {
                irTransmitter.hasIrEmitter();
                ConsumerIrManager.CarrierFrequencyRange[] freqs = null;

                if (irTransmitter.hasIrEmitter()) /* make sure device can do this */ {

                    freqs = irTransmitter.getCarrierFrequencies();
                    for (ConsumerIrManager.CarrierFrequencyRange r : freqs) {
                        r.getMinFrequency();
                        r.getMaxFrequency();
                    }
                }
            } catch (Exception e){}

        }
        return rootView;
    }
    // Converts a hex IR code into "frequency,duration,duration,..." form
    protected String parseIrCode(String codeIn)
    {
        // Any exception returns the input unchanged, because stringOut is only reset to "" after
        // every word has been converted.
        String stringOut = codeIn;
        try {
            String[] split = codeIn.split(" ");
            List<String> words = new ArrayList<>(Arrays.asList(split));
            // Drops the first header word; the second is read as the hex frequency and the third
            // and fourth are dropped. Every remaining word is therefore converted, whatever counts
            // those dropped words hold.
            words.remove(0);
            // For example, "006d" parses to 109, giving 109 * 0.241246 = 26.295814 as the
            // multiplier for every duration.
            int freq = Integer.parseInt(words.remove(0), 16);
            words.remove(0);
            words.remove(0);
            for (int i = 0; i < words.size(); i++) {
                // Each remaining hex word times freq * 0.241246, e.g. "0010" at 006D becomes 420.
                words.set(i,Integer.toString((int) (Integer.parseInt(words.get(i), 16) * freq * 0.241246)));
            }
            // Inserted last so it sits at index 0 ahead of the durations; for 109 it is
            // (int)(1000000 / 26.295814) = 38028. A frequency word of 0000 divides by 0.0, giving
            // Infinity, which the int cast turns into Integer.MAX_VALUE instead of an exception.
            words.add(0,Integer.toString((int) (1000000 / (freq * 0.241246))));
            stringOut = "";
            for (String value:words) {
                // Every value, the last one included, gets a comma, for example
                // "38028,8966,4522,...,".
                stringOut += value +",";
            }
        }
        catch(Exception e){

        }
        return stringOut;
    }

    /**
     * Vibrates after every attempt, whether or not the send worked. sendIrCode handles its own
     * failures, and anything left over is swallowed here.
     */
    public void sendCommand(int command_id) {

        try {
            sendIrCode(command_id);
        } catch (Exception e) {
        }
        Vibrator v = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        // Vibrate for 100 milliseconds
        if (Build.VERSION.SDK_INT >= 26) {
            // API 26 and up take a VibrationEffect; older levels use vibrate(long).
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(100);
        }

    }

    @Override
    public void onClick(View v) {
        // Ids other than the six buttons fall through, with no send and no vibration.
        int i = v.getId();
        if (i == R.id.power) {
            sendCommand(R.id.power);
        } else if (i == R.id.voldown) {
            sendCommand(R.id.voldown);
        } else if (i == R.id.volup) {
            sendCommand(R.id.volup);
        } else if (i == R.id.chanel_up) {
            sendCommand(R.id.chanel_up);
        } else if (i == R.id.chanel_down) {
            sendCommand(R.id.chanel_down);
        } else if (i == R.id.pad_ok) {
            sendCommand(R.id.pad_ok);
        }
    }
}
