/*
 * A fragment that turns six on-screen remote buttons into infrared transmissions. On the first
 * onCreateView, initViews finds the buttons, converts a fixed Pronto hex string for each one
 * through parseIrCode and stores the result in irCodes under that button's view id. A click goes
 * from onClick to pressKey to sendIr. sendIr splits the stored text into a carrier frequency and a
 * duration pattern for IrEmitter.transmit, and pressKey then vibrates briefly. initViews fills
 * irCodes before it registers the listeners, so every code is stored before the first click can
 * arrive.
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

public class IxvaDexFragment11 extends Fragment implements View.OnClickListener {
   /**
    * Cached across view recreation: onCreateView inflates only while this is null, so later calls
    * reuse the same view tree, buttons and codes.
    */
   View rootView;
   IrEmitter irTransmitter;
   Context context;
   /**
    * Maps a button's view id to the comma-separated text from parseIrCode, frequency first;
    * written in initViews and read by sendIr.
    */
   SparseArray irCodes;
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
        // The top_layout section is set to GONE, so it is hidden and takes no space in this
        // remote's layout.
        this.topLayout.setVisibility(View.GONE);

            this.irCodes = new SparseArray();
			// These codes use carrier word 006B (107), which parseIrCode turns into 38739 Hz. Each
			// duration becomes word*107*0.241246, so 0013 (19) gives 490 and 0073 (115) gives
			// 2968.
			this.irCodes.put(R.id.voldown, parseIrCode("0000 006B 0000 0013 0073 0073 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 0061 0013 003A 0013 0098 0013 036E"));
			// Every code here shares the 0000 006B 0000 0013 header, so each converts with the
			// same 38739 Hz carrier and timing scale.
			this.irCodes.put(R.id.volup, parseIrCode("0000 006B 0000 0013 0073 0073 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 0061 0013 0061 0013 0098 0013 036E"));
			this.irCodes.put(R.id.chanel_up, parseIrCode("0000 006B 0000 0013 0073 0073 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 003A 0013 0061 0013 0098 0013 036D"));
			this.irCodes.put(R.id.chanel_down, parseIrCode("0000 006B 0000 0013 0073 0073 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 003A 0013 003A 0013 0098 0013 036D"));
			this.irCodes.put(R.id.power, parseIrCode("0000 006B 0000 0013 0073 0073 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 0061 0013 0061 0013 0098 0013 036E"));
			this.irCodes.put(R.id.pad_ok, parseIrCode("0000 006B 0000 0013 0073 0073 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 003A 0013 003A 0013 0061 0013 003A 0013 0061 0013 0061 0013 0061 0013 0061 0013 0098 0013 036D"));
           
        // All six buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        this.powerButton.setOnClickListener(this);
		this.volDownButton.setOnClickListener(this);
		this.volUpButton.setOnClickListener(this);
		this.channelUpButton.setOnClickListener(this);
		this.channelDownButton.setOnClickListener(this);
		this.padOkButton.setOnClickListener(this);
    }

    /**
     * Looks up the converted code for a view id and transmits it, or shows the no-IR dialog when
     * the device reports no emitter or any step throws.
     */
    private void sendIr(int buttonPressed) {
        try {
            if (this.irTransmitter.hasIrEmitter()) {
                // Java's split drops the trailing empty string left by parseIrCode's final comma,
                // so every element parses as an integer. An id with no entry yields null, which
                // String.valueOf turns into "null"; parseInt then throws and the catch below
                // reports it.
                String[] irCodeArr = String.valueOf(this.irCodes.get(buttonPressed)).split(",");
                // Element 0 is the frequency, so for "38739,490,2968," the array has three
                // elements and pattern gets two: 490 and 2968.
                int[] pattern = new int[(irCodeArr.length - 1)];
                for (int sequence = 0; sequence < pattern.length; sequence++) {
                    pattern[sequence] = Integer.parseInt(irCodeArr[sequence + 1]);
                }
                this.irTransmitter.transmit(Integer.parseInt(irCodeArr[0]), pattern);
                return;
            }
            // Reached only when hasIrEmitter returns false; the user gets the no-IR dialog instead
            // of a transmission.
            Log.e("LOG", "not supported options");
            this.errorNotifier.showNoIrDialog();
        } catch (NullPointerException e) {
            // Both catch branches show the same dialog and toast. A null irTransmitter lands in
            // the first, and a code that parseIrCode could not convert lands in the second.
            this.errorNotifier.showNoIrDialog();
            Toast.makeText(this.context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        } catch (Exception e2) {
            this.errorNotifier.showNoIrDialog();
            Toast.makeText(this.context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

        /**
         * Runs whenever the fragment needs its view. context is refreshed on every call, while
         * inflation, initViews and emitter creation happen only on the first call because rootView
         * is cached.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            this.context = getActivity();
            if (this.rootView == null) {
                this.rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
                initViews();
				ConsumerIrManager mCIR = (ConsumerIrManager) this.context.getSystemService("consumer_ir");
                // Created after initViews has registered the listeners; no click can reach sendIr
                // before this method returns the view.
                this.irTransmitter =  IrEmitter.create(this.context);
                try {
                    this.irTransmitter.hasIrEmitter();
                } catch (Exception e) {
                }
				
                try {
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
                    // Starts as the input, so a string that fails to parse comes back unchanged
                    // and later makes sendIr's parseInt throw.
                    String irCode = uei;
                    try {
                        List<String> mCodeList = new ArrayList(Arrays.asList(uei.split(" ")));
                        // Word 0 is dropped and word 1 becomes the carrier value. Words 2 and 3
                        // are then dropped unread, so every remaining word is treated as a
                        // duration.
                        mCodeList.remove(0);
                        int defaultFrequency = Integer.parseInt((String) mCodeList.remove(0), 16);
                        mCodeList.remove(0);
                        mCodeList.remove(0);
                        // Example: 003A (58) gives 58 * 107 * 0.241246 = 1497.2, truncated to
                        // 1497; 0061 (97) gives 2503, and 036E (878) gives 22664.
                        for (int j = 0; j < mCodeList.size(); j++) {
                            // Every unit is scaled by the period, defaultFrequency * 0.241246.
                            mCodeList.set(j, Integer.toString((int) (Integer.parseInt((String) mCodeList.get(j), 16) * defaultFrequency * 0.241246)));
                        }
                        // Added at index 0 only after the loop, so the frequency is not scaled
                        // like a duration; the int cast truncates rather than rounds.
                        mCodeList.add(0, Integer.toString((int) (1000000.0d / (defaultFrequency * 0.241246d))));
                        // Every value is followed by a comma, the last one included, giving
                        // "38739,490,2968,...,".
                        irCode = "";
                        for (String s : mCodeList) {
                            irCode = irCode + s + ",";
                        }
                    } catch (Exception e) {
                    }
                    return irCode;
                }

				/**
				 * Sends the code for id, then vibrates for 100 ms. Exceptions from sendIr are
				 * swallowed here, so the vibration happens whether or not the send worked.
				 */
				public void pressKey(int id) {
					try{
					sendIr(id);
					}catch(Exception e){
					}
					Vibrator vibrator = (Vibrator)
					context.getSystemService(Context.VIBRATOR_SERVICE);
					// API 26 and later take a VibrationEffect; older versions use the plain
					// millisecond overload.
					if (Build.VERSION.SDK_INT >= 26) {
					vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
					} else {
					vibrator.vibrate(100);
					}
				}

				@Override
				public void onClick(View view) {
					int viewId = view.getId();
					// Each recognised id is passed on unchanged as the irCodes key; clicks from
					// any other view do nothing.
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
