/*
 * Declares the editing operations a remote text session can perform on a text field, using
 * Android's input method types. Most of its methods share name, parameters and return type with
 * android.view.inputmethod.InputConnection. closeConnection, clearSelection, clearComposition and
 * moveCursor have no counterpart there.
 */
package app.remote.control;

import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

public interface InputEditorConnection {
    boolean beginBatchEdit();

    boolean clearSelection();

    void clearComposition();

    boolean commitCompletion(CompletionInfo completionInfo);

    boolean commitText(CharSequence text, int newCursorPosition);

    void closeConnection();

    void moveCursor(int first, int second);

    boolean deleteSurroundingText(int beforeLength, int afterLength);

    boolean endBatchEdit();

    boolean finishComposingText();

    int getCursorCapsMode(int reqModes);

    /**
     * Takes the same ExtractedTextRequest and flags that PacketBuilder.buildExtractedTextPacket
     * writes out field by field.
     */
    ExtractedText getExtractedText(ExtractedTextRequest extractedTextRequest, int flags);

    CharSequence getSelectedText(int flags);

    CharSequence getTextAfterCursor(int length, int flags);

    CharSequence getTextBeforeCursor(int length, int flags);

    boolean performEditorAction(int editorAction);

    boolean requestCursorUpdates(int cursorUpdateMode);

    boolean setComposingRegion(int start, int end);

    boolean setComposingText(CharSequence text, int newCursorPosition);

    boolean setSelection(int start, int end);
}
