/*
 * Callbacks for events arriving from the remote side of an input session. They cover connection
 * and session lifecycle, the start of an editor and later updates to its text, completions, focus
 * changes and key events. The rest deliver assorted typed values with no named meaning. Several
 * text and extracted-text updates pair their payload with a long id.
 */
package app.remote.control;

import android.os.Bundle;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.BuildInfo;
import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.ClientCapabilities;

import java.util.Map;

public interface RemoteInputListener {
    void onActionPerformed(int action, Bundle bundle);

    void onByteReceived(byte value);

    void onByteStateChanged(byte value);

    void onCommandReceived(ClientCapabilities clientCapabilities);

    void onCompletionsReceived(CompletionInfo[] completions);

    void onConnected();

    void onDataReceived(String name, int first, int second, byte[] data);

    void onDisconnected();

    /**
     * Delivers the editor's EditorInfo together with its current ExtractedText and two unnamed
     * boolean flags.
     */
    void onEditorStarted(EditorInfo editorInfo, boolean firstFlag, ExtractedText extractedText, boolean secondFlag);

    void onExtractedTextUpdated(long id, ExtractedText extractedText);

    void onFlagReceived(byte value);

    void onFocusChanged(boolean focused);

    void onIntReceived(int value);

    void onKeyEvent(int keyCode);

    void onLongIntReceived(long id, int value);

    void onLongTextReceived(long id, CharSequence text);

    void onReset();

    void onResultReceived(int code, String text, BuildInfo buildInfo);

    void onSequencedTextReceived(long id, CharSequence text);

    void onSessionEnded();

    /**
     * Map is a raw type, so its key and value types are not checked when compiling.
     */
    void onSessionInfoReceived(String first, String second, int firstValue, int secondValue, Map values);

    void onStringIntReceived(String text, int value);

    void onTextReceived(String text);

    void onTextUpdated(long id, CharSequence text);
}
