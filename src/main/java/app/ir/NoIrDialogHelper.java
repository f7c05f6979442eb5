/*
 * Shows a full-screen dialog that back presses and outside taps cannot close, with two buttons.
 * Cancel closes only the dialog. try_smart closes it, lets InterstitialAdManager decide whether to
 * show an ad, and then finishes the activity.
 */
package app.ir;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.efs.universal.tv.remote.alltvremote.control.R;

import app.ads.InterstitialAdManager;

public class NoIrDialogHelper {

    Activity activity;

    public NoIrDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void showNoIrDialog() {
        final Dialog dialog = new Dialog(activity);
        // Styling failures are swallowed so the dialog is still shown.
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.colorPrimary)));
        } catch (Exception e) {
        }
        // Window features must be requested before setContentView, so these two calls cannot swap
        // order.
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.no_ir_dialog);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        try {
            dialog.getWindow().setLayout(-1, -1);
        } catch (Exception e2) {
        }
        Button cancel = (Button) dialog.findViewById(R.id.cancel);

        Button trySmart = (Button) dialog.findViewById(R.id.try_smart);
        trySmart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The activity must be an AppCompatActivity, or this cast throws when the button
                // is tapped.
                InterstitialAdManager.getInstance().showWithActionCounter((AppCompatActivity) activity, adShown -> {
                    handleResult(adShown);
                });
            }
            private void handleResult(boolean adShown) {
                // The user action counter resets to 0 only when an ad was actually shown; the
                // activity finishes either way.
                if (adShown) {
                    AppPrefs.getInstance(activity).setUserActionCounter(0);
                }
                activity.finish();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
