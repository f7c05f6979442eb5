/*
 * Eager singleton that reads and writes boolean flags in the SharedPreferences file named by
 * app_pref_name. The file is opened lazily from the first context given to either method.
 */
package app.ir;

import android.content.Context;
import android.content.SharedPreferences;

import com.efs.universal.tv.remote.alltvremote.control.R;

public class PrefsHelper {

    private static PrefsHelper instance = new PrefsHelper();
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public static PrefsHelper getInstance() {
        return instance;
    }

    public Boolean getPrefBoolean(String key, boolean defaultValue, Context context) {
        // Once prefs is set, the contexts passed in later are ignored.
        if (prefs == null)
            prefs = context.getSharedPreferences(context.getString(R.string.app_pref_name), Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    public void putPrefBoolean(String key, Boolean value, Context context) {
        if (prefs == null)
            prefs = context.getSharedPreferences(context.getString(R.string.app_pref_name), Context.MODE_PRIVATE);
        // commit writes synchronously. A null value throws NullPointerException when it is unboxed
        // for putBoolean.
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private PrefsHelper() {

    }
}
