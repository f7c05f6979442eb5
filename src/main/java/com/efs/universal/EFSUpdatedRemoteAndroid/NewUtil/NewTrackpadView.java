/*
 * Turns OldTrackpadView's key codes into tap and swipe calls and adds a release call. Its touch
 * handling also keeps an enclosing scroll view from taking the gesture.
 */
package com.efs.universal.EFSUpdatedRemoteAndroid.NewUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.OldTrackpadView;

import remote.RemoteKeys;

/**
 * The trackpad of NewRemoteActivity: OldTrackpadView's gestures, reported as a tap, a swipe (and
 * its repeats) in one direction, and the finger's release.
 */
public class NewTrackpadView extends OldTrackpadView {

    public interface TrackpadListener {
        void onTap();

        void onSwipe(RemoteKeys.KeyCode keyCode);

        void onRelease();
    }

    private TrackpadListener listener;

    public NewTrackpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(TrackpadListener listener) {
        this.listener = listener;
        // The new listener is adapted to the parent's listener type; each key code the parent
        // reports passes through onKeyPress below.
        setListener(new OldTrackpadView.TrackpadListener() {
            @Override
            public void onKeyPress(int keyEvent) {
                // The parent's center key is the tap; it never becomes a swipe.
                if (keyEvent == KeyEvent.KEYCODE_DPAD_CENTER) {
                    listener.onTap();
                    return;
                }
                // Each KeyCode whose value equals the key code is reported; a code matching none
                // is dropped.
                for (RemoteKeys.KeyCode keyCode : RemoteKeys.KeyCode.values()) {
                    if (keyCode.value == keyEvent) {
                        listener.onSwipe(keyCode);
                    }
                }
            }

            // Holds are not reported; repeats arrive as further onKeyPress calls.
            @Override
            public void onHoldStart() {
            }

            @Override
            public void onHoldEnd() {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each gesture is the trackpad's: the ScrollView around it must not take the swipe.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The parent's result is ignored, and the method always returns true to keep receiving the
        // gesture.
        super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            // Only a lifted finger counts; a cancelled gesture reports no release.
            listener.onRelease();
        }
        return true;
    }
}
