/*
 * Declares remote-key sending: separate methods for the d-pad, OK, back and home, plus sendKeyCode
 * for anything in KeyCode.
 */
package com.efs.universal.EFSConnectsdk.service.capability;

import com.efs.universal.EFSConnectsdk.service.command.ResponseListener;

/**
 * The remote's keys: the d-pad, OK, back, home and the number pad.
 */
public interface KeyControl {

    /**
     * Digits, dash and enter are the only keys sendKeyCode can name; navigation keys go through
     * their own methods.
     */
    enum KeyCode {
        NUM_0, NUM_1, NUM_2, NUM_3, NUM_4, NUM_5, NUM_6, NUM_7, NUM_8, NUM_9, DASH, ENTER
    }

    void up(ResponseListener<Object> listener);

    void down(ResponseListener<Object> listener);

    void left(ResponseListener<Object> listener);

    void right(ResponseListener<Object> listener);

    void ok(ResponseListener<Object> listener);

    void back(ResponseListener<Object> listener);

    void home(ResponseListener<Object> listener);

    void sendKeyCode(KeyCode keyCode, ResponseListener<Object> listener);
}
