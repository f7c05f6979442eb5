/*
 * Shows a six-button IR remote screen and sends the matching infrared pattern on each tap. When
 * the fragment's view is first created, setupViews looks up the buttons, hides the top layout and
 * registers the fragment as their listener. It also fills irCodes, converting a Pronto hex string
 * with buildPattern for each of the six buttons. The IrEmitter is created afterwards, and its
 * probe runs inside a single swallowing try. A tap flows from onClick to pressKey to sendCode,
 * which rebuilds a frequency and a duration array from the stored string for transmit, and
 * pressKey then always vibrates.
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

public class IxvaDexFragmentAlt11 extends Fragment implements View.OnClickListener{
    IrEmitter irTransmitter;
    ConstraintLayout topLayout;
    NoIrDialogHelper notifier;
    /**
     * Maps a button's R.id to its converted "frequency,duration,...," string. The raw type returns
     * Object, hence String.valueOf in sendCode.
     */
    SparseArray irCodes;
    /**
     * Cached so a repeat onCreateView skips inflation and setup and returns the same wired view.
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
    	// Runs only after rootView is set, because every findViewById below goes through it. A
    	// null lookup would throw at its first use below.
    	notifier = new NoIrDialogHelper(getActivity());
    	
    	// R.id assignments:
		powerButton = rootView.findViewById(R.id.power);
		volDownButton = rootView.findViewById(R.id.voldown);
		volUpButton = rootView.findViewById(R.id.volup);
		channelUpButton = rootView.findViewById(R.id.chanel_up);
		channelDownButton = rootView.findViewById(R.id.chanel_down);
		padOkButton = rootView.findViewById(R.id.pad_ok);

		topLayout = rootView.findViewById(R.id.top_layout);
		// GONE takes the top layout out of the layout, not just out of sight.
		topLayout.setVisibility(View.GONE);

		// IR codes by button id.
		irCodes = new SparseArray();
		irCodes.put(R.id.voldown,buildPattern("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 067A 0155 0055 0015 0E4A"));
		irCodes.put(R.id.volup,buildPattern("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 067A 0155 0055 0015 0E4A"));
		irCodes.put(R.id.chanel_up,buildPattern("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 067A 0155 0055 0015 0E4A"));
		irCodes.put(R.id.chanel_down,buildPattern("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 067A 0155 0055 0015 0E4A"));
		// The pattern is converted here, once. This one becomes "38028,9019,4522,552,...", while
		// the 0155 00AB codes start "38028,8966,4496,...".
		irCodes.put(R.id.power,buildPattern("0000 006D 0022 0002 0157 00AC 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0016 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0041 0015 0041 0015 0689 0157 0056 0015 0E94"));
		irCodes.put(R.id.pad_ok,buildPattern("0000 006D 0022 0002 0155 00AB 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 067B 0155 0055 0015 0E4A"));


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
				// A missing entry becomes the string "null", which fails parseInt below and falls
				// into the catch.
				code = String.valueOf(irCodes.get(key));
				// The trailing comma from buildPattern produces no empty element, because
				// String.split drops trailing empties. Index 0 is the frequency, so hex gets
				// length − 1 slots holding the durations in order.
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

			// Assigned after setupViews, and sendCode depends on it being non-null when a key is
			// pressed.
			irTransmitter = IrEmitter.create(context);

			// One try wraps the whole probe, so any exception from it is dropped and the view is
			// still returned.
			try {
				irTransmitter.hasIrEmitter();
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
		// Replaced only once all words have converted. On any exception the caller gets the
		// original hex string, which sendCode cannot parse.
		String outData = irData;
		try {
			// Arrays.asList is fixed-size, so it is wrapped in an ArrayList to allow the removes
			// and the insert at index 0.
			List<String> inData = new ArrayList<String>(Arrays.asList(irData.split(" ")));
			// Discards word 0, reads word 1 as the hex frequency word and discards words 2 and 3.
			// From here the list holds only durations. A string with fewer than four words throws
			// and is caught.
			inData.remove(0);
			int frequency = Integer.parseInt(inData.remove(0),16);
			inData.remove(0);
			inData.remove(0);

			for(int i = 0; i < inData.size(); i++) {
				int frequencyPeriods = Integer.parseInt(inData.get(i), 16);
				// Durations use one carrier period, frequency × N1 µs, per unit. At 0x006D,
				// 0x003F = 63 → 1656 and 0x0155 = 341 → 8966.
				int microseconds = (int) (frequencyPeriods * frequency * N1);
				// Replaced in place, so the size stays fixed and after the loop every entry is a
				// microsecond string.
				inData.set(i, Integer.toString(microseconds));
			}

			// Computed after the loop and inserted at index 0, ahead of the durations. For 0x006D:
			// 109 × N1 ≈ 26.2958 µs, and 1000000 divided by that truncates to 38028.
			int microFrequency = (int)(1000000 / (frequency * N1));
			inData.add(0, Integer.toString(microFrequency));

			outData = "";
			for (String value : inData) {
				// Each entry, including the last, is followed by a comma.
				outData += value + ",";
			}

		} catch (Exception e) {
		}
		return outData;
	}
	/**
	 * Used both for per-unit durations and for the carrier frequency, so changing it shifts every
	 * stored code.
	 */
	private static final double N1 = 0.241246;

	/**
	 * The vibration runs after the send attempt regardless of its result, because sendCode catches
	 * its own exceptions. API 26 and up use VibrationEffect for 100 ms, and older versions use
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

		// The clicked view's id is passed straight on as the irCodes key. Any other view id does
		// nothing.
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
