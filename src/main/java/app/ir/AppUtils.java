package app.ir;

import android.content.Context;
import android.widget.Toast;

/**
 * App-wide helpers that screens share.
 */
public class AppUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
