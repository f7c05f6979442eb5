package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * The gamepad's stick: the joystick view follows the finger within the pad, and leaving the dead
 * zone holds the direction key down until the finger turns to another direction or lets go.
 */
public class OldGamepadView extends View {

    public interface OnGamepadListener {
        void onGamepadKey(int action, int keyCode);
    }

    /** Part of the radius where the stick sends nothing. */
    private static final float DEAD_ZONE = 0.3f;

    private OnGamepadListener listener;
    private View joystick;
    private int heldKey = KeyEvent.KEYCODE_UNKNOWN;

    public OldGamepadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnGamepadListener listener) {
        this.listener = listener;
    }

    public void setJoystickView(View joystick) {
        this.joystick = joystick;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - getWidth() / 2f;
                float dy = event.getY() - getHeight() / 2f;
                float radius = Math.min(getWidth(), getHeight()) / 2f;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                if (distance > radius && distance > 0) {
                    dx = dx * radius / distance;
                    dy = dy * radius / distance;
                }
                moveStick(dx, dy);
                hold(distance > radius * DEAD_ZONE ? OldDpadView.directionKey(dx, dy) : KeyEvent.KEYCODE_UNKNOWN);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveStick(0, 0);
                hold(KeyEvent.KEYCODE_UNKNOWN);
                return true;
            default:
                return true;
        }
    }

    private void moveStick(float dx, float dy) {
        if (joystick != null) {
            joystick.setTranslationX(dx);
            joystick.setTranslationY(dy);
        }
    }

    /** Releases the held key and presses the new one when they differ. */
    private void hold(int keyCode) {
        if (keyCode == heldKey) {
            return;
        }
        if (heldKey != KeyEvent.KEYCODE_UNKNOWN && listener != null) {
            listener.onGamepadKey(MotionEvent.ACTION_UP, heldKey);
        }
        heldKey = keyCode;
        if (heldKey != KeyEvent.KEYCODE_UNKNOWN && listener != null) {
            listener.onGamepadKey(MotionEvent.ACTION_DOWN, heldKey);
        }
    }
}
