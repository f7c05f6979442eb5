/*
 * A remote-control screen fragment with six keys (power, volume down and up, channel up and down,
 * OK) that sends a stored infrared pattern when a key is tapped. On the first onCreateView,
 * setupViews finds the key views and hides the top layout. It converts each hex code string with
 * parseIrCode into a comma-separated "frequency,duration,..." string, stores it in irCodes under
 * the key's view id, and makes this fragment the click listener. A tap goes from onClick to
 * pressKey to sendIrCommand, which turns the stored string back into numbers for irEmitter;
 * pressKey then vibrates. The inflated view is cached, so all of this setup happens once per
 * fragment instance.
 */
package app.ixvadex;

import android.content.Context;
import android.hardware.ConsumerIrManager;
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
import java.util.Iterator;
import java.util.List;

public class IxvaDexFragment31 extends Fragment
    implements android.view.View.OnClickListener
{

    Context context;
    Button okButton;
    NoIrDialogHelper errorNotifier;
    IrEmitter irEmitter;
    /**
     * Cached inflated view; when non-null, onCreateView returns it without inflating or running
     * setupViews again.
     */
    View rootView;
    /**
     * Keyed by the same view ids that onClick receives, so a tap maps straight to its code; any id
     * not put here reads back as null.
     */
    SparseArray irCodes;
    ConstraintLayout topLayout;
    ImageView channelDownView;
    ImageView channelUpView;
    ImageView powerView;
    ImageView volDownView;
    ImageView volUpView;

    public IxvaDexFragment31()
    {
    }

    /**
     * Depends on rootView already being inflated, because every view lookup goes through it.
     */
    private void setupViews()
    {
        errorNotifier = new NoIrDialogHelper(getActivity());
        powerView = (ImageView)rootView.findViewById(R.id.power);
        volDownView = (ImageView)rootView.findViewById(R.id.voldown);
        volUpView = (ImageView)rootView.findViewById(R.id.volup);
        channelUpView = (ImageView)rootView.findViewById(R.id.chanel_up);
        channelDownView = (ImageView)rootView.findViewById(R.id.chanel_down);
        okButton = (Button)rootView.findViewById(R.id.pad_ok);
        topLayout = (ConstraintLayout)rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);
        irCodes = new SparseArray();
        // Integer.parseInt with radix 16 accepts the upper-case digits used here, such as 006E and
        // 00AB. With header word 006E, each stored string begins with 37683.
        irCodes.put(R.id.voldown, parseIrCode("0000 006E 0022 0002 0154 00AB 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 05EB 0154 0055 0015 0E40"));
        irCodes.put(R.id.volup, parseIrCode("0000 006E 0022 0002 0154 00AB 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EB 0154 0055 0015 0E40"));
        irCodes.put(R.id.chanel_up, parseIrCode("0000 006E 0022 0002 0154 00AB 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 05EB 0154 0056 0015 0E40"));
        irCodes.put(R.id.chanel_down, parseIrCode("0000 006E 0022 0002 0154 00AB 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 05EB 0154 0055 0015 0E40"));
        irCodes.put(R.id.power, parseIrCode("0000 006E 0022 0002 0154 00AB 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EB 0154 0056 0015 0E40"));
        irCodes.put(R.id.pad_ok, parseIrCode("0000 006E 0022 0002 0154 00AB 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EB 0154 0056 0015 0E40"));
        powerView.setOnClickListener(this);
        volDownView.setOnClickListener(this);
        volUpView.setOnClickListener(this);
        channelUpView.setOnClickListener(this);
        channelDownView.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Rebuilds the frequency and duration array from the comma-separated string and passes both to
     * irEmitter. A missing code becomes the text "null" through String.valueOf; its parse then
     * throws NumberFormatException and is handled by the generic catch.
     */
    private void sendIrCommand(int i)
    {
        try
        {
            if(irEmitter.hasIrEmitter())
            {
                String s = String.valueOf(irCodes.get(i));
                String s1 = s.split(",")[0];
                // Because split discards trailing empty strings, "37683,9022,4537," yields three
                // parts, so the duration array has length two.
                String as[] = s.split(",");
                int ai[] = new int[as.length - 1];
                for(int j = 0; j < ai.length; j++)
                {
                    ai[j] = Integer.parseInt(as[j + 1]);
                }

                irEmitter.transmit(Integer.parseInt(s1), ai);
                return;
            } else
            {
                // No emitter: only the no-IR dialog is shown, without the toast.
                Log.e("LOG", "not supported options");
                errorNotifier.showNoIrDialog();
            }
        }
        catch(NullPointerException _ex)
        {
            // A null field, such as irEmitter before onCreateView has run, ends the same way as any other
            // failure.
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), 1).show();
            return;
        }
        catch(Exception _ex)
        {
            // Every other exception shows the dialog plus a long toast (duration 1).
            errorNotifier.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), 1).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // Reset on every call, including calls that return the cached view.
        context = getActivity();
        if(rootView == null)
        {
            rootView = layoutinflater.inflate(R.layout.ir_remote_view_layout, viewgroup, false);
            setupViews();
            ConsumerIrManager consumerirmanager = (ConsumerIrManager)context.getSystemService("consumer_ir");
            // Assigned after setupViews has registered listeners; taps reach it only after this
            // method has returned.
            irEmitter = IrEmitter.create(context);
            // Exceptions while querying the emitter are ignored, so the view is returned either
            // way.
            try
            {
                irEmitter.hasIrEmitter();
                if(irEmitter.hasIrEmitter())
                {
                    ConsumerIrManager.CarrierFrequencyRange[] airr = irEmitter.getCarrierFrequencies();
                    int i = airr.length;
                    for(int j = 0; j < i; j++)
                    {
                        ConsumerIrManager.CarrierFrequencyRange ircarrierfrequencyrange = airr[j];
                        ircarrierfrequencyrange.getMinFrequency();
                        ircarrierfrequencyrange.getMaxFrequency();
                    }

                }
            }
            catch(Exception _ex) { }
        }
        return rootView;
    }

    // Converts a Pronto hex code into "frequency,duration,duration,..." form.
    protected String parseIrCode(String s)
    {
        try
        {
            List list = new ArrayList(Arrays.asList(s.split(" ")));
            list.remove(0);
            int i = Integer.parseInt((String)list.remove(0), 16);
            list.remove(0);
            list.remove(0);
            // The parsed word times i is an int product before the double factor; for example,
            // 0040 gives 64 × 110 = 7040, and 7040 × 0.241246 truncates to 1698, while 05EB gives
            // 1515 × 110 = 166650, which becomes 40203.
            for(int j = 0; j < list.size(); j++)
            {
                // Durations are scaled by the carrier period, i × 0.241246. For example, at 006E
                // 0010 becomes (int) (16 × 110 × 0.241246) = 424.
                list.set(j, Integer.toString((int) (Integer.parseInt((String)list.get(j), 16) * i * 0.241246)));
            }

            // The first entry is 1000000 / (i × 0.241246), truncated; for 006E (i = 110) that is
            // 1000000 / 26.537 = 37683. Adding it after the loop keeps it from being scaled.
            list.add(0, Integer.toString((int)(1000000D / ((double)i * 0.241246D))));
            s = "";
            // Appends a comma after each entry, giving for example "37683,9022,4537,557,...," with
            // a trailing comma.
            for(Iterator iterator = list.iterator(); iterator.hasNext(); s = s + (String)iterator.next() + ",");
        }
        catch(Exception _ex) { }
        return s;
    }

    /**
     * Calls sendIrCommand and then vibrates for 100 ms; send failures are handled inside
     * sendIrCommand, so the vibration follows a failed send as well.
     */
    public void pressKey(int i)
    {
        try
        {
            sendIrCommand(i);
        }
        catch(Exception _ex) { }
        Vibrator vibrator = (Vibrator)context.getSystemService("vibrator");
        // From API 26 the vibration goes through VibrationEffect with -1, the default amplitude;
        // earlier versions take the duration in milliseconds directly.
        if(android.os.Build.VERSION.SDK_INT >= 26)
        {
            vibrator.vibrate(VibrationEffect.createOneShot(100L, -1));
            return;
        } else
        {
            vibrator.vibrate(100L);
            return;
        }
    }

    @Override
    public void onClick(View view)
    {
        // A recognised id is forwarded unchanged as the irCodes key; views with other ids are
        // ignored.
        int i = view.getId();
        if(i == R.id.power)
        {
            pressKey(R.id.power);
        } else
        if(i == R.id.voldown)
        {
            pressKey(R.id.voldown);
        } else
        if(i == R.id.volup)
        {
            pressKey(R.id.volup);
        } else
        if(i == R.id.chanel_up)
        {
            pressKey(R.id.chanel_up);
        } else
        if(i == R.id.chanel_down)
        {
            pressKey(R.id.chanel_down);
        } else
        if(i == R.id.pad_ok)
        {
            pressKey(R.id.pad_ok);
            return;
        }
    }
}
