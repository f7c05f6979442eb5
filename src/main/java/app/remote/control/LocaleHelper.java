/*
 * Returns the resources' current locale as text in a format picked by code: 1 or 2 turn en_US into
 * en-US, 3 keeps en_US, and any other code gives null.
 */
package app.remote.control;

import android.content.Context;

public abstract class LocaleHelper {
    public static String getLocaleString(Context context, int format) {
        String locale = context.getResources().getConfiguration().locale.toString();
        if (format == 1 || format == 2) {
            return "" + locale.replace('_', '-');
        } else if (format != 3) {
            return null;
        } else {
            return "" + locale;
        }
    }
}
