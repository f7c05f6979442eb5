package app.window;

import android.view.WindowManager;

/** Sets the display cutout mode on window layout params. */
public abstract class DisplayCutoutHelper {
	
	
	/**
	 * Stores val unchecked into p; no other field of p is changed.
	 */
	public static void applyCutoutMode(WindowManager.LayoutParams p, int val) {
		p.layoutInDisplayCutoutMode = val;
	}
}
