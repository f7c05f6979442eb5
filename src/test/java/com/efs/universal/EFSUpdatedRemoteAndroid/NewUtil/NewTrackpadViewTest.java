/*
 * Feeds MotionEvents straight into NewTrackpadView.onTouchEvent and records each listener callback
 * in a list, to check that a tap and a downward swipe give the expected callbacks in order.
 */
package com.efs.universal.EFSUpdatedRemoteAndroid.NewUtil;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import remote.RemoteKeys;

@RunWith(RobolectricTestRunner.class)
public class NewTrackpadViewTest {

    @Test
    public void tapAndSwipeReachTheListener() {
        List<String> events = new ArrayList<>();
        NewTrackpadView trackpad = new NewTrackpadView(RuntimeEnvironment.getApplication(), null);
        // Gives the trackpad a parent, as it has inside a layout.
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(trackpad);
        trackpad.setListener(new NewTrackpadView.TrackpadListener() {
            @Override
            public void onTap() {
                events.add("tap");
            }

            @Override
            public void onSwipe(RemoteKeys.KeyCode keyCode) {
                events.add(keyCode.name());
            }

            @Override
            public void onRelease() {
                events.add("release");
            }
        });
        // A down and an up at the same point make a tap, which is followed by a release.
        touch(trackpad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(trackpad, MotionEvent.ACTION_UP, 100, 100);
        touch(trackpad, MotionEvent.ACTION_DOWN, 100, 100);
        // A move of 100 px straight down between down and up is read as a DPAD_DOWN swipe, also
        // followed by a release.
        touch(trackpad, MotionEvent.ACTION_MOVE, 100, 200);
        touch(trackpad, MotionEvent.ACTION_UP, 100, 200);
        assertEquals(List.of("tap", "release", "KEYCODE_DPAD_DOWN", "release"), events);
    }

    /**
     * Calls onTouchEvent directly, with no window dispatch, so x and y are in the view's own
     * coordinates.
     */
    private static void touch(NewTrackpadView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
