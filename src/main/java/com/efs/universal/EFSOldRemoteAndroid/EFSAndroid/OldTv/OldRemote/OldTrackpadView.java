/*
 * Turns touches on a square pad into D-pad key events for a TrackpadListener. The first pointer
 * down sets an anchor. Moving past the tap radius locks a direction from the larger axis, and that
 * key is sent; RepeatHandler then repeats it at a long, normal or short interval, chosen by the
 * distance from the anchor. Lifting without a direction sends DPAD_CENTER, or onHoldEnd if a hold
 * began. A listener must be set before touches arrive, because every callback calls it directly.
 */
package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.efs.universal.tv.remote.alltvremote.control.R;

public class OldTrackpadView extends View
{

    private class RepeatHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            // Message 0 is the only repeat message. Each one sends the current direction again and
            // reschedules itself while repeatInterval is positive.
            switch (msg.what)
            {
                case 0:
                    dispatchDirection(gestureDirection, false);
                    // setTimer posts a new delayed message on every move, so the extra queued
                    // copies are dropped here and one repeat stays pending.
                    removeMessages(0);
                    if (repeatInterval > 0)
                    {
                        sendEmptyMessageDelayed(0, repeatInterval);
                    }
                    break;
            }
        }
    }

    public static interface TrackpadListener
    {
        void onKeyPress(int key_event);

        void onHoldStart();

        void onHoldEnd();
    }


    /**
     * Together with LEFT, RIGHT and NONE, these are the values of gestureDirection, from 0 to 4.
     */
    private static final int UP = 3;
    private static final int DOWN = 4;
    /**
     * 0 means no repeat; otherwise it holds the delay in milliseconds chosen by setTimer.
     */
    public int repeatInterval;
    public int gestureDirection;
    private RepeatHandler handler;
    /**
     * Start point of the gesture. computeDelta pulls it back along the locked axis whenever the
     * finger moves backwards past it.
     */
    private float anchorX, anchorY;
    private long downTime;
    private TrackpadListener listener;
    private boolean longPressFired, vibrated;
    private int longPressTimeout;
    private int tapRadius, tapRadiusSquared, shortSwipeDistance, longSwipeDistance;
    private int longIntervalMs, normalIntervalMs, shortIntervalMs;
    /**
     * Only this pointer drives the gesture; other fingers are ignored until it lifts and
     * resetGesture clears it.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private final static int LEFT = 1;
    private final static int RIGHT = 2;
    private final static int NONE = 0;

    /**
     * Field initializers run after the super constructor, so getContext() already has a value
     * here.
     */
    private Vibrator vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);

    public OldTrackpadView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        repeatInterval = 0;
        longPressFired = false;
        gestureDirection = 0;
        vibrated = false;
        Resources resources = context.getResources();
        tapRadius = resources.getDimensionPixelSize(R.dimen.touchpad_tap_radius);
        // The squared radius lets onMove compare squared distances without a square root.
        tapRadiusSquared = tapRadius * tapRadius;
        shortSwipeDistance =
                resources.getDimensionPixelSize(R.dimen.touchpad_short_swipe_distance);
        longSwipeDistance =
                resources.getDimensionPixelSize(R.dimen.touchpad_long_swipe_distance);
        longIntervalMs = resources.getInteger(R.integer.touchpad_interval_long_ms);
        normalIntervalMs = resources.getInteger(R.integer.touchpad_interval_normal_ms);
        shortIntervalMs = resources.getInteger(R.integer.touchpad_interval_short_ms);
        ViewConfiguration.get(context);
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        handler = new RepeatHandler();
    }

    /**
     * Returns how far the finger is along the locked direction, never negative. If the finger goes
     * back past the anchor, the anchor moves to it. Example, RIGHT with anchorX 100: x 80 moves
     * the anchor to 80 and returns 0, then x 130 returns 50.
     */
    private float computeDelta(float eventX, float eventY)
    {
        switch (gestureDirection)
        {
            case NONE:
            default:
                return 0.0F;
            case LEFT:
                if (anchorX - eventX < 0.0F)
                {
                    anchorX = eventX;
                }
                return anchorX - eventX;
            case RIGHT:
                if (eventX - anchorX < 0.0F)
                {
                    anchorX = eventX;
                }
                return eventX - anchorX;
            case DOWN:
                if (eventY - anchorY < 0.0F)
                {
                    anchorY = eventY;
                }
                return eventY - anchorY;
            case UP:
                if (anchorY - eventY < 0.0F)
                {
                    anchorY = eventY;
                }
                return anchorY - eventY;
        }
    }

    private void onPointerDown(MotionEvent event)
    {
        // A second finger landing while one is tracked changes nothing. downTime is later compared
        // with the long-press timeout to detect a hold.
        if (activePointerId == MotionEvent.INVALID_POINTER_ID)
        {
            int actionIndex = event.getActionIndex();
            float newX = event.getX(actionIndex);
            float newY = event.getY(actionIndex);
            activePointerId = event.getPointerId(actionIndex);
            anchorX = newX;
            anchorY = newY;
            downTime = getTime();
        }
    }

    private void onPointerMove(MotionEvent event)
    {
        int pointerCount = event.getPointerCount();
        // Pointer indices can change between events, so the tracked pointer is found by id on each
        // move.
        for (int i = 0; i < pointerCount; i++)
        {
            if (event.getPointerId(i) == activePointerId)
            {
                onMove(event.getX(i), event.getY(i));
            }
        }

    }

    private void onPointerUp(MotionEvent event)
    {
        int actionIndex = event.getActionIndex();
        int pointerId = event.getPointerId(actionIndex);
        if (pointerId == activePointerId)
        {
            // A swipe has already sent its keys while moving, so only a gesture with no direction
            // ends in a center press or a hold end.
            if (gestureDirection == NONE)
            {
                if (!longPressFired)
                {
                    listener.onKeyPress(KeyEvent.KEYCODE_DPAD_CENTER);
                }
                else
                {
                    listener.onHoldEnd();
                }
            }
            resetGesture();
        }
    }

    private void onMove(float eventX, float eventY)
    {
        // The direction is chosen once per gesture. Example: anchor (100,100), tap radius 20,
        // finger at (130,110): dx 30, dy 10, 900+100=1000 > 400, and |dx| ≥ |dy|, so RIGHT. Ties
        // go horizontal, and a positive dy (screen y grows downward) means DOWN.
        if (gestureDirection == NONE)
        {
            float dx = eventX - anchorX;
            float dy = eventY - anchorY;
            if (dx * dx + dy * dy > tapRadiusSquared)
            {
                if (Math.abs(dx) >= Math.abs(dy))
                {
                    if (dx >= 0.0F)
                    {
                        gestureDirection = RIGHT;
                    }
                    else
                    {
                        gestureDirection = LEFT;
                    }
                }
                else
                if (dy >= 0.0F)
                {
                    gestureDirection = DOWN;
                }
                else
                {
                    gestureDirection = UP;
                }
            }
        }
        dispatchMove(computeDelta(eventX, eventY));
    }

    private void dispatchMove(float distance)
    {
        // A key is sent right away only when no repeat is pending. In the NONE state, the first
        // move after longPressTimeout reports a hold through dispatchDirection.
        if (!handler.hasMessages(0))
        {
            dispatchDirection(gestureDirection, getTime() - downTime > (long) longPressTimeout);
        }
        setTimer(distance);
    }


    private void vibrateOnce()
    {
        // One buzz per trip outside the view; onTouchEvent clears vibrated once the pointer comes
        // back inside.
        if (vibrated)
            return;

        vibrator.vibrate(100);
        vibrated = true;
    }

    private void setTimer(float distance)
    {
        // Maps the distance to a repeat band. Example with tap radius 20, short 100 and long 200
        // px: a distance of 10 stops repeating, 60 uses longIntervalMs, 150 uses normalIntervalMs,
        // and 250 uses shortIntervalMs. The NONE state always gives 0 here, so nothing repeats
        // before a direction is locked.
        if (distance < tapRadius)
        {
            repeatInterval = 0;
            handler.removeMessages(0);
        }
        else
            if (distance < (float)shortSwipeDistance)
            {
                repeatInterval = longIntervalMs;
                handler.sendEmptyMessageDelayed(0, repeatInterval);
            }
            else
                if (distance < (float)longSwipeDistance)
                {
                    repeatInterval = normalIntervalMs;
                    handler.sendEmptyMessageDelayed(0, repeatInterval);
                }
                else
                {
                    repeatInterval = shortIntervalMs;
                    handler.sendEmptyMessageDelayed(0, repeatInterval);
                }
    }

    public void resetGesture()
    {
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        gestureDirection = NONE;
        repeatInterval = 0;
        // Removing pending messages stops repeats that would otherwise keep sending the old
        // direction.
        handler.removeMessages(0);
        longPressFired = false;
    }

    public void dispatchDirection(int direction, boolean holding)
    {
        switch (direction)
        {
            case NONE:
                // longPressFired keeps onHoldStart to once per gesture; it also turns the later
                // lift into onHoldEnd instead of a center press.
                if (holding && !longPressFired)
                {
                    listener.onHoldStart();
                    longPressFired = true;
                }
                break;
            case LEFT:
                listener.onKeyPress(KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case RIGHT:
                listener.onKeyPress(KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
            case UP:
                listener.onKeyPress(KeyEvent.KEYCODE_DPAD_UP);
                break;
            case DOWN:
                listener.onKeyPress(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Asks the parents not to intercept, so scrolling containers don't take swipes that are
        // meant for the pad.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Clears the gesture so no queued repeat fires after the view leaves the window.
        resetGesture();
        getParent().requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mHeight = getMeasuredHeight();
        int mWidth = getMeasuredWidth();
        // Uses the smaller side for both dimensions, so a measured 400×300 becomes 300×300.
        if (mHeight < mWidth)
        {
            mWidth = mHeight;
        }
        setMeasuredDimension(mWidth, mWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Falls through on purpose, so the first finger also goes through onPointerDown.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onPointerMove(event);
                // The bounds test uses the event's first pointer; leaving the view triggers a
                // single vibration until the pointer returns inside.
                if (!(event.getX() < 0.0F) && !(event.getY() < 0.0F) &&
                        !(event.getX() >= (float)getWidth()) &&
                        !(event.getY() >= (float)getHeight()))
                {
                    vibrated = false;
                }
                else
                {
                    vibrateOnce();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                resetGesture();
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    private long getTime()
    {
        return System.currentTimeMillis();
    }

    public void setListener(TrackpadListener listener)
    {
        this.listener = listener;
    }
}
