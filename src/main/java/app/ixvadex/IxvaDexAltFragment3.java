/*
 * A fragment that works as a six-button infrared remote. When its view is first built,
 * prontoToPattern converts each button's Pronto hex code once into a comma-separated string
 * holding a carrier frequency followed by microsecond durations, and stores it in irCodes under
 * the button's view id. A click travels from onClick through pressButton to sendIrCode, which
 * parses that string back into a frequency and an int array and hands them to the IrEmitter, and
 * then the device vibrates for 100 ms. If there is no emitter, or if any step fails, the no-IR
 * dialog is shown instead.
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

public class IxvaDexAltFragment3 extends Fragment implements View.OnClickListener {
    NoIrDialogHelper noIrDialogHelper;
    /**
     * Assigned from getActivity on every onCreateView call and used for the vibrator and the
     * toasts, so clicks depend on onCreateView having run first.
     */
    Context context;
    IrEmitter irEmitter;
    ImageView powerButton;
    Button okButton;
    ImageView volumeUpButton;
    ImageView volumeDownButton;
    ImageView channelUpButton;
    ImageView channelDownButton;
    ConstraintLayout topLayout;
    /**
     * Keeps its value across onCreateView calls, so the layout is inflated and wired only once per
     * fragment instance.
     */
    View rootView;
    /**
     * Raw SparseArray keyed by view id; each value is the String from prontoToPattern, read back
     * through String.valueOf in sendIrCode.
     */
    SparseArray irCodes;

    private void initViews(){ // initializing helpers,views,layouts and so on
        noIrDialogHelper = new NoIrDialogHelper(getActivity());
        powerButton = rootView.findViewById(com.efs.universal.tv.remote.alltvremote.control.R.id.power);
        volumeDownButton = rootView.findViewById(com.efs.universal.tv.remote.alltvremote.control.R.id.voldown);
        volumeUpButton = rootView.findViewById(com.efs.universal.tv.remote.alltvremote.control.R.id.volup);
        channelUpButton = rootView.findViewById(com.efs.universal.tv.remote.alltvremote.control.R.id.chanel_up);
        channelDownButton = rootView.findViewById(com.efs.universal.tv.remote.alltvremote.control.R.id.chanel_down);
        okButton = rootView.findViewById(com.efs.universal.tv.remote.alltvremote.control.R.id.pad_ok);
        topLayout = rootView.findViewById(com.efs.universal.tv.remote.alltvremote.control.R.id.top_layout);
        // GONE rather than INVISIBLE, so the top_layout section takes no space in the layout.
        topLayout.setVisibility(View.GONE);
        // Every code is converted here, once, so a click only has to split a stored string; the
        // keys are the same ids that onClick passes on, so every wired button has an entry.
        irCodes = new SparseArray();
        irCodes.put(com.efs.universal.tv.remote.alltvremote.control.R.id.voldown, this.prontoToPattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0628 0156 0055 0015 0E4D"));
        irCodes.put(com.efs.universal.tv.remote.alltvremote.control.R.id.volup, this.prontoToPattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0627 0156 0055 0015 0E4D"));
        irCodes.put(com.efs.universal.tv.remote.alltvremote.control.R.id.chanel_up, this.prontoToPattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0628 0156 0055 0015 0E4E"));
        irCodes.put(com.efs.universal.tv.remote.alltvremote.control.R.id.chanel_down, this.prontoToPattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0627 0156 0055 0015 0E4E"));
        irCodes.put(com.efs.universal.tv.remote.alltvremote.control.R.id.power, this.prontoToPattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0627 0156 0055 0015 0E4D"));
        irCodes.put(com.efs.universal.tv.remote.alltvremote.control.R.id.pad_ok, this.prontoToPattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0627 0156 0055 0015 0E4E"));
        // All six views share this fragment as their listener; onClick tells them apart by view
        // id.
        powerButton.setOnClickListener(this);
        volumeDownButton.setOnClickListener(this);
        volumeUpButton.setOnClickListener(this);
        channelUpButton.setOnClickListener(this);
        channelDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private void sendIrCode(int buttonId) { // if ir transmitter exists and work, get information about ir pattern for each button at sparsearray list item, and send this information to transmit()
        try{
            if(irEmitter.hasIrEmitter()){
                // The stored text starts with the frequency and ends with a comma that split
                // drops, so v[0] is the frequency and the rest are durations:
                // "38028,8993,4496,552," gives 38028 and {8993, 4496, 552}. A missing entry
                // becomes the text "null", whose parseInt fails into the generic catch.
                String[] v = String.valueOf(irCodes.get(buttonId)).split(",");
                int[] pattern = new int[v.length - 1];
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = Integer.parseInt(v[i + 1]);
                }
                irEmitter.transmit(Integer.parseInt(v[0]), pattern);
            }
            else{
                Log.e("LOG", "not supported options");
                noIrDialogHelper.showNoIrDialog();
            }}
        catch (NullPointerException e1){
            noIrDialogHelper.showNoIrDialog();
            Toast.makeText(context, getResources().getString(com.efs.universal.tv.remote.alltvremote.control.R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
        catch (Exception e2){
            noIrDialogHelper.showNoIrDialog();
            Toast.makeText(context, getResources().getString(com.efs.universal.tv.remote.alltvremote.control.R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        context = getActivity();
        // A fragment that returns here skips inflation, initViews and emitter creation and gets
        // back the tree it already wired; only context is refreshed.
        if (rootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = layoutInflater.inflate(com.efs.universal.tv.remote.alltvremote.control.R.layout.ir_remote_view_layout, viewGroup, false);
            initViews();
            ConsumerIrManager consumerIrManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // This is created after initViews has set the listeners, which is fine because a click
            // can reach sendIrCode only after onCreateView has returned.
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
            // The ArrayList copy is required because a list from Arrays.asList has a fixed size,
            // and the remove and add calls below would throw on it.
            List arrayList = new ArrayList(Arrays.asList(str.split(" ")));
            // The first header word is dropped without being read.
            arrayList.remove(0);
            // The second word, parsed as hex, is the carrier word that scales every duration and
            // gives the frequency; 006D is 109.
            int parseInt = Integer.parseInt((String) arrayList.remove(0), 16);
            // Words three and four are removed unread, so every word after them is converted as a
            // duration, whatever they hold.
            arrayList.remove(0);
            arrayList.remove(0);
            for (int i = 0; i < arrayList.size(); i++) {
                // Every word is multiplied by one carrier period in microseconds, parseInt ×
                // 0.241246, and truncated. At 006D, 003F (63) gives 1656, 0040 (64) gives
                // 1682, 0156 (342) gives 8993, and 0E4D (3661) gives 96268.
                arrayList.set(i, Integer.toString((int) (Integer.parseInt((String) arrayList.get(i), 16) * parseInt * 0.241246)));
            }
            // The frequency is inserted at index 0 only after the loop, so the loop converts
            // durations alone: 1,000,000 / (109 × 0.241246) = 1,000,000 / 26.2958 ≈ 38028.9,
            // truncated to 38028.
            arrayList.add(0, Integer.toString((int) (1000000.0d / (((double) parseInt) * 0.241246d))));
            str = "";
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                // Builds "frequency,d1,...,dn," with a trailing comma after the last value.
                str = str + (String) it.next() + ",";
            }
        } catch (Exception unused) {
        }
        // If a word fails to parse, str still holds the input hex text; sendIrCode then cannot
        // parse it as a number and falls into its catch.
        return str;
    }

    /**
     * The outer catch swallows anything sendIrCode lets escape, so the 100 ms vibration always
     * follows, whether or not the code was sent.
     */
    public void pressButton(int i) {
        try {
            sendIrCode(i);
        } catch (Exception unused) {
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and later take a VibrationEffect, where -1 is the default amplitude; earlier
        // versions use the millisecond overload.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, -1));
        } else {
            vibrator.vibrate(100);
        }
    }

    @Override
    public void onClick(View view) {
        // Each matched id is passed on unchanged as the irCodes key; a click on any other view
        // does nothing.
        if (view.getId() == com.efs.universal.tv.remote.alltvremote.control.R.id.power) {
            pressButton(com.efs.universal.tv.remote.alltvremote.control.R.id.power);
        } else if (view.getId() == com.efs.universal.tv.remote.alltvremote.control.R.id.voldown) {
            pressButton(com.efs.universal.tv.remote.alltvremote.control.R.id.voldown);
        } else if (view.getId() == com.efs.universal.tv.remote.alltvremote.control.R.id.volup) {
            pressButton(com.efs.universal.tv.remote.alltvremote.control.R.id.volup);
        } else if (view.getId() == com.efs.universal.tv.remote.alltvremote.control.R.id.chanel_up) {
            pressButton(com.efs.universal.tv.remote.alltvremote.control.R.id.chanel_up);
        } else if (view.getId() == com.efs.universal.tv.remote.alltvremote.control.R.id.chanel_down) {
            pressButton(com.efs.universal.tv.remote.alltvremote.control.R.id.chanel_down);
        } else if (view.getId() == com.efs.universal.tv.remote.alltvremote.control.R.id.pad_ok) {
            pressButton(com.efs.universal.tv.remote.alltvremote.control.R.id.pad_ok);
        }
    }
}
