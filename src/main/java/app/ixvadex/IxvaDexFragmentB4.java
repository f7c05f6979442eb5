/*
 * Fragment presenting a six-button infrared remote with its own fixed table of codes. The first
 * onCreateView inflates the layout, hides the top section and runs setupViews. setupViews turns
 * each Pronto hex string into a "frequency,durations" string stored in a SparseArray by view id
 * and makes the fragment the click listener. onClick passes the view id to pressKey, and sendCode
 * splits the stored string into the carrier and an int array for IrEmitter.transmit. A 100 ms
 * vibration follows each press. Without an emitter, or on any failure, the no-IR dialog is shown.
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

public class IxvaDexFragmentB4 extends Fragment implements View.OnClickListener {

	/**
	 * Refreshed from getActivity() in each onCreateView; pressKey and sendCode depend on it, so
	 * they cannot run before the view is created.
	 */
	Context context;
	ImageView power, volumeDown, volumeUp, channelUp, channelDown;
	ConstraintLayout topLayout;
	Button padOk;
	/**
	 * Non-null after the first inflation, which keeps setup from running again for this instance.
	 */
	View root_view;
	IrEmitter irTransmitter;
	NoIrDialogHelper feedback;
	/**
	 * Raw SparseArray holding buildPattern's String output for each button id; sendCode reads it.
	 */
	SparseArray codes;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState) {
		context = getActivity();
		// On later calls nothing is rebuilt; the cached view, code table, listeners and emitter
		// are reused.
		if (root_view == null) {
			root_view = inflater.inflate(R.layout.ir_remote_view_layout,
					container, false);
			// setupViews finds every button on root_view, so it has to run after the inflate.
			setupViews();
			ConsumerIrManager irManager = (ConsumerIrManager) context
					.getSystemService(Context.CONSUMER_IR_SERVICE);
			irTransmitter = IrEmitter.create(context);
			// Exceptions from the emitter query are ignored here so a view is always returned;
			// each press checks the emitter again in sendCode.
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

	private void setupViews () {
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

		// The hex-to-pattern work is done once at setup, not on every press.
		codes.put(
				R.id.voldown,
				buildPattern("0000 006D 0022 0002 0156 00AC 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 062A 0156 0055 0015 0E52"));

		codes.put(
				R.id.volup,
				buildPattern("0000 006D 0022 0002 0156 00AC 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0629 0156 0055 0015 0E52"));

		codes.put(
				R.id.chanel_up,
				buildPattern("0000 006D 0022 0002 0156 00AC 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0629 0156 0055 0015 0E52"));

		codes.put(
				R.id.chanel_down,
				buildPattern("0000 006D 0022 0002 0156 00AB 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0040 0015 0040 0015 0015 0015 0040 0015 0015 0015 0040 0015 0040 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 0040 0015 062A 0156 0055 0015 0E52"));

		codes.put(
				R.id.power,
				buildPattern("0000 006D 0022 0002 0157 00AC 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0041 0015 0016 0015 0016 0015 0041 0015 0016 0015 0041 0015 0016 0015 0016 0015 0016 0015 0016 0015 0041 0015 0016 0015 0041 0015 0016 0015 0041 0015 0041 0015 0041 0015 0041 0015 0689 0157 0056 0015 0E94"));

		codes.put(
				R.id.pad_ok,
				buildPattern("0000 006D 0022 0002 0156 00AC 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 003F 0015 0015 0015 0015 0015 003F 0015 0015 0015 003F 0015 062A 0156 0055 0015 0E52"));

		// One shared listener; onClick tells the buttons apart by id.
		power.setOnClickListener(this);
		volumeDown.setOnClickListener(this);
		volumeUp.setOnClickListener(this);
		channelUp.setOnClickListener(this);
		channelDown.setOnClickListener(this);
		padOk.setOnClickListener(this);

	}

	private void sendCode (int key) {
		try {
			if (irTransmitter.hasIrEmitter()) {
				// A key with no entry yields the text "null"; parsing it throws
				// NumberFormatException and ends in the generic catch with dialog and toast. An
				// unconverted hex string has no commas and fails the same way.
				String pattern = String.valueOf(codes.get(key));

				// Trailing empty strings are dropped by split, so buildPattern's final comma adds
				// no element.
				String[] arrayPattern = pattern.split(",");

				// Index 0 holds the carrier, so durations are copied from index 1 into an array
				// one shorter than the split result.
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
	protected String buildPattern (String buttonCode) {
		String pattern = buttonCode;
		try {
			List<String> list_pattern = new ArrayList<String>(
					Arrays.asList(buttonCode.split(" ")));

			// The first word is dropped, the second parsed as the hex carrier, the third and
			// fourth discarded; all remaining words become durations.
			list_pattern.remove(0);

			Integer carrier = Integer.parseInt(list_pattern.remove(0), 16);
			list_pattern.remove(0);
			list_pattern.remove(0);
			// Every duration word is multiplied by carrier * 0.241246. At 006D hex 0010 gives 420.
			for (int i = 0; i < list_pattern.size(); i++) {
				// Because words are overwritten in place, a bad hex word throws mid-loop and the
				// catch returns the untouched input string.
				list_pattern.set(
						i,
						Integer.toString((int) (Integer.parseInt(list_pattern.get(i),
								16) * carrier * 0.241246)));
			}
			// It is computed after the loop so that the carrier escapes the duration scaling. For
			// example, a word of 100 gives 1000000 / 24.1246 = 41451. A word of 0 gives Infinity,
			// which casts to Integer.MAX_VALUE.
			carrier = (int) (1000000 / (carrier * 0.241246));

			// Placed first so sendCode can take element 0 as the frequency.
			list_pattern.add(0, Integer.toString(carrier));

			pattern = "";
			for (String buffer : list_pattern) {
				// A comma follows every value, the last one included.
				pattern = pattern + buffer + ",";
			}
		} catch (Exception ex) {
		}
		return pattern;
	}

	public void pressKey (int code) {

		// sendCode already catches its failures, so this only matters if its catch blocks throw,
		// such as getResources() on a detached fragment.
		try {
			sendCode(code);

		} catch (Exception ex) {
		}

		// Vibration follows every press regardless of whether sending succeeded.
		Vibrator vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

        if (Build.VERSION.SDK_INT >= 26) {
            // -1 is VibrationEffect.DEFAULT_AMPLITUDE; below API 26 the millisecond overload is
            // used instead.
            vib.vibrate(VibrationEffect.createOneShot(100, -1));
        } else {
            vib.vibrate(100);
        }
	}

	@Override
	public void onClick (View view) {
	// Only the six registered ids reach pressKey, each forwarded unchanged; any other id falls
	// through and does nothing.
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
