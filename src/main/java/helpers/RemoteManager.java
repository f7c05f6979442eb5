package helpers;

import android.content.Context;

/**
 * The one remote manager of the app, made with the application's context.
 */
public class RemoteManager {

    private static RemoteManager instance;

    private final Context context;

    private RemoteManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RemoteManager getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteManager(context);
        }
        return instance;
    }
}
