package application;

import android.app.Application;

/**
 * The app's base Application; BaseActivity (the manifest's Application class) builds on it.
 */
public class BaseApplication extends Application {
}
