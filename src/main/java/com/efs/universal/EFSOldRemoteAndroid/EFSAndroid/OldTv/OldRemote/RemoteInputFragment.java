/*
 * Runs the remote control screen: it turns dpad, trackpad, gamepad and button touches into key
 * codes for the InputEditorConnection in session, and sends volume, power, number, mute and
 * channel presses as local broadcasts. A floating text overlay is built on demand and relays soft
 * keyboard edits to the same session through imeInterceptor; when it closes, its text and
 * selection go back to the host activity. The host must implement RemoteInputCallback and
 * ImeInfoProvider, which onAttach checks. Every forwarding path tolerates a null session, and
 * applyRemoteMode, run from onCreateView and onResume, picks the visible input layout.
 */
package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputContentInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ir.PrefsHelper;
import helpers.RemoteManager;
import app.remote.control.ImeInfoProvider;
import app.remote.control.InputEditorConnection;

import com.efs.universal.tv.remote.alltvremote.control.R;

/**
 * Remote control screen with dpad, trackpad, gamepad and number pad layouts. Key presses and IME
 * edits go to session, and the remaining buttons send intents through LocalBroadcastManager.
 */
public class RemoteInputFragment extends Fragment implements View.OnClickListener {

    /**
     * Floating label inside the text entry overlay. It is created in createImeIntercept, so it is
     * null until the overlay has been shown once; setImeActive and the color animation write to
     * it.
     */
    public TextView hintView;

    /**
     * Length of the overlay text at the previous change. The TextWatcher compares against it so
     * the hint animates only when the text crosses between empty and non-empty. It is reset to 0
     * whenever a new overlay is built.
     */
    public int hintLength;

    /**
     * Implemented by the host activity, as onAttach requires. Calls reach it only while the
     * fragment is attached, since onDetach clears the reference.
     */
    public interface RemoteInputCallback {

        void showMicPermissionHint();

        /**
         * Receives the overlay's text and selection each time setImeActive(false) closes an
         * existing overlay.
         */
        void storeExtractedText(ExtractedText text);
    }

    private RemoteInputCallback callback;
    private ViewGroup navContainer;
    ImageView dpadBtn;
    /**
     * Text field of the overlay. It is non-null only while the overlay is open, because
     * setImeActive(false) sets it back to null.
     */
    public OldImeInterceptView imeIntercept;
    private View imeContainer;
    private OldTrackpadView trackpad;
    ImageView trackpadBtn;
    private ViewGroup gamepadLayout;
    ImageView numpadBtn, volUpBtn, volDownBtn, powerBtn, muteBtn, chanelUpBtn, chanelDownBtn, buttonUp, buttonDown, buttonRight, buttonLeft, gpBackBtn, playPauseBtn, gpHomeBtn;
    ConstraintLayout container,numbersLayout;
    Button okBtn;
    RelativeLayout dpadLayout;
    TextView btnAv, btnOne, btnTwo, btnThree, btnFour, btnFive, btnSix, btnSeven , btnEight, btnNine,btnZero;
    private OldSpeechOrbView speechOrb;

    private OldGamepadView gamepad;
    public OldDpadView dpad;
    /**
     * Click listener attached to all seven touch-handled views. It reacts only to the mic button,
     * where it toggles voice input and logs the press.
     */
    private final View.OnClickListener micClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.mic_btn) {
                toggleVoiceInput();
                OldMainRemoteActivity.logDeviceEvent(getActivity(),
                        R.string.category_button, R.string.action_voice);
            }
        }
    };

    /**
     * Shared touch handler for back, home, play/pause and the gamepad center button; the main and
     * gamepad copies of back and home map to one key code. Views outside the switch, such as the
     * mic button, return false at once, so only their click listener acts.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // KEYCODE_UNKNOWN is only a starting value. Every matched case overwrites it, and
            // unmatched views return before any key is sent.
            int keyCode = KeyEvent.KEYCODE_UNKNOWN;
            switch (v.getId()) {
                case R.id.gp_back_btn:
                case R.id.back_btn:
                    keyCode = KeyEvent.KEYCODE_BACK;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        OldMainRemoteActivity.logDeviceEvent(getActivity(), R.string.category_button,
                                R.string.action_back);
                    }
                    break;
                case R.id.gp_home_btn:
                case R.id.home_btn:
                    keyCode = KeyEvent.KEYCODE_HOME;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        OldMainRemoteActivity.logDeviceEvent(getActivity(), R.string.category_button,
                                R.string.action_home);
                    }
                    break;
                // Play/pause takes its code from togglePlayPauseKeycode, which flips the stored
                // code only on release.
                case R.id.play_pause_btn:
                    keyCode = togglePlayPauseKeycode(event.getAction());
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        OldMainRemoteActivity.logDeviceEvent(getActivity(), R.string.category_button,
                                R.string.action_play_pause);
                    }
                    break;
                // The gamepad center button counts as a dpad action for logging.
                case R.id.gp_button_center:
                    keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        recordDpadAction();
                    }
                    break;
                default:
                    return false;
            }

            // A press sends ACTION_DOWN with haptic feedback and a release sends ACTION_UP, so the
            // receiver sees a full key press. Other actions, such as ACTION_MOVE, send nothing.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (session != null) {

                    session.moveCursor(keyCode, MotionEvent.ACTION_DOWN);

                }
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (session != null) {
                    session.moveCursor(keyCode, MotionEvent.ACTION_UP);
                }
            }

            // Returning false leaves the event unconsumed, so the view's own handling still runs,
            // including the click listener set in attachTouchHandlers.
            return false;
        }
    };

    /**
     * Listener for the dpad view. Each arrow or center key is forwarded with its action. The
     * matching image gets a pressed background on key down and is restored on key up, but the
     * highlight changes only while a session exists.
     */
    private final OldDpadView.OnDpadKeyListener dpadListener = new OldDpadView.OnDpadKeyListener() {

        @Override

        public void onDpadKeyUp(final int keyCode) {

            if (session != null) {

                session.moveCursor(keyCode, MotionEvent.ACTION_UP );
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        buttonDown.setBackgroundResource(R.drawable.tranparent);
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        buttonLeft.setBackgroundResource(R.drawable.tranparent);
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        buttonRight.setBackgroundResource(R.drawable.tranparent);
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        buttonUp.setBackgroundResource(R.drawable.tranparent);
                        break;

                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        okBtn.setBackgroundResource(R.drawable.dpad_ok);
                        break;
                    default:
                        Log.d("TAG", "onKeyUp: ");
                }

            }
            // The release is counted for logging even when no session is connected.
            recordDpadAction();

        }

        @Override

        public void onDpadKeyDown(final int keyCode) {

            if (session != null) {

                session.moveCursor(keyCode, MotionEvent.ACTION_DOWN);
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        buttonDown.setBackgroundResource(R.drawable.new_selector_bg);
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        buttonLeft.setBackgroundResource(R.drawable.new_selector_bg);
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        buttonRight.setBackgroundResource(R.drawable.new_selector_bg);
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        buttonUp.setBackgroundResource(R.drawable.new_selector_bg);
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        okBtn.setBackgroundResource(R.drawable.ok_btn_ripple_);
                        break;

                    default:
                        Log.d("TAG", "onKeyUp: ");
                }

            }

            // The haptic tap happens on every key down, with or without a session.
            dpad.performHapticFeedback(
                    HapticFeedbackConstants.VIRTUAL_KEY);

        }
    };

    /**
     * Gamepad keys arrive with their own action, which is passed straight through. Only releases
     * count toward dpad logging.
     */
    private final OldGamepadView.OnGamepadListener gamepadListener = new OldGamepadView.OnGamepadListener() {
        @Override
        public void onGamepadKey(final int action, final int keyCode) {

            if (session != null) {
                session.moveCursor(keyCode, action );
            }

            if (action == MotionEvent.ACTION_UP) {

                recordDpadAction();
            }
        }
    };

    /**
     * The host activity seen as ImeInfoProvider; it is set in onAttach and cleared in onDetach.
     */
    private ImeInfoProvider imeInfo = null;

    /**
     * Receives the input connection calls of the overlay text field. Each supported call is
     * forwarded to session and returns true if a session exists, or false otherwise. Calls with no
     * session counterpart return false, and queries return 0 or null when there is no session.
     */
    private final OldImeInterceptView.ImeInterceptorCallbacks imeInterceptor
            = new OldImeInterceptView.ImeInterceptorCallbacks() {
        @Override
        public boolean beginBatchEdit() {
            if (session != null) {
                session.beginBatchEdit();
                return true;
            }
            return false;
        }

        @Override
        public boolean clearMetaKeyStates(final int states) {
            return false;
        }

        @Override
        public void closeConnection() {
        }

        @Override
        public boolean commitCompletion(final CompletionInfo text) {
            if (session != null) {
                session.commitCompletion(text);
                return true;
            }
            return false;
        }

        @Override
        public boolean commitContent(final InputContentInfo inputContentInfo,
                                     final int flags, final Bundle opts) {
            return false;
        }

        @Override
        public boolean commitCorrection(final CorrectionInfo text) {
            return false;
        }

        @Override
        public boolean commitText(final CharSequence text, final int newCursorPosition) {
            if (session != null) {
                session.commitText(text, newCursorPosition);
                return true;
            }
            return false;
        }

        @Override
        public boolean deleteSurroundingText(final int beforeLength, final int afterLength) {
            if (session != null) {
                session.deleteSurroundingText(beforeLength,
                        afterLength);
                return true;
            }
            return false;
        }

        @Override
        public boolean deleteSurroundingTextInCodePoints(
                final int beforeLength,
                final int afterLength) {
            // Code point deletion is only logged and reported as not handled.
            final String TAG = "AtvRemote.RmtInptFrgmnt";
            Log.w(TAG, "not implemented: deleteSurroundingTextInCodePoints  " +
                    beforeLength + " " + afterLength);
            return false;
        }

        @Override
        public boolean endBatchEdit() {
            if (session != null) {
                session.endBatchEdit();
                return true;
            }
            return false;
        }

        @Override
        public boolean finishComposingText() {
            if (session != null) {
                session.finishComposingText();
                return true;
            }
            return false;
        }

        @Override
        public int getCursorCapsMode(final int reqModes) {
            if (session != null) {
                return session.getCursorCapsMode(reqModes);
            }
            return 0;
        }

        @Override
        public ExtractedText getExtractedText(
                final ExtractedTextRequest request, final int flags) {
            if (session != null) {
                return session.getExtractedText(request, flags);
            }
            return null;
        }

        @Override
        public Handler getHandler() {
            return null;
        }

        @Override
        public CharSequence getSelectedText(final int flags) {
            if (session != null) {
                return session.getSelectedText(flags);
            }
            return null;
        }

        @Override
        public CharSequence getTextAfterCursor(final int n, final int flags) {
            if (session != null) {
                return session.getTextAfterCursor(n, flags);
            }
            return null;
        }

        @Override
        public CharSequence getTextBeforeCursor(final int n, final int flags) {
            if (session != null) {
                return session.getTextBeforeCursor(n, flags);
            }
            return null;
        }

        // For cut and paste, the whole overlay text is re-sent. The composing region is set over 0
        // to 99999, which spans any text up to that length; the current overlay text is set as
        // composing text, composition is finished and the cursor moves to the end. These calls go
        // through this interceptor's own methods, so each reaches session only if it is non-null,
        // yet true is returned either way.
        @Override
        public boolean performContextMenuAction(final int id) {
            if (imeIntercept != null) {
                if (id == android.R.id.cut || id == android.R.id.paste) {
                    setComposingRegion(0, 99999);
                    setComposingText(imeIntercept.getText(), 99999);
                    finishComposingText();
                    imeIntercept.setSelection(imeIntercept.getText().length());
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean performEditorAction(final int editorAction) {
            if (session != null) {
                session.performEditorAction(editorAction);
                return true;
            }
            return false;
        }

        @Override
        public boolean performPrivateCommand(String action, Bundle data) {
            return false;
        }

        @Override
        public boolean reportFullscreenMode(final boolean enabled) {
            return false;
        }

        @Override
        public boolean requestCursorUpdates(final int cursorUpdateMode) {
            if (session != null) {
                session.requestCursorUpdates(cursorUpdateMode);
                return true;
            }
            return false;
        }

        @Override
        public boolean sendKeyEvent(final KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // The back key is not forwarded to the session
                return false;
            }
            // Every other key reuses moveCursor with the event's own action, the same path the
            // on-screen buttons use.
            if (session != null) {
                session.moveCursor(event.getKeyCode(), event.getAction());
                return true;
            }
            return false;
        }

        @Override
        public boolean setComposingRegion(final int start, final int end) {
            if (session != null) {
                session.setComposingRegion(start, end);
                return true;
            }
            return false;
        }

        @Override
        public boolean setComposingText(final CharSequence text,
                                        final int newCursorPosition) {
            if (session != null) {
                session.setComposingText(text, newCursorPosition);
                return true;
            }
            return false;
        }

        @Override
        public boolean setSelection(final int start, final int end) {
            if (session != null) {
                session.setSelection(start, end);
                return true;
            }
            return false;
        }
    };

    /**
     * True from setImeActive(true) until setImeActive(false); dismissIme and toggleIme read it.
     */
    private boolean imeActive = false;

    /**
     * Key code the play/pause button sends on its next press. togglePlayPauseKeycode flips it on
     * each release, and onSaveInstanceState keeps it across recreation.
     */
    private int playPauseKeycode = KeyEvent.KEYCODE_MEDIA_PLAY;

    /**
     * Connection that receives all key and text input. Each path checks it for null and drops the
     * input when none is set.
     */
    public InputEditorConnection session = null;

    /**
     * Unlike toggleIme, this checks attachment and visibility first, because opening the overlay
     * dereferences the activity and imeInfo.
     */
    public void showIme() {
        if (getActivity() == null || !isVisible()) {
            // only while the fragment is attached to its activity
            return;
        }
        setImeActive(true);
    }

    /**
     * Blends the hint text color from its current RGB value to toColor while the given animator
     * runs. Each channel is taken out by mask and shift and interpolated linearly by the animated
     * fraction, and alpha is forced to 0xff. For example, red going from 0x11 (17) to 0x33 (51) at
     * fraction 0.5 gives 17 * 0.5 + 51 * 0.5 = 34. The start color is read from view once, when
     * the listener is set, but every update writes to the hintView field.
     */
    public void animateHintColor(ViewPropertyAnimator animator,
                                 TextView view, int toColor) {
        // These masks drop the alpha bits of toColor.
        int toRed = (toColor & 0x00ff0000) >> 16;
        int toGreen = (toColor & 0x0000ff00) >> 8;
        int toBlue = (toColor & 0x000000ff);

        int startRed = (view.getCurrentTextColor() & 0x00ff0000) >> 16;
        int startGreen = (view.getCurrentTextColor() & 0x0000ff00) >> 8;
        int startBlue = (view.getCurrentTextColor() & 0x000000ff);

        animator.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                hintView.setTextColor(
                        ((int) (toBlue * fraction + startBlue * (1 - fraction)) & 0xff) +
                        (((int) (toRed * fraction + startRed * (1 - fraction)) & 0xff) << 16) +
                                0xff000000 +
                          (((int) (toGreen * fraction + startGreen * (1 - fraction)) & 0xff) << 8)
                );
            }
        });

    }

    /**
     * Builds the overlay once and adds it to the activity's content_parent view; later calls
     * return the same field until setImeActive(false) clears it, and getActivity() must be
     * non-null. Tapping the container outside the field closes the overlay. The hint starts as a
     * placeholder: scaled by textSize / hintTextSize, moved down by margin + textSize and half
     * transparent. For example, with a 12 px hint size, an 18 px text size and an 8 px margin, it
     * scales by 1.5 and sits 26 px lower.
     */
    private OldImeInterceptView createImeIntercept() {
        if (imeIntercept == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            ViewGroup root = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(
                    R.id.content_parent);

            imeContainer = inflater.inflate(R.layout.ime_intercept, root, false);
            imeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideIme();
                }
            });
            imeIntercept = (OldImeInterceptView) imeContainer.findViewById(R.id.ime_intercept);
            imeIntercept.setInterceptor(imeInterceptor);

            final int hintTextSize = getResources().getDimensionPixelSize(
                    R.dimen.ime_editor_hint_text_size);
            final int textSize = getResources().getDimensionPixelSize(
                    R.dimen.ime_editor_text_size);
            final int margin = getResources().getDimensionPixelSize(
                    R.dimen.ime_editor_text_vertical_margin);
            final int normalInterval =
                    getResources().getInteger(R.integer.touchpad_interval_normal_ms);

            int translateY = margin + textSize;
            final float toScale = (float) textSize / (float) hintTextSize;
            final int toColorUnfocused =
                    getResources().getColor(R.color.ime_editor_hint_text_color_unfocused);
            final int toColorFocused =
                    getResources().getColor(R.color.ime_editor_hint_text_color);
            final Interpolator fadeInterpolator = createInterpolator();

            hintView = (TextView) imeContainer.findViewById(R.id.hint);
            // A pivot at the top-left corner keeps the hint's left and top edges in place while it
            // scales between its two sizes.
            hintView.setPivotX(0);
            hintView.setPivotY(0);
            hintView.setAlpha(0.5f);
            hintView.setScaleX(toScale);
            hintView.setScaleY(toScale);
            hintView.setTranslationY(translateY);
            hintLength = 0;

            // Moves the hint between placeholder and label form only on transitions. When the text
            // becomes empty, the hint returns to the placeholder scale and position with the
            // unfocused color; when it becomes non-empty, the hint rises to full size at the top
            // with the focused color. Edits that keep the text non-empty, or keep it empty, only
            // update hintLength.
            imeIntercept.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0 && hintLength != 0) {
                        hintView.clearAnimation();
                        ViewPropertyAnimator animator = hintView.animate().translationY(translateY).scaleX(toScale)
                                .scaleY(toScale).alpha(0.5f).setDuration(normalInterval);
                        if (fadeInterpolator != null) {
                            animator.setInterpolator(fadeInterpolator);
                        }
                        animateHintColor(animator, hintView, toColorUnfocused);
                    } else if (s.length() != 0 && hintLength == 0) {
                        hintView.clearAnimation();
                        ViewPropertyAnimator animator = hintView.animate().translationY(0).scaleX(1).
                                scaleY(1).alpha(1).setDuration(normalInterval);
                        if (fadeInterpolator != null) {
                            animator.setInterpolator(fadeInterpolator);
                        }
                        animateHintColor(animator, hintView, toColorFocused);
                    }
                    hintLength = s.length();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
            root.addView(imeContainer);
        }
        return imeIntercept;
    }

    /**
     * Loads the platform fast_out_slow_in interpolator used by both hint animations; it needs an
     * attached activity.
     */
    private Interpolator createInterpolator() {
        return AnimationUtils.loadInterpolator(
                getActivity(), android.R.interpolator.fast_out_slow_in);
    }

    /**
     * Before checking RECORD_AUDIO, each call also stores true under the permission_dialoug_pref
     * key through PrefsHelper.
     */
    private boolean hasAudioPermission() {
        PrefsHelper.getInstance().putPrefBoolean(getResources().getString(R.string.permission_dialoug_pref),true,getActivity().getApplicationContext());
        return ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }
    RemoteManager remoteManager;
    /**
     * Request code 1 is the only case onRequestPermissionsResult handles.
     */
    private void requestAudioPermission() {
        requestPermissions(new String[]{
                Manifest.permission.RECORD_AUDIO}, 1);

    }

    /**
     * Opens or closes the overlay. Opening builds or reuses it, loads the text, selection and
     * editor info from imeInfo, shows the keyboard, and shows the hint only when the editor
     * supplies non-empty hint text. Closing hides the keyboard, detaches the editor info, hands
     * the text and selection to callback, hides the container at once and removes it after
     * touchpad_interval_normal_ms. Closing when no overlay exists only clears imeActive.
     */
    private void setImeActive(boolean active) {
        imeActive = active;
        if (active) {
            imeIntercept = createImeIntercept();

            // imeInfo is set in onAttach and cleared in onDetach, so activation needs the fragment attached;
            // showIme checks this before calling.
            ExtractedText et = imeInfo.getExtractedText();
            EditorInfo ei = imeInfo.getEditorInfo();

            imeIntercept.setEditorInfo(ei);
            if (et != null) {
                imeIntercept.setText(et.text);
                imeIntercept.setSelection(et.selectionStart, et.selectionEnd);
            }
            imeIntercept.showKeyboard();

            if (ei != null) {
                hintView.setText(ei.hintText);
                if (TextUtils.isEmpty(ei.hintText)) {
                    hintView.setVisibility(View.GONE);
                } else {
                    hintView.setVisibility(View.VISIBLE);
                }

            } else {
                hintView.setText("");
                hintView.setVisibility(View.GONE);
            }

        } else if (imeIntercept != null) {
            imeIntercept.hideKeyboard();
            imeIntercept.setEditorInfo(null);

            // A fresh ExtractedText carries the text and both selection ends, so they outlive the
            // overlay that is about to be discarded.
            ExtractedText et = new ExtractedText();
            et.text = imeIntercept.getText();
            et.selectionStart = imeIntercept.getSelectionStart();
            et.selectionEnd = imeIntercept.getSelectionEnd();
            if (callback != null) {
                callback.storeExtractedText(et);
            }
            // The container is kept in a local because imeContainer can be replaced by a new
            // overlay before the delayed removal runs.
            final View container = imeContainer;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ViewGroup) container.getParent()).removeView(container);
                }
            }, container.getContext().getResources()
                    .getInteger(R.integer.touchpad_interval_normal_ms));
            // Alpha 0 hides the container at once, while the view stays in the hierarchy until the
            // delayed removal.
            imeContainer.setAlpha(0.0f);

            // Clearing the field makes the next opening build a new overlay.
            imeIntercept = null;
        }
    }

    /**
     * Each listed view gets both listeners: touches send key codes, and clicks reach the mic
     * handler.
     */
    private void attachTouchHandlers(View root) {
        root.setOnClickListener(micClickListener);
        root.setOnTouchListener(touchListener);

    }

    /**
     * Both checks run before anything is stored, so a host missing either interface fails with
     * ClassCastException at attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof RemoteInputCallback)) {
            throw new ClassCastException(context + " must implement onStoreExtractedText().");
        }
        if (!(context instanceof ImeInfoProvider)) {
            throw new ClassCastException(context + " must implement ImeInfoInterface.");
        }
        callback = (RemoteInputCallback) context;
        imeInfo = (ImeInfoProvider) context;
    }

    /**
     * Calls closeConnection on the session only when one is set.
     */
    public void stopVoiceInput() {
        if (session != null) {
            session.closeConnection();
        }
    }

    /**
     * Without the microphone permission this only asks for it; voice input starts again from
     * onRequestPermissionsResult once it is granted.
     */
    private void startVoiceInput() {
        if (!hasAudioPermission()) {
            requestAudioPermission();
        } else if (session != null) {
            session.clearComposition();
        }
    }

    /**
     * Uses the result of session.clearSelection() as the switch: true stops voice input, and false
     * starts it. Nothing happens without a session.
     */
    public void toggleVoiceInput() {
        if (session == null) {
            return;
        }

        if (session.clearSelection()) {
            stopVoiceInput();
        } else {
            startVoiceInput();
        }
    }

    /**
     * Completions that arrive while the overlay is closed are dropped.
     */
    public void showCompletions(CompletionInfo[] completions) {
        if (imeIntercept != null) {
            imeIntercept.setCompletions(completions);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the play/pause alternation saved in onSaveInstanceState. Without saved state or the key, it
        // starts at PLAY.
        if (savedInstanceState != null) {
            playPauseKeycode = savedInstanceState.getInt(next_play_pause_keycode,
                    KeyEvent.KEYCODE_MEDIA_PLAY);
        }
    }

    /**
     * Finds every view, installs the listeners and applies the stored remote mode. dpadActionCount
     * restarts at 0, so the first dpad action after creation is logged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.remote_input_fragment, container, false);
        remoteManager = RemoteManager.getInstance(getContext());
        dpadActionCount = 0;

        dpad = (OldDpadView) root.findViewById(R.id.dpad);
        dpad.setListener(dpadListener);

        trackpad = (OldTrackpadView) root.findViewById(R.id.trackpad);
        trackpad.setListener(trackpadListener);

        navContainer = (ViewGroup) root.findViewById(R.id.nav_container);
        gamepadLayout = (ViewGroup) root.findViewById(R.id.gamepad_layout);

        gamepad = (OldGamepadView) root.findViewById(R.id.gamepad);
        gamepad.setListener(gamepadListener);
        gamepad.setJoystickView(root.findViewById(R.id.gp_joystick));

        // The view fields below come from this layout; onClick and applyRemoteMode use them
        // without null checks.
        numpadBtn=root.findViewById(R.id.numpad_buttton);
        volUpBtn=root.findViewById(R.id.volup);
        volDownBtn=root.findViewById(R.id.voldown);
        powerBtn=root.findViewById(R.id.power);

       btnAv=root.findViewById(R.id.btn_av);
       btnOne=root.findViewById(R.id.btn_one);
       btnTwo=root.findViewById(R.id.btn_two);
       btnThree=root.findViewById(R.id.btn_three);
       btnFour=root.findViewById(R.id.btn_four);
       btnFive=root.findViewById(R.id.btn_five);
       btnSix=root.findViewById(R.id.btn_six);
       btnSeven=root.findViewById(R.id.btn_seven);
       btnEight=root.findViewById(R.id.btn_eight);
       btnNine=root.findViewById(R.id.btn_nine);
       btnZero=root.findViewById(R.id.btn_zero);
       muteBtn=root.findViewById(R.id.mute);
       chanelUpBtn=root.findViewById(R.id.chanel_up);
       chanelDownBtn=root.findViewById(R.id.chanel_down);
       this.container=root.findViewById(R.id.container);
       okBtn=root.findViewById(R.id.button_ok);
       buttonUp=root.findViewById(R.id.button_up);
       buttonDown=root.findViewById(R.id.button_down);
       buttonRight=root.findViewById(R.id.button_right);
       buttonLeft=root.findViewById(R.id.button_left);
       gpBackBtn=root.findViewById(R.id.gp_back_btn);
       playPauseBtn=root.findViewById(R.id.play_pause_btn);
       dpadLayout=root.findViewById(R.id.dpadlo);
       gpHomeBtn=root.findViewById(R.id.gp_home_btn);
       numbersLayout=root.findViewById(R.id.numbers_layout);
       trackpadBtn=root.findViewById(R.id.trackpad_btn);
       dpadBtn=root.findViewById(R.id.dpad_btn);

       numpadBtn.setOnClickListener(this);
       trackpadBtn.setOnClickListener(this);
       dpadBtn.setOnClickListener(this);


       // Power uses a touch listener instead of a click. A press broadcasts the power intent with
       // the stop extra set to false, and a release broadcasts it again with the stop extra set to
       // true after 150 ms. Returning true consumes the events, so no click reaches onClick.
       powerBtn.setOnTouchListener(new View.OnTouchListener() {
           @Override
           public boolean onTouch(View v, MotionEvent event) {
               int action=event.getAction();
               switch (action){
                   case MotionEvent.ACTION_UP:
                       new Handler().postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               // The delayed broadcast may run after the fragment has left its
                               // activity. There, getResources throws IllegalStateException and
                               // getActivity returns null, so the catch logs and drops the
                               // failure.
                               try {

                                   Intent intent = new Intent(getResources().getString(R.string.power_off_intent_broadcast_intent));
                                   intent.putExtra(getResources().getString(R.string.stop_power_off_intent), true);
                                   LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
                               }  catch (Exception ex) {
                                   Log.d("TAG", "run: ");
                               }
                           }
                       }, 150);
                       break;

                   case MotionEvent.ACTION_DOWN:
                        Intent intent = new Intent(getResources().getString(R.string.power_off_intent_broadcast_intent));
                        intent.putExtra(getResources().getString(R.string.stop_power_off_intent), false);
                        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
                        break;

               }
               return true;
           }
       });

       btnAv.setOnClickListener(this);
       btnOne.setOnClickListener(this);
       btnTwo.setOnClickListener(this);
       btnThree.setOnClickListener(this);
       btnFour.setOnClickListener(this);
       btnFive.setOnClickListener(this);
       btnSix.setOnClickListener(this);
       btnSeven.setOnClickListener(this);
       btnEight.setOnClickListener(this);
       btnNine.setOnClickListener(this);
       btnZero.setOnClickListener(this);
       muteBtn.setOnClickListener(this);
       chanelUpBtn.setOnClickListener(this);
       chanelDownBtn.setOnClickListener(this);


       // Volume up highlights on press and sends volume_down_broadcast_intent with is_volume_down
       // set to false. Release clears the highlight and, 150 ms later, sends
       // stop_volume_down_broadcast_intent with the same false flag. The false value is what
       // separates these broadcasts from the volume down button's, which use true.
       volUpBtn.setOnTouchListener(new View.OnTouchListener() {
           @Override
           public boolean onTouch(View v, MotionEvent event) {
               int action=event.getAction();
               switch (action){
                   case MotionEvent.ACTION_UP:
                       volUpBtn.setBackgroundResource(R.drawable.tranparent);
                       new Handler().postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               try {
                                   Intent intent = new Intent(getResources().getString(R.string.stop_volume_down_broadcast_intent));
                                   intent.putExtra(getResources().getString(R.string.is_volume_down),false);
                                   LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
                               } catch (Exception ex) {
                                   Log.d("TAG", "run: ");
                               }
                           }
                       }, 150);
                       break;

                   case MotionEvent.ACTION_DOWN:
                       volUpBtn.setBackgroundResource(R.drawable.new_selector_bg);
                       Intent intent = new Intent(getResources().getString(R.string.volume_down_broadcast_intent));
                       intent.putExtra(getResources().getString(R.string.is_volume_down),false);
                       LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
                       break;
               }
               return true;
           }
       });


       // Volume down mirrors volume up with is_volume_down set to true; its delayed stop broadcast
       // uses the stop_volume_down_broadcast_intent_new action.
       volDownBtn.setOnTouchListener(new View.OnTouchListener() {
           @Override
           public boolean onTouch(View v, MotionEvent event) {
               int action=event.getAction();
               switch (action){
                   case MotionEvent.ACTION_UP:
                       volDownBtn.setBackgroundResource(R.drawable.tranparent);
                       new Handler().postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               // These catches cover the same detached-fragment case as the power
                               // release, but print the stack trace instead.
                               try {
                                   Intent intent = new Intent(getContext().getResources().getString(R.string.stop_volume_down_broadcast_intent_new));
                                   intent.putExtra(getResources().getString(R.string.is_volume_down),true);
                                   LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
                               } catch (IllegalStateException e) {
                                   e.printStackTrace();
                               } catch (NullPointerException e) {
                                   e.printStackTrace();
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }
                       }, 150);
                       break;

                   case MotionEvent.ACTION_DOWN:
                       volDownBtn.setBackgroundResource(R.drawable.new_selector_bg);
                       Intent intent = new Intent(getResources().getString(R.string.volume_down_broadcast_intent));
                       intent.putExtra(getResources().getString(R.string.is_volume_down),true);
                       LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
                       break;
               }
               return true;
           }
       });



        // Views wired through attachTouchHandlers. Only mic_btn matches the click listener, and it
        // falls to the default case of the touch listener.
        int[] ids = {
                R.id.back_btn,
                R.id.home_btn,
                R.id.mic_btn,
                R.id.gp_back_btn,
                R.id.gp_home_btn,
                R.id.play_pause_btn,
                R.id.gp_button_center
        };

        for (int id : ids) {
            attachTouchHandlers(root.findViewById(id));
        }

        // The mic button is also the speech orb, so its animation restarts when the view is
        // recreated while voice input is active.
        speechOrb = (OldSpeechOrbView) root.findViewById(R.id.mic_btn);
        if (isVoiceActive()) {
            startSpeechOrb();
        }

        // The layout mode is applied here and again in onResume.
        applyRemoteMode(LocationHelper.getRemoteMode(getActivity()));
        return root;
    }

    /**
     * hideIme runs before callback is cleared, so a closing overlay can still hand its text to the
     * host.
     */
    @Override
    public void onDetach() {
        hideIme();
        callback = null;
        imeInfo = null;
        super.onDetach();
    }

    /**
     * Resets the trackpad gesture so a touch in progress does not carry over when the fragment
     * returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        trackpad.resetGesture();
    }

    /**
     * Only request code 1, sent by requestAudioPermission, is handled; other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        final String TAG = "AtvRemote.RmtInptFrgmnt";
        switch (requestCode) {

            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The second call now passes the permission check and, if a session exists,
                    // calls clearComposition on it.
                    startVoiceInput();

                } else {

                    Log.w(TAG, "Microphone permission denied.");
                    // callback is null after onDetach, so the denial is then only logged.
                    if (callback != null) {
                        callback.showMicPermissionHint();
                    }
                }
                return;
            }

        }
    }

    /**
     * Re-applies the mode read from LocationHelper, so a mode changed while the screen was away
     * takes effect on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        applyRemoteMode(LocationHelper.getRemoteMode(getActivity()));
    }

    /**
     * Bundle key under which the next play/pause key code is saved.
     */
    private static final String next_play_pause_keycode = "next_play_pause_keycode";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(next_play_pause_keycode, playPauseKeycode);
    }

    /**
     * Handles the layout selector buttons and the number pad. Each of the three selector branches
     * shows one of dpad, trackpad and number pad and sets the matching button images. The choice
     * is not stored and leaves gamepadLayout as it was, so the applyRemoteMode call in onResume
     * replaces it.
     */
    @Override
    public void onClick(View v) {
        int v_id=v.getId();
        if (v_id == R.id.numpad_buttton) {

            numpadBtn.setBackgroundResource(R.drawable.ic_num_active);
            dpadBtn.setBackgroundResource(R.drawable.ic_pad_inactive);
            trackpadBtn.setBackgroundResource(R.drawable.ic_track_inactive);
            dpad.setVisibility(View.GONE);
            dpadLayout.setVisibility(View.GONE);
            numbersLayout.setVisibility(View.VISIBLE);
            trackpad.setVisibility(View.GONE);
        } else if (v_id == R.id.trackpad_btn) {

            dpad.setVisibility(View.GONE);
            dpadLayout.setVisibility(View.GONE);
            numbersLayout.setVisibility(View.GONE);
            trackpad.setVisibility(View.VISIBLE);

            numpadBtn.setBackgroundResource(R.drawable.ic_num_inactive);
            dpadBtn.setBackgroundResource(R.drawable.ic_pad_inactive);
            trackpadBtn.setBackgroundResource(R.drawable.ic_track_active);

        }  else if (v_id == R.id.dpad_btn) {

            dpad.setVisibility(View.VISIBLE);
            dpadLayout.setVisibility(View.VISIBLE);
            trackpad.setVisibility(View.GONE);
            numbersLayout.setVisibility(View.GONE);

            numpadBtn.setBackgroundResource(R.drawable.ic_num_inactive);
            dpadBtn.setBackgroundResource(R.drawable.ic_pad_active);
            trackpadBtn.setBackgroundResource(R.drawable.ic_track_inactive);
        }


        else if (v_id == R.id.power) {
            // the power button is handled by its touch listener
        }else if (v_id == R.id.btn_av) {

            // AV has its own action and carries no extra.
            Intent intent = new Intent(getResources().getString(R.string.av_tv_intent_broadcast_intent));
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        }else if (v_id == R.id.btn_one) {

            // Each digit button sends the same action with its digit, 0 to 9, in the number_value
            // extra.
            Intent intent = new Intent(getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent),
                    1);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        }else if (v_id == R.id.btn_two) {
            Intent intent = new Intent(getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent),
                    2);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        }else if (v_id == R.id.btn_three) {

            Intent intent = new Intent(getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent),
                    3);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        }else if (v_id == R.id.btn_four) {

            Intent intent = new Intent(getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent),
                    4);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        }else if (v_id == R.id.btn_five) {

            Intent intent = new Intent(getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent),
                    5);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        }else if (v_id == R.id.btn_six) {

            Intent intent = new Intent(getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent),
                    6);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        }else if (v_id == R.id.btn_seven) {

            Intent intent = new Intent(getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent),
                    7);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        }else if (v_id == R.id.btn_eight) {

            Intent intent = new Intent(getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent),
                    8);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        }else if (v_id == R.id.btn_nine) {

            Intent intent = new Intent(getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent),
                    9);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        }else if (v_id == R.id.btn_zero) {

            Intent intent = new Intent(getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent),
                    0);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        }else if (v_id == R.id.mute) {

            // values 10 to 12 stand for mute, channel up and channel down
            Intent intent = new Intent(getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent),
                    10);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
            // Mute is followed 150 ms later by stop_mute_broadcast_intent. Any failure in that
            // delayed send, such as a detached fragment, is silently ignored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(getResources().getString(R.string.stop_mute_broadcast_intent));
                        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
                    } catch (Exception ex) {
                    }
                }
            }, 150);

        }
        else if (v_id == R.id.chanel_up) {
            Intent intent = new Intent(getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent),
                    11);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        }else if (v_id == R.id.chanel_down) {
            Intent intent = new Intent(getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent),
                    12);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * Trackpad events. A hold maps to DPAD_CENTER down at its start and up at its end. Each key
     * from onKeyPress is sent as a down immediately followed by an up, and both releases and key
     * presses count toward logging.
     */
    private final OldTrackpadView.TrackpadListener trackpadListener =
            new OldTrackpadView.TrackpadListener() {
                @Override
                public void onHoldStart() {
                    if (session != null) {
                        session.moveCursor(KeyEvent.KEYCODE_DPAD_CENTER,
                                MotionEvent.ACTION_DOWN );
                    }
                }

                @Override
                public void onHoldEnd() {
                    if (session != null) {
                        session.moveCursor(KeyEvent.KEYCODE_DPAD_CENTER,
                                MotionEvent.ACTION_UP );
                    }
                    recordDpadAction();
                }

                @Override
                public void onKeyPress(int keyCode) {
                    if (session != null) {
                        session.moveCursor(keyCode, MotionEvent.ACTION_DOWN );
                        session.moveCursor(keyCode, MotionEvent.ACTION_UP );
                    }
                    recordDpadAction();
                }
            };



    /**
     * Returns the key code for this event and flips the stored code only on ACTION_UP, so a
     * press's down and up carry the same code. Starting from PLAY, the first press sends PLAY on
     * down and on up, and the stored code becomes PAUSE. The second press then sends PAUSE twice
     * and flips it back to PLAY.
     */
    public int togglePlayPauseKeycode(int action) {
        int result = playPauseKeycode;
        if (action == MotionEvent.ACTION_UP) {
            if (playPauseKeycode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                playPauseKeycode = KeyEvent.KEYCODE_MEDIA_PAUSE;
            } else {
                playPauseKeycode = KeyEvent.KEYCODE_MEDIA_PLAY;
            }
        }
        return result;
    }

    /**
     * Counts dpad-type actions since the view was created or a remote mode was last applied.
     */
    private int dpadActionCount;

    /**
     * Logs one dpad event per ten actions. Counts 0, 10, 20 and so on are logged, so the first
     * action logs and the next nine do not.
     */
    public void recordDpadAction() {
        if (dpadActionCount % 10 == 0) {
            OldMainRemoteActivity.logDeviceEvent(getActivity(), R.string.category_button,
                    R.string.action_dpad);
        }
        dpadActionCount++;
    }

    /**
     * True only when a session exists and session.clearSelection() returns true; toggleVoiceInput
     * makes the same call.
     */
    public boolean isVoiceActive() {
        return session != null && session.clearSelection();
    }

    /**
     * Closes the overlay and returns true if it was open; otherwise it returns false and changes
     * nothing.
     */
    public boolean dismissIme() {
        if (!imeActive) {
            return false;
        }
        setImeActive(false);
        return true;
    }

    /**
     * Mode 0 shows the dpad, 1 the trackpad and 2 the gamepad. Any other value changes no view but
     * still resets the count. Modes 0 and 1 also set the selector images and hide the number pad,
     * while mode 2 leaves both as they were. Every known mode resets the trackpad gesture. The
     * views must already be found, which onCreateView and onResume ensure.
     */
    public void applyRemoteMode(int remoteMode) {
        dpadActionCount = 0;
        switch (remoteMode) {
            case 0:
                navContainer.setVisibility(View.VISIBLE);
                numbersLayout.setVisibility(View.GONE);
                numpadBtn.setBackgroundResource(R.drawable.ic_num_inactive);
                dpadBtn.setBackgroundResource(R.drawable.ic_pad_active);
                trackpadBtn.setBackgroundResource(R.drawable.ic_track_inactive);
                dpad.setVisibility(View.VISIBLE);
                dpadLayout.setVisibility(View.VISIBLE);
                trackpad.setVisibility(View.GONE);
                trackpad.resetGesture();
                gamepadLayout.setVisibility(View.GONE);
                break;
            case 1:
                navContainer.setVisibility(View.VISIBLE);
                numbersLayout.setVisibility(View.GONE);
                numpadBtn.setBackgroundResource(R.drawable.ic_num_inactive);
                dpadBtn.setBackgroundResource(R.drawable.ic_pad_inactive);
                trackpadBtn.setBackgroundResource(R.drawable.ic_track_active);
                dpad.setVisibility(View.GONE);
                dpadLayout.setVisibility(View.GONE);
                trackpad.setVisibility(View.VISIBLE);
                trackpad.resetGesture();
                gamepadLayout.setVisibility(View.GONE);
                break;
            case 2:
                    // Only this mode hides navContainer.
                    navContainer.setVisibility(View.GONE);
                    dpad.setVisibility(View.GONE);
                    dpadLayout.setVisibility(View.GONE);
                    trackpad.setVisibility(View.GONE);
                    trackpad.resetGesture();
                    gamepadLayout.setVisibility(View.VISIBLE);
                    break;
            default:
                break;
        }
    }

    /**
     * speechOrb is found in onCreateView, so the speech orb methods need the view to exist.
     */
    public void startSpeechOrb() {
        speechOrb.startListening();
    }

    public void stopSpeechOrb() {
        speechOrb.stopListening();
    }

    /**
     * Flips the overlay state; unlike showIme, it does not check attachment first.
     */
    public void toggleIme() {
        setImeActive(!imeActive);
    }

    /**
     * Listeners read this field on each event, so a new session applies from the next input, and
     * null stops forwarding.
     */
    public void setSession(InputEditorConnection newSession) {
        session = newSession;
    }

    /**
     * Closes the overlay if one is open; otherwise it only clears imeActive.
     */
    public void hideIme() {
        setImeActive(false);
    }

    /**
     * Passes the sound level straight to the speech orb.
     */
    public void setSpeechLevel(int level) {
        speechOrb.setSoundLevel(level);
    }
}
