/*
 * Fragment that shows a six-button infrared remote and sends a fixed code for each button. On the
 * first view creation it inflates the layout, hides the top section, and converts each button's
 * Pronto hex string into a comma-separated "frequency,durations" string. These strings are stored
 * in a SparseArray keyed by view id, and the fragment registers itself as every button's click
 * listener. A click goes through onClick to pressKey, which calls sendCode to turn the stored
 * string into a carrier frequency and an int array for the IrEmitter, then vibrates for 100 ms. A
 * missing emitter or a failed send shows the no-IR dialog instead.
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

public class IxvaDexFragmentA4 extends Fragment implements View.OnClickListener {

	/**
	 * Set from getActivity() on every onCreateView; sendCode and pressKey read it, so a press
	 * needs onCreateView to have run first.
	 */
	Context context;
	ImageView power, volumeDown, volumeUp, channelUp, channelDown;
	ConstraintLayout topLayout;
	Button padOk;
	/**
	 * Kept after the first inflation, which is what limits the setup in onCreateView to one run
	 * per fragment instance.
	 */
	View root_view;
	IrEmitter irTransmitter;
	NoIrDialogHelper feedback;
	/**
	 * Raw SparseArray whose values are the Strings returned by buildPattern, read back by button
	 * view id in sendCode.
	 */
	SparseArray codes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Later calls skip inflation, setup and emitter creation and return the same view, so the
		// code table and listeners are built only once.
		if (root_view == null) {
			root_view = inflater.inflate(R.layout.ir_remote_view_layout,
					container, false);
			// Must follow the inflate above because setupViews looks up every button on root_view.
			setupViews();
			ConsumerIrManager irManager = (ConsumerIrManager) context
					.getSystemService(Context.CONSUMER_IR_SERVICE);
			irTransmitter = IrEmitter.create(context);
			// Any exception from querying the emitter is swallowed so the view is still returned;
			// a missing emitter is dealt with per press in sendCode.
			try {
				irTransmitter.hasIrEmitter();
				if (irTransmitter.hasIrEmitter()) {
					ConsumerIrManager.CarrierFrequencyRange[] freqs = irTransmitter
							.getCarrierFrequencies();
					for (ConsumerIrManager.CarrierFrequencyRange range : freqs) {
						range.getMinFrequency();
						range.getMaxFrequency();
					}
				}
			} catch (Exception e) {
			}
		}

		return root_view;
	}

	private void setupViews() {
		feedback = new NoIrDialogHelper(getActivity());
		power = (ImageView) root_view.findViewById(R.id.power);
		volumeDown = (ImageView) root_view.findViewById(R.id.voldown);
		volumeUp= (ImageView) root_view.findViewById(R.id.volup);
		channelUp = (ImageView) root_view.findViewById(R.id.chanel_up);
		channelDown = (ImageView) root_view.findViewById(R.id.chanel_down);
		padOk = (Button) root_view.findViewById(R.id.pad_ok);
		
		
		topLayout = (ConstraintLayout) root_view.findViewById(R.id.top_layout);
		topLayout.setVisibility(View.GONE);

		


		codes = new SparseArray(); // Maps each button id to its transmit pattern

		// Conversion happens once here, so each press only has to split and parse the stored
		// string.
		codes.put(
				R.id.voldown,
				buildPattern("0000 006D 0022 0002 0156 00AC 0016 0016 0016 0016 0015 0015 0016 0015 0016 0016 0016 0016 0015 0015 0016 0016 0016 0040 0016 0040 0016 0040 0016 0040 0016 0040 0016 0015 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0016 0016 0016 0040 0016 0016 0015 0015 0016 0016 0016 0016 0015 0017 0015 0041 0015 0040 0016 0015 0016 0040 0016 0624 0156 0056 0015 0E4C"));

		codes.put(
				R.id.volup,
				buildPattern("0000 006D 0022 0002 0156 00AC 0016 0016 0016 0015 0015 0016 0016 0016 0016 0015 0015 0016 0016 0016 0016 0016 0016 0040 0016 0040 0016 0040 0016 0040 0016 0040 0016 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0016 0040 0016 0016 0016 0016 0015 0041 0015 0015 0016 0016 0016 0015 0015 0041 0015 0016 0016 0040 0016 0040 0016 0015 0016 0040 0016 0627 0157 0056 0015 0E50"));

		codes.put(
				R.id.chanel_up,
				buildPattern("0000 006D 0022 0002 0156 00AB 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0015 0016 0015 0016 003F 0016 0015 0015 0016 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 0624 0156 0055 0015 0E48"));

		codes.put(
				R.id.chanel_down,
				buildPattern("0000 006D 0022 0002 0156 00AB 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0016 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0622 0156 0055 0015 0E49"));

		codes.put(
				R.id.power,
				buildPattern("0000 006D 0022 0002 0157 00AB 0016 0015 0015 0015 0016 0015 0016 0015 0015 0016 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 003F 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0016 003F 0015 0040 0015 0040 0015 0624 0157 0055 0015 0624"));
		codes.put(
				R.id.pad_ok,
				buildPattern("0000 006D 0022 0002 0157 00AB 0015 0015 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0015 0016 0015 0015 0016 003F 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0623 0156 0055 0015 0E47"));

		// All six buttons share this fragment's onClick, which tells them apart by view id.
		power.setOnClickListener(this);
		volumeDown.setOnClickListener(this);
		volumeUp.setOnClickListener(this);
		channelUp.setOnClickListener(this);
		channelDown.setOnClickListener(this);
		padOk.setOnClickListener(this);

	}

	private void sendCode(int key) {
		try {
			if (irTransmitter.hasIrEmitter()) {
				// An id with no entry gives String.valueOf(null) = "null". That splits to one
				// element and an empty duration array, and parseInt("null") then throws
				// NumberFormatException into the generic catch. A raw hex string that buildPattern
				// could not convert fails the same way, because it has no commas.
				String pattern = String.valueOf(codes.get(key));

				// split drops trailing empty strings, so the comma buildPattern leaves after the
				// last value adds no element.
				String[] arrayPattern = pattern.split(",");

				// Element 0 is the carrier, so the duration array is one shorter than the split
				// result and is filled starting from index 1.
				int[] intArrayPattern = new int[arrayPattern.length - 1];

				for (int x = 0; x < intArrayPattern.length; x++) {
					intArrayPattern[x] = Integer
							.parseInt(arrayPattern[x + 1]);
				}

				irTransmitter.transmit(Integer.parseInt(arrayPattern[0]),
						intArrayPattern);

			} else {
				Log.e("LOG", "not supported options");
				feedback.showNoIrDialog();
			}
		} catch (NullPointerException ex) {
			feedback.showNoIrDialog();
			Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG)
			.show();
		} catch (Exception e) {
			feedback.showNoIrDialog();
			Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG)
					.show();
		}
	}

	// Converts a Pronto hex code into "frequency,duration,duration,..."; returns the input if it cannot be parsed
	protected String buildPattern(String buttonCode) {
		String pattern = buttonCode;
		try {
			List<String> list_pattern = new ArrayList<String>(
					Arrays.asList(buttonCode.split(" ")));

			// Drops the first word. The second word is parsed as the hex carrier and the third and
			// fourth are discarded, so every word after these four is treated as a duration.
			list_pattern.remove(0);

			Integer carrier = Integer.parseInt(list_pattern.remove(0), 16);
			list_pattern.remove(0);
			list_pattern.remove(0);
			// Each duration word is scaled by carrier * 0.241246. At 006D, hex 0010 = 16 gives
			// 420.
			for (int i = 0; i < list_pattern.size(); i++) {
				// Words are replaced in place, so a bad hex word throws partway through; the catch
				// then leaves pattern as the original input, not a half-converted list.
				list_pattern.set(
						i,
						Integer.toString((int) (Integer.parseInt(list_pattern.get(i),
								16) * carrier * 0.241246)));
			}
			// This runs after the loop so that the carrier is not scaled too. For example, a
			// word of 100 gives 1000000 / 24.1246 = 41451. A word of 0 divides by 0.0, and the
			// cast turns the resulting Infinity into Integer.MAX_VALUE.
			carrier = (int) (1000000 / (carrier * 0.241246));

			// Prepended so that element 0 of the comma list is the frequency that sendCode hands
			// to transmit.
			list_pattern.add(0, Integer.toString(carrier));

			pattern = "";
			for (String buffer : list_pattern) {
				// Every value, including the last, gets a trailing comma.
				pattern = pattern + buffer + ",";
			}
		} catch (Exception ex) {
		}
		return pattern;
	}

	public void pressKey(int code) {

		// sendCode catches its own exceptions, so this catch matters only if its handlers throw,
		// for example getResources() failing when the fragment is detached.
		try {
			sendCode(code);

		} catch (Exception ex) {
		}

		// The vibration runs after every press, whether the send worked, failed or showed the
		// dialog.
		Vibrator vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

        if (Build.VERSION.SDK_INT >= 26) {
            // -1 is VibrationEffect.DEFAULT_AMPLITUDE; API 26 and later use the effect form, and
            // older releases use the millisecond overload.
            vib.vibrate(VibrationEffect.createOneShot(100, -1));
        } else {
            vib.vibrate(100);
        }
	}

	@Override
	public void onClick(View view) {
	// Each branch forwards the id it matched, so only the six registered buttons reach pressKey
	// and any other id is ignored.
	int id = view.getId();
	
	if(id==R.id.power) {
	pressKey(R.id.power);
}
 else if(id==R.id.voldown) {
	pressKey(R.id.voldown);
}
 else if(id==R.id.volup) {
	pressKey(R.id.volup);
}
 else if(id==R.id.chanel_up) {
	pressKey(R.id.chanel_up);
}
 else if(id==R.id.chanel_down){
	pressKey(R.id.chanel_down);
}
 else if(id==R.id.pad_ok){
	pressKey(R.id.pad_ok);
}  
		
}
}
