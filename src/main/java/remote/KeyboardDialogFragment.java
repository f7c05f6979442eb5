/*
 * Turns typing in a dialog's text box into remote key commands for the host that HostProvider
 * returns. The text watcher compares each new text with lastText, the text already forwarded, and
 * turns the difference into backspace commands and literal-text commands. A delete press on an
 * empty box also sends a backspace, and the search icon sends a select key. Backspaces and
 * literals go through CommandExecutor with a callback, while the select key goes through an
 * ObservableSource pipeline that works on the IO scheduler and is observed on the main thread.
 * onCreateDialog assigns inputBox, and onStart later uses it to focus the box and open the soft
 * keyboard.
 */
package remote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.efs.universal.tv.remote.alltvremote.control.R;

import request.CommandRequest;
import request.RemoteKey;

import payload.KeyPayload;

import java.util.ArrayDeque;

import executor.CommandCallback;
import executor.CommandExecutor;
import executor.CommandTask;

import scheduler.IoScheduler;
import mainscheduler.MainThreadScheduler;

import reactive.ObservableSource;

import provider.HostProvider;
import provider.RemoteCommand;

public class KeyboardDialogFragment extends DialogFragment {

    private EditText inputBox;
    /**
     * Starts empty to match the empty box. Each branch of onTextChanged updates it, so the next
     * change is compared with what the device has already received rather than with what the box
     * held earlier.
     */
    private String lastText = "";

    /**
     * Sends a backspace only when the editor action is DONE and it comes with a key-down event for
     * the delete key. For IME actions the event is often null; the NullPointerException from
     * event.getKeyCode is then caught and false is returned, so the default handling goes on.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        try {
            if (actionId == EditorInfo.IME_ACTION_DONE &&
                    event.getKeyCode() == KeyEvent.KEYCODE_DEL &&
                    event.getAction() == KeyEvent.ACTION_DOWN) {
                sendBackspace();
                return true; // Return true if you've handled the event
            }
        } catch (Exception ignored) {
        }
        return false; // Return false to allow the normal behavior
    }

    /**
     * Acts only when the box is empty. There a delete press changes no text, so the text watcher
     * never fires and this listener is the only path that sends the backspace. When text is
     * present, returning false lets the edit happen and onTextChanged sends the backspace, so one
     * press is not sent twice.
     */
    private boolean onKeyPressed(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                && inputBox.getText().length() == 0) {
            // Handle backspace key here
            sendBackspace();
            return true; // Return true if you've handled the event
        }

        return false; // Return false to allow the normal behavior
    }

    /**
     * Builds the key payload from the current host and the key's value and sends it as a keypress
     * command, without waiting for or reading the result.
     */
    private void sendKeyPress(RemoteKey key) {
        String host = HostProvider.getHost(getActivity());
        KeyPayload cmdPayload = new KeyPayload(host, key.getValue());

        sendCommand(new CommandRequest(cmdPayload,null), RemoteCommand.keypress);
    }

    /**
     * The task gets the application context rather than the fragment's context. It runs on the IO
     * scheduler, its result is delivered on the main thread, and ignoreResult then drops it.
     */
    private void sendCommand(CommandRequest request, RemoteCommand command) {
        ObservableSource.create(new CommandTask(getContext().getApplicationContext(), request, command))
                .subscribeOn(IoScheduler.get())
                .observeOn(MainThreadScheduler.get())
                .subscribe(result -> ignoreResult(result));
    }

    private static void ignoreResult(Object o) {}


    /**
     * Sends one backspace keypress. The callback is empty, so a failure is neither reported nor
     * retried.
     */
    private void sendBackspace() {
        String host = HostProvider.getHost(getActivity());
        KeyPayload payload = new KeyPayload(host, RemoteKey.BACKSPACE.getValue());
        CommandRequest requesr=new CommandRequest(payload,null);
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onFailure(CommandExecutor.CommandResult result) {

            }

            @Override
            public void onSuccess(RemoteCommand cmd, CommandExecutor.CommandResult result) {

            }
        };

        new CommandExecutor(requesr,callback).execute(new RemoteCommand[]{RemoteCommand.keypress});
    }

    /**
     * Prefixes the text with the literal key value and sends it as one keypress command. The
     * caller must already have encoded the text (Uri.encode or "%20"), because it is appended
     * unchanged.
     */
    private void sendLiteral(String text) {
        String host = HostProvider.getHost(getActivity());
        KeyPayload payload = new KeyPayload(host, RemoteKey.LIT_.getValue() + text);
        CommandRequest requesr=new CommandRequest(payload,null);
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onFailure(CommandExecutor.CommandResult result) {
                Log.d("sasas","error");
            }

            @Override
            public void onSuccess(RemoteCommand cmd, CommandExecutor.CommandResult result) {
                Log.d("sasas","OK");
            }
        };

        new CommandExecutor(requesr,callback).execute(new RemoteCommand[]{RemoteCommand.keypress});
        ArrayDeque keys=new ArrayDeque();
    }

    /**
     * Counts the leading characters the two strings share. For example, "abc" and "abx" give 2,
     * "ab" and "abcd" give 2, and an empty string gives 0.
     */
    private static int commonPrefixLength(String a, String b) {
        int n = Math.min(a.length(), b.length());
        int i = 0;
        while (i < n && a.charAt(i) == b.charAt(i)) {
            i++;
        }
        return i;
    }

    /**
     * Must run after inputBox has been assigned. It wires up the editor-action, key and text
     * listeners that together decide which edits reach the device.
     */
    private void setupTextWatcher() {
        inputBox.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        inputBox.setOnKeyListener((v, keyCode, event) -> onKeyPressed(v, keyCode, event));

        inputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String sourceText = s.toString();
                // A positive diff means characters were added and a negative one means characters
                // were removed. For example, "ab" to "abc" gives diff 1 and common 2.
                int diff = sourceText.length() - lastText.length();
                int common = commonPrefixLength(lastText, sourceText);

                // Clearing the box sends one backspace for each character the device last
                // received. For example, clearing "hello" sends five backspaces.
                if (sourceText.equals("")) {
                    diff = lastText.length() - sourceText.length();

                    for (int i = 0; i < diff; i++) {
                        sendBackspace();
                    }

                    lastText = sourceText;
                    return;
                } else if (Math.abs(diff) != 1 || common < Math.min(lastText.length(), sourceText.length())) {
                    // Text after the common prefix is erased, then the new text from there is sent
                    for (int i = common; i < lastText.length(); i++) {
                        // Sends one backspace for each old character after the shared prefix. For
                        // example, "abc" to "axc" gives common 1, so two backspaces are sent and
                        // then "xc". Identical text gives diff 0 and a common value equal to its
                        // length, so nothing is sent.
                        sendBackspace();
                    }
                    String addedText = sourceText.substring(common);
                    lastText = sourceText;
                    if (addedText.length() > 0) {
                        // Uri.encode percent-encodes the added text, so "a b" is sent as "a%20b".
                        sendLiteral(Uri.encode(addedText));
                    }
                    return;
                }

                String key = null;

                // One character added at the end sends the last character, e.g.
                // "ab" to "abc" sends "c".
                if (sourceText.length() > 0) {
                    key = sourceText.substring(sourceText.length() - 1);
                }

                // Removing one character at the end sends a single backspace, e.g. "abc" to "ab"
                // sends one. A typed key is always one character, so it never equals this marker.
                if (lastText.length() > sourceText.length()) {
                    key = "BACKSPACE";
                }

                // Updated before anything is sent, so the next callback compares against the text
                // this change produces.
                lastText = sourceText;

                if (key != null) {
                    if (key.equals("BACKSPACE")) {
                        sendBackspace();
                        return;
                    } else if (key.equals(" ")) {
                        // In this single-character path only a space is percent-encoded. Any other
                        // character reaches sendLiteral as typed.
                        key = "%20";
                    }

                    sendLiteral(key);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * requestFocus returns false when the view cannot take focus, and then no keyboard is
     * requested. Otherwise, 100 ms later, focus is requested again and showSoftInput is called
     * with SHOW_IMPLICIT.
     */
    private void focusInput(final View view) {
        // Only show the keyboard once the view took focus
        if (view.requestFocus()) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            // Delay the requestFocus and showSoftInput calls to ensure proper handling
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.requestFocus();
                    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the dialog be dismissed with the back key, in addition to the close button.
        setCancelable(true);
    }
    @Override
    public void onStart() {
        super.onStart();
        // onCreateDialog runs before onStart, so inputBox is already assigned here.
        focusInput(inputBox);
    }

    /**
     * The layout is inflated with no parent because the AlertDialog supplies the container.
     * setupTextWatcher runs right after inputBox is found, so listeners are in place before the
     * user can type.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View viewDialog = inflater.inflate(R.layout.dialog_fragment_test_input, null);
        inputBox = viewDialog.findViewById(R.id.text_box);

        setupTextWatcher();

        builder.setView(viewDialog);
        viewDialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardDialogFragment.this.dismiss();
            }
        });

        ImageView searchIcon = viewDialog.findViewById(R.id.search_icon_id);
        setupSearchIcon(searchIcon);

        return builder.create();
    }

    private void setupSearchIcon(ImageView searchIcon) {
        searchIcon.setOnClickListener(v -> onSearchClicked(v));
    }

    private void onSearchClicked(View view) {
        // The search icon confirms the typed text on the device by sending the select key.
        sendKeyPress(RemoteKey.SELECT);
    }
}
