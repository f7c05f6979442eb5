/*
 * Runs a six-button infrared remote screen. On first view creation it hides the top section of the
 * layout, converts one Pronto hex string per button into a "frequency,duration,...," string and
 * keys it by view id. onClick forwards the button id to pressButton, which calls sendIrCode and
 * then vibrates for 100 ms. sendIrCode splits the stored string into a carrier frequency and a
 * microsecond pattern for IrEmitter.transmit. When hasIrEmitter reports false, or when parsing or
 * sending throws, it shows the no-IR dialog, and in the failure case also a toast, instead of
 * transmitting.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * One instance serves as the click listener for all six buttons, and its fields hold the state
 * that initViews, onCreateView and sendIrCode share.
 */
public class IxvaDexFragment6 extends Fragment implements View.OnClickListener {
    NoIrDialogHelper noIrDialogHelper;
    /**
     * Refreshed from getActivity each time onCreateView runs; pressButton and the toasts read it,
     * so it must be assigned before any click.
     */
    Context context;
    IrEmitter irEmitter;
    ImageView powerButton; // views for pow,vol,channel
    Button okButton; // enter/ok
    ImageView volumeUpButton;
    ImageView volumeDownButton;
    ImageView channelUpButton;
    ImageView channelDownButton;
    ConstraintLayout topLayout;
    /**
     * Once set, this stops onCreateView from inflating and wiring the layout again for the same
     * fragment instance.
     */
    View rootView;
    SparseArray irCodes; // IR patterns per button id

    private void initViews(){
        noIrDialogHelper = new NoIrDialogHelper(getActivity());// initializing helpers,views,layouts and so on
        powerButton = rootView.findViewById(com.efs.universal.tv.remote.alltvremote.control.R.id.power);
        volumeDownButton = rootView.findViewById(com.efs.universal.tv.remote.alltvremote.control.R.id.voldown);
        volumeUpButton = rootView.findViewById(com.efs.universal.tv.remote.alltvremote.control.R.id.volup);
        channelUpButton = rootView.findViewById(com.efs.universal.tv.remote.alltvremote.control.R.id.chanel_up);
        channelDownButton = rootView.findViewById(com.efs.universal.tv.remote.alltvremote.control.R.id.chanel_down);
        okButton = rootView.findViewById(com.efs.universal.tv.remote.alltvremote.control.R.id.pad_ok);
        topLayout = rootView.findViewById(com.efs.universal.tv.remote.alltvremote.control.R.id.top_layout);
        // The top_layout section of the layout is removed from view and takes no space here.
        topLayout.setVisibility(View.GONE);
        // The patterns are computed once, here, rather than on each click; keys are the exact ids
        // that onClick forwards, so every wired button finds its pattern.
        irCodes = new SparseArray();
        irCodes.put(com.efs.universal.tv.remote.alltvremote.control.R.id.voldown, this.prontoToPattern("0000 006D 0000 0022 0155 00AB 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0630"));
        irCodes.put(com.efs.universal.tv.remote.alltvremote.control.R.id.volup, this.prontoToPattern("0000 006D 0000 0022 0155 00AB 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0630"));
        irCodes.put(com.efs.universal.tv.remote.alltvremote.control.R.id.chanel_up, this.prontoToPattern("0000 006D 0000 0022 0155 00AB 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0630"));
        irCodes.put(com.efs.universal.tv.remote.alltvremote.control.R.id.chanel_down, this.prontoToPattern("0000 006D 0000 0022 0155 00AB 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0630"));
        irCodes.put(com.efs.universal.tv.remote.alltvremote.control.R.id.power, this.prontoToPattern("0000 006D 0000 0022 0155 00AB 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0630"));
        irCodes.put(com.efs.universal.tv.remote.alltvremote.control.R.id.pad_ok, this.prontoToPattern("0000 006D 0000 0022 0155 00AB 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0630"));
        // The same listener is registered on every button, and dispatch happens in onClick by view
        // id.
        powerButton.setOnClickListener(this);
        volumeDownButton.setOnClickListener(this);
        volumeUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }
    private void sendIrCode(int buttonId) {// send ir pattern for buttons, parsing the stored frequency and timings of each element
        try {
            // Returning early here keeps the parsing below from running when the device reports no
            // emitter.
            if (!irEmitter.hasIrEmitter()) {
                Log.e("LOG", "not supported options");
                noIrDialogHelper.showNoIrDialog();
                return;
            }
            // split[0] is the carrier frequency and the rest are durations in microseconds, for
            // example 38028 and {8966, 4496, 552, ...}. If a button had no entry, valueOf gives
            // "null", parseInt throws, and control reaches the generic catch.
            String[] split = String.valueOf(irCodes.get(buttonId)).split(",");
            int[] pattern = new int[split.length - 1];
            for (int i = 0; i < pattern.length; i++) {
                pattern[i] = Integer.parseInt(split[i + 1]);
            }
            irEmitter.transmit(Integer.parseInt(split[0]), pattern);
        } catch (NullPointerException unused) {
            noIrDialogHelper.showNoIrDialog();
            Toast.makeText(context, getResources().getString(com.efs.universal.tv.remote.alltvremote.control.R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception exception) {
            noIrDialogHelper.showNoIrDialog();
            Toast.makeText(context, getResources().getString(com.efs.universal.tv.remote.alltvremote.control.R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) { // inflating the layout once, initializing views(initViews()) and the IR emitter.
        context = getActivity();
        // When the fragment returns, inflation, initViews and IrEmitter.create are all skipped,
        // and the existing wired tree is handed back.
        if (rootView == null) {
            // false for attachToRoot, since the fragment manager attaches the returned view to the
            // container on its own.
            rootView = layoutInflater.inflate(com.efs.universal.tv.remote.alltvremote.control.R.layout.ir_remote_view_layout, viewGroup, false);
            initViews();
            ConsumerIrManager consumerIrManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // This runs after the listeners are set, which is harmless because clicks are
            // delivered only once the view is returned and shown.
            irEmitter = IrEmitter.create(context);
            try {
                irEmitter.hasIrEmitter();
                if (irEmitter.hasIrEmitter()) {
                    for (ConsumerIrManager.CarrierFrequencyRange carrierFrequencyRange : irEmitter.getCarrierFrequencies()) {
                        carrierFrequencyRange.getMinFrequency();
                        carrierFrequencyRange.getMaxFrequency();
                    }
                }
            } catch (Exception unused) {
            }
        }
        return rootView;
    }
    // converts a Pronto hex code into "frequency,duration,duration,...,"
    protected String prontoToPattern(String str) {
        try {
            // The list is wrapped in an ArrayList because the fixed-size list from Arrays.asList
            // would reject the removes and the add that follow.
            List arrayList = new ArrayList(Arrays.asList(str.split(" ")));
            // The first header word is discarded unread.
            arrayList.remove(0);
            // The carrier word comes from hex and is reused in both the duration scale and the
            // frequency; here 006D is 109.
            int parseInt = Integer.parseInt((String) arrayList.remove(0), 16);
            // The third and fourth header words are discarded without being checked, so all the
            // words after them are treated as durations.
            arrayList.remove(0);
            arrayList.remove(0);
            for (int i = 0; i < arrayList.size(); i++) {
                // Each remaining hex word is multiplied by one carrier period in microseconds,
                // word × 0.241246 (about 26.3 for 006D), and truncated. For example 0015 is 21,
                // giving 552; 0040 is 64, giving 1682; 0630 is 1584, giving 41652.
                arrayList.set(i, Integer.toString((int) (Integer.parseInt((String) arrayList.get(i), 16) * parseInt * 0.241246)));
            }
            // The frequency is prepended only after the loop, so the loop never converts it:
            // 1,000,000 / (109 × 0.241246) ≈ 38028.9, truncated to 38028.
            arrayList.add(0, Integer.toString((int) (1000000.0d / (((double) parseInt) * 0.241246d))));
            str = "";
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                // Every value, the last one included, is followed by a comma, e.g.
                // "38028,8966,4496,552,...,41652,". String.split in sendIrCode drops the trailing
                // empty field.
                str = str + (String) it.next() + ",";
            }
        } catch (Exception unused) {
        }
        // When parsing throws, the catch leaves str holding the hex text that was passed in;
        // sendIrCode cannot parse that text as an integer and shows the dialog.
        return str;
    }

    /**
     * The vibration runs even when sending fails, because sendIrCode reports its own errors and
     * the outer catch absorbs anything else.
     */
    public void pressButton(int i) {
        try {
            sendIrCode(i);
        } catch (Exception unused) {
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // From API 26 on, a one-shot VibrationEffect with amplitude -1 (the default) is used;
        // older versions call vibrate with a plain duration in ms.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, -1));
        } else {
            vibrator.vibrate(100);
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch forwards the clicked view's own id as the lookup key, and ids that match no
        // branch are ignored.
        if (view.getId() == com.efs.universal.tv.remote.alltvremote.control.R.id.power) {
            pressButton(com.efs.universal.tv.remote.alltvremote.control.R.id.power); //power
        } else if (view.getId() == com.efs.universal.tv.remote.alltvremote.control.R.id.voldown) {
            pressButton(com.efs.universal.tv.remote.alltvremote.control.R.id.voldown); // volume down
        } else if (view.getId() == com.efs.universal.tv.remote.alltvremote.control.R.id.volup) {
            pressButton(com.efs.universal.tv.remote.alltvremote.control.R.id.volup); // volume up
        } else if (view.getId() == com.efs.universal.tv.remote.alltvremote.control.R.id.chanel_up) {
            pressButton(com.efs.universal.tv.remote.alltvremote.control.R.id.chanel_up);
        } else if (view.getId() == com.efs.universal.tv.remote.alltvremote.control.R.id.chanel_down) {
            pressButton(com.efs.universal.tv.remote.alltvremote.control.R.id.chanel_down);
        } else if (view.getId() == com.efs.universal.tv.remote.alltvremote.control.R.id.pad_ok) {
            pressButton(com.efs.universal.tv.remote.alltvremote.control.R.id.pad_ok);
        }
    }
}
