/*
 * Shows a six-button IR remote screen and sends a stored infrared pattern when a button is tapped.
 * onCreateView inflates the layout once, then setupViews hides the top layout and stores each
 * button's code in irCodes under that button's view id. Each code is first converted by
 * buildPattern from Pronto hex into a "frequency,duration,..." string, and the fragment is
 * registered as the click listener. A tap runs onClick, then pressKey, then sendCode, which splits
 * the stored string back into a frequency and an int array for IrEmitter.transmit. pressKey then
 * vibrates for 100 ms.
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

public class IxvaDexFragment19 extends Fragment implements View.OnClickListener{
    IrEmitter irTransmitter;
    ConstraintLayout topLayout;
    NoIrDialogHelper notifier;
    /**
     * Keys are the buttons' R.id values and values are buildPattern output strings. The raw
     * SparseArray hands back Object, which sendCode turns into a String again.
     */
    SparseArray irCodes;
    /**
     * Kept across onCreateView calls, so the layout is inflated and wired only once per fragment
     * instance and later calls return the same view with irCodes and listeners intact.
     */
    View rootView;
    Context context;
	ImageView powerButton;
    ImageView volDownButton;
	ImageView volUpButton;
	ImageView channelUpButton;
	ImageView channelDownButton;
	Button padOkButton;
    
	// Setup Views:
    private void setupViews() {
    	// Must run after rootView is inflated, since every lookup below goes through it. A missing
    	// id yields null and the calls on it below would throw.
    	notifier = new NoIrDialogHelper(getActivity());
    	
    	// R.id assignments:
		powerButton = rootView.findViewById(R.id.power);
		volDownButton = rootView.findViewById(R.id.voldown);
		volUpButton = rootView.findViewById(R.id.volup);
		channelUpButton = rootView.findViewById(R.id.chanel_up);
		channelDownButton = rootView.findViewById(R.id.chanel_down);
		padOkButton = rootView.findViewById(R.id.pad_ok);

		topLayout = rootView.findViewById(R.id.top_layout);
		topLayout.setVisibility(View.GONE);

		// IR codes by button id.
		irCodes = new SparseArray();
		irCodes.put(R.id.voldown,buildPattern(""));
		irCodes.put(R.id.volup,buildPattern(""));
		// Codes are converted once, here, not on every key press. This entry is stored as
		// "38028,8966,4470,552,...".
		irCodes.put(R.id.chanel_up,buildPattern("0000 006D 002F 0002 0155 00AA 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0613 0155 0055 0015 0E60 0155 0055 0015 0E60 0155 0055 0015 0E60 0155 0055 0015 0E60 0155 0055 0015 0E60 0155 0003 0001 0055 0015 0E60 0155 0055 0015 0E60"));
		irCodes.put(R.id.chanel_down,buildPattern("0000 006D 0022 0002 0155 00AA 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0660 0155 0055 0015 0E57"));
		irCodes.put(R.id.power,buildPattern("0000 006E 0022 0002 0154 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0615 0154 0056 0015 0E3F"));
		irCodes.put(R.id.pad_ok,buildPattern("0000 006E 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0615 0155 0055 0015 0E3F"));

		// OnClickListeners :
		powerButton.setOnClickListener(this);
		volDownButton.setOnClickListener(this);
		volUpButton.setOnClickListener(this);
		channelUpButton.setOnClickListener(this);
		channelDownButton.setOnClickListener(this);
		padOkButton.setOnClickListener(this);
    }

	// Sends command to ir hardware:
	private void sendCode(int key) {
		String code;
		String[] codes;
		int[] hex;

		try {
			if (irTransmitter.hasIrEmitter()) {
				// String.valueOf turns a missing entry into "null", which fails parseInt below and
				// ends in a catch like any other malformed code.
				code = String.valueOf(irCodes.get(key));
				// buildPattern leaves a trailing comma, and String.split drops the trailing empty
				// element, so every element parses. Element 0 is the frequency and the rest are
				// durations: "38028,8966,4470,552," gives 38028 and {8966, 4470, 552}.
				codes = code.split(",");
				hex = new int[codes.length-1];
				for (int i = 0; i < hex.length; i++) {
					hex[i] = Integer.parseInt(codes[i+1]);
				}
				irTransmitter.transmit(Integer.parseInt(codes[0]), hex);
			} else {
				Log.e("LOG", "not supported options");
				notifier.showNoIrDialog();
			}
		} catch (NullPointerException npe) {
			notifier.showNoIrDialog();
			Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
		} catch (Exception e ) {
			notifier.showNoIrDialog();
			Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
		}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		context = getActivity();
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);

			// Set up the views and put interactions in here
			setupViews();

			// Initialize handlers for IR blasting:
			ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);

			// sendCode calls methods on this field, so a key press relies on this assignment
			// having run.
			irTransmitter = IrEmitter.create(context);

			try {
				irTransmitter.hasIrEmitter();
			} catch (Exception e) {}

			// Any failure while probing the emitter is swallowed, so the view is still returned.
			try {
				if (irTransmitter.hasIrEmitter()) {
					for (ConsumerIrManager.CarrierFrequencyRange range : irTransmitter.getCarrierFrequencies()) {
						range.getMinFrequency();
						range.getMaxFrequency();
					}
				}
			} catch (Exception e) {}
		}

		return rootView;
	}

	// Converts a Pronto hex code into "frequency,duration,duration,..."; returns the input unchanged if it cannot be parsed.
	protected String buildPattern(String irData) {
		// Overwritten only after every word has parsed, so a failure returns the input rather than
		// a partial string.
		String outData = irData;
		try {
			// Copied into an ArrayList because Arrays.asList is fixed-size and the removes below
			// would throw.
			List<String> inData = new ArrayList<String>(Arrays.asList(irData.split(" ")));
			// Word 0 is dropped, word 1 is read as the hex frequency word, and words 2 and 3 are
			// dropped. Only duration words remain, and each is converted in order. Fewer than four
			// words throws into the catch.
			inData.remove(0);
			int frequency = Integer.parseInt(inData.remove(0),16);
			inData.remove(0);
			inData.remove(0);

			for(int i = 0; i < inData.size(); i++) {
				int frequencyPeriods = Integer.parseInt(inData.get(i), 16);
				// One unit is one carrier period, frequency × N1 µs. At 0x006D, 0x0015 =
				// 21 → 552 and 0x0040 = 64 → 1682.
				int microseconds = (int) (frequencyPeriods * frequency * N1);
				inData.set(i, Integer.toString(microseconds));
			}

			// Carrier frequency in Hz, truncated by the cast. At 0x006D = 109 the period is about
			// 26.2958 µs, and 1000000 / 26.2958 ≈ 38028.9 becomes 38028.
			int microFrequency = (int)(1000000 / (frequency * N1));
			inData.add(0, Integer.toString(microFrequency));

			outData = "";
			for (String value : inData) {
				// Every value, the last included, gets a trailing comma, which sendCode's split
				// tolerates.
				outData += value + ",";
			}

		} catch (Exception e) {
		}
		return outData;
	}
	private static final double N1 = 0.241246;

	/**
	 * Vibrates after every press whether or not the send worked, since sendCode handles its own
	 * errors. API 26 and up use a 100 ms one-shot at default amplitude, and older versions use
	 * vibrate(long).
	 */
	public void pressKey(int key) {
		try {
			sendCode(key);
		} catch(Exception e) {}
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
		} else {
			v.vibrate(100);
		}
	}

	@Override
	public void onClick(View v) {
		int id;

		// The view id also serves as the irCodes key. Ids other than the six buttons are ignored.
		id = v.getId();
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
