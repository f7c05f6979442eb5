/*
 * Maps the remote protocol's keys to Android KeyEvent codes and names the press type sent with a
 * key; callers read each constant's value field for the number that goes to the TV.
 */
package remote;

import android.view.KeyEvent;

/**
 * Keys and press types of the Android TV remote protocol. A key travels as its Android key code.
 */
public class RemoteKeys {

    /**
     * Each constant wraps the KeyEvent constant of the same name, so the numbers come from
     * Android, not from this enum. For example, KEYCODE_HOME carries 3 and KEYCODE_VOLUME_UP
     * carries 24. Ordinal order has nothing to do with these numbers, so callers must read value,
     * never ordinal().
     */
    public enum KeyCode {
        KEYCODE_0(KeyEvent.KEYCODE_0),
        KEYCODE_1(KeyEvent.KEYCODE_1),
        KEYCODE_2(KeyEvent.KEYCODE_2),
        KEYCODE_3(KeyEvent.KEYCODE_3),
        KEYCODE_4(KeyEvent.KEYCODE_4),
        KEYCODE_5(KeyEvent.KEYCODE_5),
        KEYCODE_6(KeyEvent.KEYCODE_6),
        KEYCODE_7(KeyEvent.KEYCODE_7),
        KEYCODE_8(KeyEvent.KEYCODE_8),
        KEYCODE_9(KeyEvent.KEYCODE_9),
        KEYCODE_AVR_INPUT(KeyEvent.KEYCODE_AVR_INPUT),
        KEYCODE_BACK(KeyEvent.KEYCODE_BACK),
        KEYCODE_CHANNEL_DOWN(KeyEvent.KEYCODE_CHANNEL_DOWN),
        KEYCODE_CHANNEL_UP(KeyEvent.KEYCODE_CHANNEL_UP),
        KEYCODE_DPAD_CENTER(KeyEvent.KEYCODE_DPAD_CENTER),
        KEYCODE_DPAD_DOWN(KeyEvent.KEYCODE_DPAD_DOWN),
        KEYCODE_DPAD_LEFT(KeyEvent.KEYCODE_DPAD_LEFT),
        KEYCODE_DPAD_RIGHT(KeyEvent.KEYCODE_DPAD_RIGHT),
        KEYCODE_DPAD_UP(KeyEvent.KEYCODE_DPAD_UP),
        KEYCODE_ENTER(KeyEvent.KEYCODE_ENTER),
        KEYCODE_HOME(KeyEvent.KEYCODE_HOME),
        KEYCODE_INFO(KeyEvent.KEYCODE_INFO),
        KEYCODE_MEDIA_FAST_FORWARD(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD),
        KEYCODE_MEDIA_PLAY_PAUSE(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE),
        KEYCODE_MEDIA_RECORD(KeyEvent.KEYCODE_MEDIA_RECORD),
        KEYCODE_MEDIA_REWIND(KeyEvent.KEYCODE_MEDIA_REWIND),
        KEYCODE_MEDIA_STOP(KeyEvent.KEYCODE_MEDIA_STOP),
        KEYCODE_MENU(KeyEvent.KEYCODE_MENU),
        KEYCODE_MUTE(KeyEvent.KEYCODE_MUTE),
        KEYCODE_NUMPAD_ENTER(KeyEvent.KEYCODE_NUMPAD_ENTER),
        KEYCODE_NUMPAD_SUBTRACT(KeyEvent.KEYCODE_NUMPAD_SUBTRACT),
        KEYCODE_POWER(KeyEvent.KEYCODE_POWER),
        KEYCODE_PROG_BLUE(KeyEvent.KEYCODE_PROG_BLUE),
        KEYCODE_PROG_GREEN(KeyEvent.KEYCODE_PROG_GREEN),
        KEYCODE_PROG_RED(KeyEvent.KEYCODE_PROG_RED),
        KEYCODE_PROG_YELLOW(KeyEvent.KEYCODE_PROG_YELLOW),
        KEYCODE_SETTINGS(KeyEvent.KEYCODE_SETTINGS),
        KEYCODE_TV(KeyEvent.KEYCODE_TV),
        KEYCODE_TV_INPUT(KeyEvent.KEYCODE_TV_INPUT),
        KEYCODE_VOLUME_DOWN(KeyEvent.KEYCODE_VOLUME_DOWN),
        KEYCODE_VOLUME_UP(KeyEvent.KEYCODE_VOLUME_UP);

        /**
         * The Android key code that is sent for this key.
         */
        public final int value;

        KeyCode(int value) {
            this.value = value;
        }
    }

    /** The key's direction on the wire: a short press is down and up at once. */
    public enum PressType {
        /**
         * SHORT is the only constant, so every press type this enum can supply carries the value
         * 3.
         */
        SHORT(3);

        public final int value;

        PressType(int value) {
            this.value = value;
        }
    }
}
