/*
 * Mirrors the keyboard's edits on a local EditText to an interceptor. setEditorInfo and
 * setInterceptor only store values; onCreateInputConnection reads them when the keyboard connects,
 * so setEditorInfo restarts input to apply new attributes. Each edit on the returned wrapper goes
 * to the interceptor and then to the local connection, whose result is returned. Editor actions
 * and cursor-update requests go to the interceptor alone.
 */
package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The phone's keyboard for the TV's text field: a local field that takes the field's editor info
 * and hands every edit the keyboard makes to the interceptor as well as to itself, so the TV's field
 * and the local copy change together.
 */
public class OldImeInterceptView extends AppCompatEditText {

    /** Receives the keyboard's edits: the calls of an input connection. */
    public interface ImeInterceptorCallbacks extends InputConnection {
    }

    /**
     * The wrapper reads this field on each call, but a null here when the keyboard connects leaves
     * the keyboard on the plain local connection, so nothing is forwarded until input restarts.
     */
    private ImeInterceptorCallbacks interceptor;
    /**
     * Copied into the keyboard's attributes each time a connection is created; while null, the
     * EditText's own attributes stand.
     */
    private EditorInfo editorInfo;

    public OldImeInterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptor(ImeInterceptorCallbacks interceptor) {
        this.interceptor = interceptor;
    }

    /** The TV field's input type, action and hint, given to the keyboard; null for a plain field. */
    public void setEditorInfo(EditorInfo editorInfo) {
        this.editorInfo = editorInfo;
        // The keyboard then asks for a new connection, so onCreateInputConnection runs again and
        // the new type, action and hint take effect.
        imm().restartInput(this);
    }

    public void showKeyboard() {
        // The input method manager shows the keyboard for the focused view, so focus is taken
        // before asking.
        requestFocus();
        imm().showSoftInput(this, 0);
    }

    public void hideKeyboard() {
        imm().hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public void setCompletions(CompletionInfo[] completions) {
        imm().displayCompletions(this, completions);
    }

    /**
     * Looked up on each call rather than kept, so it always comes from the view's current context.
     */
    private InputMethodManager imm() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Called first so the EditText fills outAttrs with its defaults; the TV's five values
        // below then override them.
        InputConnection local = super.onCreateInputConnection(outAttrs);
        if (editorInfo != null) {
            outAttrs.inputType = editorInfo.inputType;
            outAttrs.imeOptions = editorInfo.imeOptions;
            outAttrs.actionId = editorInfo.actionId;
            outAttrs.actionLabel = editorInfo.actionLabel;
            outAttrs.hintText = editorInfo.hintText;
        }
        // Without a local connection or an interceptor, there is nothing to mirror, and the
        // keyboard gets the local connection as is.
        if (local == null || interceptor == null) {
            return local;
        }
        return new InputConnectionWrapper(local, true) {
            @Override
            public boolean beginBatchEdit() {
                // The interceptor's return value is ignored here and in the other mirrored calls;
                // the caller sees only the local connection's result.
                interceptor.beginBatchEdit();
                return super.beginBatchEdit();
            }

            @Override
            public boolean endBatchEdit() {
                interceptor.endBatchEdit();
                return super.endBatchEdit();
            }

            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                interceptor.commitText(text, newCursorPosition);
                return super.commitText(text, newCursorPosition);
            }

            @Override
            public boolean commitCompletion(CompletionInfo text) {
                interceptor.commitCompletion(text);
                return super.commitCompletion(text);
            }

            @Override
            public boolean setComposingText(CharSequence text, int newCursorPosition) {
                interceptor.setComposingText(text, newCursorPosition);
                return super.setComposingText(text, newCursorPosition);
            }

            @Override
            public boolean setComposingRegion(int start, int end) {
                interceptor.setComposingRegion(start, end);
                return super.setComposingRegion(start, end);
            }

            @Override
            public boolean finishComposingText() {
                interceptor.finishComposingText();
                return super.finishComposingText();
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                interceptor.deleteSurroundingText(beforeLength, afterLength);
                return super.deleteSurroundingText(beforeLength, afterLength);
            }

            @Override
            public boolean setSelection(int start, int end) {
                interceptor.setSelection(start, end);
                return super.setSelection(start, end);
            }

            @Override
            public boolean performEditorAction(int editorAction) {
                // The local field never runs the action; the keyboard gets the interceptor's
                // result.
                return interceptor.performEditorAction(editorAction);
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                interceptor.sendKeyEvent(event);
                return super.sendKeyEvent(event);
            }

            @Override
            public boolean requestCursorUpdates(int cursorUpdateMode) {
                // Answered only by the interceptor, so cursor updates come from its side rather
                // than the local field.
                return interceptor.requestCursorUpdates(cursorUpdateMode);
            }

            /** Cut and paste change the local text first; the interceptor then sends it whole. */
            @Override
            public boolean performContextMenuAction(int id) {
                // Returns true when either side handled the id.
                boolean done = super.performContextMenuAction(id);
                return interceptor.performContextMenuAction(id) || done;
            }
        };
    }
}
