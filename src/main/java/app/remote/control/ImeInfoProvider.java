package app.remote.control;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

/**
 * Gives the remote keyboard the TV's current text field and its text.
 */
public interface ImeInfoProvider {

    EditorInfo getEditorInfo();

    ExtractedText getExtractedText();
}
