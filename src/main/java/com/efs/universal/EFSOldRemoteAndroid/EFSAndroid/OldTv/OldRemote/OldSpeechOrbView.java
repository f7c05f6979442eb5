/*
 * Draws a circle behind the mic icon while listening. startListening and stopListening switch it,
 * and setSoundLevel resizes it between frames.
 */
package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.efs.universal.tv.remote.alltvremote.control.R;

/**
 * The mic button. While the TV listens it is activated and a circle behind the icon grows with the
 * sound level the TV reports (0 to 100).
 */
public class OldSpeechOrbView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean listening;
    private int soundLevel;

    public OldSpeechOrbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.speech_orb_listening));
    }

    public void startListening() {
        listening = true;
        // A new session starts from the smallest circle.
        soundLevel = 0;
        setActivated(true);
        invalidate();
    }

    public void stopListening() {
        listening = false;
        setActivated(false);
        invalidate();
    }

    public void setSoundLevel(int level) {
        // Clamped, so 150 becomes 100 and -5 becomes 0.
        soundLevel = Math.max(0, Math.min(100, level));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (listening) {
            float max = Math.min(getWidth(), getHeight()) / 2f;
            // The radius runs from 60% of half the shorter side at level 0 to all of it at 100;
            // level 50 gives 0.8 of it.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * (0.6f + 0.4f * soundLevel / 100f), paint);
        }
        // Called after the circle, so the icon is drawn over it.
        super.onDraw(canvas);
    }
}
