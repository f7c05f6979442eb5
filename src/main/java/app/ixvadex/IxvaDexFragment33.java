/*
 * Shows a six-button infrared remote screen and sends a fixed IR code for each button.
 * onCreateView inflates the layout once and calls initViews, which converts six hex word strings
 * into comma-separated number lists with convertIrCode and stores them in codeMap under each
 * button's view id. A click runs onClick, then pressButton, then sendCode, which splits the stored
 * list into a carrier value and a duration array for IrEmitter.transmit; pressButton then vibrates
 * for 100 ms. When no emitter is reported, or sending throws, NoIrDialogHelper shows its dialog
 * instead.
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

/**
 * Acts as the click listener for all six buttons itself, so onClick must tell them apart by view
 * id.
 */
public class IxvaDexFragment33 extends Fragment implements View.OnClickListener {

    /**
     * Set from getActivity on every onCreateView call, even when rootView is reused; the toasts
     * and the vibrator lookup read it.
     */
    Context context;
    /**
     * Kept across onCreateView calls, so inflation, codeMap setup and emitter creation run only
     * the first time for this fragment instance.
     */
    View rootView;

    /**
     * Raw SparseArray keyed by view id, holding the Strings built by convertIrCode; get returns
     * Object, which is why sendCode goes through String.valueOf.
     */
    SparseArray codeMap;

    ImageView powerButton;
    ImageView volDownButton;
    ImageView volUpButton;
    Button padOkButton;
    ImageView chanelUpButton;
    ImageView chanelDownButton;


    /**
     * Created in onCreateView right after initViews; sendCode uses it without a null check of its
     * own.
     */
    IrEmitter irController;

    NoIrDialogHelper errorHandler;
    ConstraintLayout topLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ir_remote_view_layout, container, false);
            // Must run after rootView is assigned, because every lookup in initViews goes through
            // rootView.findViewById.
            initViews();


            ConsumerIrManager irManager =
                    (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);

            irController = IrEmitter.create(context);


            try {
                irController.hasIrEmitter();
                if (irController.hasIrEmitter()) {

                    for (ConsumerIrManager.CarrierFrequencyRange range : irController.getCarrierFrequencies()) {
                        range.getMinFrequency();
                        range.getMaxFrequency();
                    }
                }
            } catch (Exception e) {

            }
        }
        return rootView;
    }

    /*
        Initial view component
        add them to SparseArray code map
     */
    private void initViews() {
        errorHandler = new NoIrDialogHelper(getActivity());

        powerButton = rootView.findViewById(R.id.power);
        volDownButton = rootView.findViewById(R.id.voldown);
        volUpButton = (ImageView) rootView.findViewById(R.id.volup);
        chanelUpButton = (ImageView) rootView.findViewById(R.id.chanel_up);
        chanelDownButton = (ImageView) rootView.findViewById(R.id.chanel_down);
        padOkButton = (Button) rootView.findViewById(R.id.pad_ok);


        topLayout = (ConstraintLayout) rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.GONE);

        // Only the six ids put below have entries; get on any other id returns null.
        codeMap = new SparseArray();

        // Each string is converted once here. If a string fails to parse, convertIrCode returns it
        // unchanged, and sendCode later fails to parse it and shows the dialog.
        codeMap.put(R.id.voldown, convertIrCode("0000 006D 0022 0002 0155 00AA 0015 0015 0016 0015 0016 0015 0015 0016 0015 0015 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 003F 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0015 0040 0015 0015 0016 0015 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0015 05F2 0154 0055 0016 05F2"));

        codeMap.put(R.id.volup, convertIrCode("0000 006D 0022 0002 0155 00AA 0016 0015 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0016 003F 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 0015 0015 0015 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 05F0 0155 0054 0016 05F0"));

        codeMap.put(R.id.chanel_up, convertIrCode("0000 006D 0022 0002 0154 00AA 0016 0015 0016 0015 0015 0016 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 003F 0016 0015 0015 0015 0016 003F 0016 003F 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 003F 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 05F1 0155 0055 0016 05F1"));

        codeMap.put(R.id.chanel_down,convertIrCode("0000 006D 0022 0002 0154 00AB 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0015 0016 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 0015 0016 0015 0015 0040 0015 0040 0015 0040 0015 05F2 0154 0055 0016 05F2"));

        codeMap.put(R.id.power,convertIrCode("0000 006D 0022 0002 0156 00AB 0015 0016 0015 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0040 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0015 0015 0016 003F 0016 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 003F 0016 003F 0016 0015 0016 003F 0016 003F 0016 003F 0016 05F7 0155 0055 0016 05F7"));

        codeMap.put(R.id.pad_ok, convertIrCode("0000 006D 0022 0002 0154 00AA 0016 0015 0016 0015 0016 0015 0015 0015 0016 0015 0016 0015 0015 0040 0015 0015 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 003F 0016 0015 0016 003F 0016 0015 0015 0040 0015 0015 0016 003F 0016 0015 0016 0015 0015 0016 0015 0015 0016 003F 0016 0015 0016 003F 0016 0015 0015 0040 0015 0040 0015 0040 0015 0040 0015 05F3 0154 0055 0016 05F3"));

        // All six views share this fragment as listener; a view added to the layout needs its own
        // entry here, in codeMap and in onClick.
        powerButton.setOnClickListener(this);
        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);
        chanelUpButton.setOnClickListener(this);
        chanelDownButton.setOnClickListener(this);
        padOkButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Each branch passes the same id it matched; a click from any other view falls through and
        // does nothing.
        if (id == R.id.power) {
            pressButton(R.id.power);
        } else if (id == R.id.voldown) {
            pressButton(R.id.voldown);
        } else if (id == R.id.volup) {
            pressButton(R.id.volup);
        } else if (id == R.id.chanel_up) {
            pressButton(R.id.chanel_up);
        } else if (id == R.id.chanel_down) {
            pressButton(R.id.chanel_down);
        } else if (id == R.id.pad_ok) {
            pressButton(R.id.pad_ok);
        }

    }

    /*
        convert ir transmit code string
        into  usable code array syntax
     */
    protected String convertIrCode(String irCode) {
        // Only the second of the four header words, the carrier word, is kept. Every later word
        // becomes a duration by multiplying by the carrier period, word * 0.241246. At 006D the
        // largest 4-digit word, 0xFFFF, gives 1723296, which fits in an int.
        try {
            // Splits on single spaces, so a doubled space yields an empty word whose parseInt
            // throws, and the whole input comes back unchanged.
            List<String> code = new ArrayList<String>(Arrays.asList(irCode.split(" ")));
            code.remove(0); // not used ir code type

            // remove(0) returns the word it removes; the header word 006D parses as 109, so freq *
            // 0.241246 is 26.295814.
            int freq = Integer.parseInt(code.remove(0), 16);
            code.remove(0); // not used first sequence length
            code.remove(0); // not used second sequence length

            // With freq 109, the word 0155 (341) becomes 341 * 26.295814 = 8966.87, truncated by
            // the int cast to 8966.
            for (int x = 0; x < code.size(); x++) {
                // For example at 006D a word 0010 (16) becomes 420.
                code.set(x, Integer.toString((int) (Integer.parseInt(code.get(x), 16) * freq * 0.241246)));
            }

            // add carrier frequency as first entry
            code.add(0, Integer.toString((int) (1000000 / (freq * 0.241246))));

            // After the insert above, the first entry for 006D is 1000000 / 26.295814 = 38028.87,
            // truncated to 38028. Each entry gets a trailing comma, so the result ends in ',';
            // String.split in sendCode drops that empty last piece.
            irCode = "";
            for (String step : code) {
                irCode += step + ",";
            }

            return irCode;

        } catch (Exception ex) {
            // irCode is only overwritten after every word has parsed, so a parse failure returns
            // the original input.
            return irCode;
        }
    }

    /*
        Send IR code
        to ir emitter of the device
     */
    private void sendCode(int buttonId) {
        try {
            // Checked on every send, so a device without an emitter reaches the dialog branch each
            // time.
            if (irController.hasIrEmitter()) {

                // A missing entry becomes the text "null", giving one piece whose parseInt throws
                // and lands in the catch below.
                String[] swipCodeString = String.valueOf(codeMap.get(buttonId)).split(",");
                // Element 0 is the carrier value, so the duration array is one shorter and is
                // filled from index 1 on.
                int[] swipCodeInt = new int[swipCodeString.length - 1];

                for (int i = 0; i < swipCodeInt.length; i++) {
                    swipCodeInt[i] = Integer.parseInt(swipCodeString[i + 1]);
                }

                irController.transmit(Integer.parseInt(swipCodeString[0]), swipCodeInt);

            } else {

                /*
                    no ir emitter in device
                 */
                Log.e("LOG", "not supported options");
                // Only the dialog is shown here; the toast appears only when an exception is
                // caught.
                errorHandler.showNoIrDialog();
            }

        } catch (NullPointerException e) {

            // NullPointerException and every other exception are handled the same way: the dialog
            // plus a long toast.
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            errorHandler.showNoIrDialog();
            Toast.makeText(context, getResources().getString(R.string.opps_something_went_wrong), Toast.LENGTH_LONG).show();
        }

    }

    /*
        send ir code and vibrate
     */
    public void pressButton(int buttonId) {

        try {
            // sendCode already catches Exception; this extra catch keeps any remaining failure
            // from skipping the vibration.
            sendCode(buttonId);
        } catch (Exception e) {

        }

        // Vibration runs whether or not a code was sent, so the dialog branch also buzzes.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and up use VibrationEffect, where -1 equals VibrationEffect.DEFAULT_AMPLITUDE;
        // older versions use vibrate(long) with the same 100 ms.
        if (Build.VERSION.SDK_INT >= 26) {

            vibrator.vibrate(VibrationEffect.createOneShot(100, -1));
        } else {

            vibrator.vibrate(100);
        }
    }

}
