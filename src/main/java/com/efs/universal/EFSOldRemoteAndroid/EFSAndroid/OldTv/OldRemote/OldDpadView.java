package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round pad over the direction and OK buttons: a press near the middle is DPAD_CENTER, elsewhere
 * the direction it lies in. The key goes down on press and up on release.
 */
public class OldDpadView extends View {

    public interface OnDpadKeyListener {
        void onDpadKeyUp(int keyCode);

        void onDpadKeyDown(int keyCode);
    }

    /** Part of the radius that counts as the middle. */
    private static final float CENTER_FRACTION = 0.35f;

    private OnDpadKeyListener listener;
    private int pressedKey = KeyEvent.KEYCODE_UNKNOWN;

    public OldDpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnDpadKeyListener listener) {
        this.listener = listener;
    }

    /** The direction key for an offset from the middle; ties go horizontal. */
    static int directionKey(float dx, float dy) {
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        return dy < 0 ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float dx = event.getX() - getWidth() / 2f;
                float dy = event.getY() - getHeight() / 2f;
                float radius = Math.min(getWidth(), getHeight()) / 2f;
                pressedKey = dx * dx + dy * dy < (radius * CENTER_FRACTION) * (radius * CENTER_FRACTION)
                        ? KeyEvent.KEYCODE_DPAD_CENTER : directionKey(dx, dy);
                if (listener != null) {
                    listener.onDpadKeyDown(pressedKey);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedKey != KeyEvent.KEYCODE_UNKNOWN && listener != null) {
                    listener.onDpadKeyUp(pressedKey);
                }
                pressedKey = KeyEvent.KEYCODE_UNKNOWN;
                return true;
            default:
                return true;
        }
    }
}
