/*
 * Drives a six-button infrared remote: power, volume up and down, channel up and down, and OK. The
 * first onCreateView calls initViews, which converts a fixed Pronto hex string per button through
 * parseIrCode and stores the text in irCodes under the button's view id, and then creates the
 * IrEmitter. Each click runs onClick, pressKey and sendIr in turn. The stored text is split into a
 * carrier frequency and a duration pattern for transmission, followed by a short vibration. The
 * layout is inflated only once, so all of this state lives in fields that outlast recreation of
 * the view.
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

/**
 * One instance is the click listener for all six buttons; rootView, irCodes and irTransmitter are
 * shared between the set-up path and the click path.
 */
public class IxvaDexFragmentAlt6 extends Fragment implements View.OnClickListener {
   /**
    * Cached view tree: onCreateView inflates and initialises only while this is null, and returns
    * the same tree afterwards.
    */
   View rootView;
   IrEmitter irTransmitter;
   Context context;
   /**
    * View id to the converted "frequency,duration,..." text; filled once in initViews and only
    * read afterwards, by sendIr.
    */
   SparseArray irCodes;
   /**
    * Shows the no-IR dialog whenever sendIr cannot transmit, whether the device reports no emitter
    * or an exception is thrown.
    */
   NoIrDialogHelper errorNotifier;
   ImageView powerButton;
   ImageView volDownButton;
   ImageView volUpButton;
   ImageView channelUpButton;
   ImageView channelDownButton;
   Button padOkButton;
   ConstraintLayout topLayout;

    private void initViews() {
            this.errorNotifier = new NoIrDialogHelper(getActivity());
			this.powerButton = (ImageView) this.rootView.findViewById(R.id.power);
			this.volDownButton = (ImageView) this.rootView.findViewById(R.id.voldown);
			this.volUpButton = (ImageView) this.rootView.findViewById(R.id.volup);
			this.channelUpButton = (ImageView) this.rootView.findViewById(R.id.chanel_up);
			this.channelDownButton = (ImageView) this.rootView.findViewById(R.id.chanel_down);
			this.padOkButton = (Button) this.rootView.findViewById(R.id.pad_ok);
			this.topLayout = (ConstraintLayout) this.rootView.findViewById(R.id.top_layout);
        // top_layout is set to GONE, so that section neither shows nor takes space for this
        // remote.
        this.topLayout.setVisibility(View.GONE);

            this.irCodes = new SparseArray();
			// Carrier word 006D (109) becomes 38028 Hz in parseIrCode. Durations are
			// word*109*0.241246, for example 0015 (21) gives 552, 0040 (64) gives 1682, and the
			// 0155/00AC lead-in (341/172) gives 8966/4522.
			this.irCodes.put(R.id.voldown, parseIrCode("0000 006D 0022 0002 0155 00AC 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EE 0155 0056 0015 0E46"));
			// Volume up shares its header, lead-in and closing words with volume down; only the
			// data words in between differ.
			this.irCodes.put(R.id.volup, parseIrCode("0000 006D 0022 0002 0155 00AC 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EE 0155 0056 0015 0E46"));
			// Channel up, power and OK open with 0156 00AB instead of 0155 00AC. 0156 (342)
			// converts to 8993 and 00AB (171) to 4496, each a step of about 26 from the other
			// pair.
			this.irCodes.put(R.id.chanel_up, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05ED 0156 0056 0015 0E46"));
			this.irCodes.put(R.id.chanel_down, parseIrCode("0000 006D 0022 0002 0155 00AC 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 05EE 0155 0056 0015 0E46"));
			this.irCodes.put(R.id.power, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05ED 0156 0055 0015 0E46"));
			this.irCodes.put(R.id.pad_ok, parseIrCode("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 05ED 0156 0055 0015 0E46"));
        // Listeners are set only after irCodes is complete, so any click finds its code already
        // stored.
        this.powerButton.setOnClickListener(this);
		this.volDownButton.setOnClickListener(this);
		this.volUpButton.setOnClickListener(this);
		this.channelUpButton.setOnClickListener(this);
		this.channelDownButton.setOnClickListener(this);
		this.padOkButton.setOnClickListener(this);
    }

    /**
     * Transmits the stored code for a view id. Any failure, including a missing emitter, ends in
     * the no-IR dialog rather than an exception.
     */
    private void sendIr(int buttonPressed) {
        try {
            if (this.irTransmitter.hasIrEmitter()) {
                // split discards the empty string after parseIrCode's trailing comma. A missing id
                // gives the text "null", whose parseInt below throws into the generic catch.
                String[] irCodeArr = String.valueOf(this.irCodes.get(buttonPressed)).split(",");
                // The first element is the frequency, so the pattern is one shorter than the split
                // array; "38028,8966,4522," gives a two-entry pattern.
                int[] pattern = new int[(irCodeArr.length - 1)];
                for (int sequence = 0; sequence < pattern.length; sequence++) {
                    pattern[sequence] = Integer.parseInt(irCodeArr[sequence + 1]);
                }
                // The frequency is parsed only here, after the pattern loop, so a malformed first
                // element still throws before anything is transmitted.
                this.irTransmitter.transmit(Integer.parseInt(irCodeArr[0]), pattern);
                return;
            }
            // Only a device that reports no emitter reaches this branch.
            Log.e("LOG", "not supported options");
            this.errorNotifier.showNoIrDialog();
        } catch (NullPointerException e) {
            // A null irTransmitter throws here; the generic branch below catches parse failures
            // and shows the same dialog and toast.
            this.errorNotifier.showNoIrDialog();
            Toast.makeText(this.context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e2) {
            this.errorNotifier.showNoIrDialog();
            Toast.makeText(this.context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

        /**
         * context is reassigned on every call. Inflation, initViews and emitter creation run only
         * while rootView is null.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            this.context = getActivity();
            if (this.rootView == null) {
                this.rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
                initViews();
				ConsumerIrManager mCIR = (ConsumerIrManager) this.context.getSystemService("consumer_ir");
                this.irTransmitter =  IrEmitter.create(this.context);
                // Both hasIrEmitter calls and the frequency-range loop share one try, so an
                // exception from any of them is dropped, irTransmitter stays assigned and the view
                // is still returned.
                try {
                    this.irTransmitter.hasIrEmitter();
                    if (this.irTransmitter.hasIrEmitter()) {
                        for (ConsumerIrManager.CarrierFrequencyRange range : this.irTransmitter.getCarrierFrequencies()) {
                            range.getMinFrequency();
                            range.getMaxFrequency();
                        }
                    }
                } catch (Exception e2) {
                }
            }
            return this.rootView;
    }
	
	

                // Converts a Pronto hex code into "frequency,duration,duration,..."
                protected String parseIrCode(String uei) {
                    // Initialised to the input, so a Pronto string that fails to parse is returned
                    // unchanged.
                    String irCode = uei;
                    try {
                        List<String> mCodeList = new ArrayList(Arrays.asList(uei.split(" ")));
                        // Words 2 and 3 (0022 and 0002 in these codes) are removed without being
                        // read, so every word after the header is converted and joined into a
                        // single pattern.
                        mCodeList.remove(0);
                        int defaultFrequency = Integer.parseInt((String) mCodeList.remove(0), 16);
                        mCodeList.remove(0);
                        mCodeList.remove(0);
                        // Example: 05EE (1518) gives 1518 * 109 * 0.241246 = 39917.0, truncated to
                        // 39917, and 0E46 (3654) gives 96084.
                        for (int j = 0; j < mCodeList.size(); j++) {
                            // The multiplier is the carrier period, defaultFrequency * 0.241246.
                            mCodeList.set(j, Integer.toString((int) (Integer.parseInt((String) mCodeList.get(j), 16) * defaultFrequency * 0.241246)));
                        }
                        // The frequency is prepended after the loop so it is not scaled as a
                        // duration. 1000000 / (109 * 0.241246) is truncated, not rounded.
                        mCodeList.add(0, Integer.toString((int) (1000000.0d / (defaultFrequency * 0.241246d))));
                        // Cleared only once parsing has succeeded. Each value then gets a trailing
                        // comma, which sendIr's split drops.
                        irCode = "";
                        for (String s : mCodeList) {
                            irCode = irCode + s + ",";
                        }
                    } catch (Exception e) {
                    }
                    return irCode;
                }

				/**
				 * Tries the transmission, ignoring anything sendIr throws, then always vibrates
				 * for 100 ms as feedback.
				 */
				public void pressKey(int id) {
					try{
					sendIr(id);
					}catch(Exception e){
					}
					Vibrator vibrator = (Vibrator)
					context.getSystemService(Context.VIBRATOR_SERVICE);
					// Build 26 and later use VibrationEffect.createOneShot; earlier versions fall
					// back to the duration-only vibrate call.
					if (Build.VERSION.SDK_INT >= 26) {
					vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
					} else {
					vibrator.vibrate(100);
					}
				}

				@Override
				public void onClick(View view) {
					int viewId = view.getId();
					// The clicked view's id is also the key into irCodes. Ids outside these six
					// are ignored.
					if(viewId == R.id.power){
					pressKey(R.id.power);
					}else if(viewId == R.id.voldown){
					pressKey(R.id.voldown);
					}else if(viewId == R.id.volup){
					pressKey(R.id.volup);
					}else if(viewId == R.id.chanel_up){
					pressKey(R.id.chanel_up);
					}else if(viewId == R.id.chanel_down){
					pressKey(R.id.chanel_down);
					}else if(viewId == R.id.pad_ok){
					pressKey(R.id.pad_ok);
					}
				}
	
	

}
