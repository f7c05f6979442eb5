/*
 * Turns one received frame into at most one RemoteInputListener call, chosen by the type byte.
 * decode checks the version and wraps the payload region of the array without copying it. It then
 * reads the fields in the order the listener call takes them, using the helper readers here and
 * ParcelCodec for strings, text, extracted text and bundles. Every read advances the one shared
 * buffer position, so the reads must stay in wire order. No state is kept between calls.
 */
package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import android.os.Bundle;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;

import app.remote.control.RemoteInputListener;

import java.nio.ByteBuffer;

/**
 * Decodes one frame from the TV (version byte, type byte, payload length, payload) and hands its
 * values to a {@link RemoteInputListener}. Payloads hold the listener call's arguments in order,
 * encoded as {@link app.remote.control.PacketBuilder} encodes them.
 */
public abstract class FrameDecoder {

    /**
     * These are values of the type byte at frame[1]; 2 and 13 to 19 are unassigned, so decode
     * returns false for them.
     */
    public static final byte CONFIGURE_RESULT = 1;
    public static final byte CAPABILITIES = 3;
    public static final byte SHOW_IME = 4;
    public static final byte HIDE_IME = 5;
    public static final byte COMPLETIONS = 6;
    public static final byte BUNDLE = 7;
    public static final byte ASSET = 8;
    public static final byte BUG_REPORT_STATUS = 9;
    public static final byte VOICE_STATE = 10;
    public static final byte VOICE_LEVEL = 11;
    public static final byte DEVELOPER_STATUS = 12;
    /** Replies to the keyboard queries, each with the query's request id. */
    public static final byte CAPS_MODE_REPLY = 20;
    public static final byte TEXT_BEFORE_REPLY = 21;
    public static final byte TEXT_AFTER_REPLY = 22;
    public static final byte SELECTED_TEXT_REPLY = 23;
    public static final byte EXTRACTED_TEXT_REPLY = 24;

    /**
     * Decodes the frame of the given length. Returns false for a frame of another version or an
     * unknown type; a payload shorter than its type needs throws BufferUnderflowException.
     */
    public static boolean decode(byte[] frame, int length, RemoteInputListener listener) {
        // The position starts after the four header bytes and the limit is length itself, so reads
        // past the frame's end throw BufferUnderflowException even when the array is longer. A
        // length under 4 makes wrap throw IndexOutOfBoundsException before the version check runs.
        ByteBuffer buffer = ByteBuffer.wrap(frame, 4, length - 4);
        // Only version 1 is understood; header bytes 2 and 3 are not read here, because the length
        // argument already bounds the payload.
        if (frame[0] != 1) {
            return false;
        }
        // Example: frame {1, 9, 0, 1, 5} with length 5 reaches BUG_REPORT_STATUS, and decode calls
        // onByteReceived(5).
        switch (frame[1]) {
            case CONFIGURE_RESULT: {
                int code = buffer.getInt();
                String text = ParcelCodec.readString(buffer);
                // The build info is read last and is null when its flag byte is non-zero.
                listener.onResultReceived(code, text, readBuildInfo(buffer));
                return true;
            }
            case CAPABILITIES: {
                ClientCapabilities capabilities = new ClientCapabilities();
                // Each flag takes one byte, and any non-zero value means true; the fields are set
                // directly because ClientCapabilities is in the same package.
                capabilities.appSwitch = buffer.get() != 0;
                capabilities.interactive = buffer.get() != 0;
                listener.onCommandReceived(capabilities);
                return true;
            }
            case SHOW_IME: {
                // A null editor info uses up only its flag byte, so the restarting flag comes
                // next.
                EditorInfo editorInfo = readEditorInfo(buffer);
                boolean restarting = buffer.get() != 0;
                // Java evaluates arguments left to right, so the extracted text is read before the
                // trailing flag byte, which matches the wire order.
                listener.onEditorStarted(editorInfo, restarting, ParcelCodec.readExtractedText(buffer), buffer.get() != 0);
                return true;
            }
            case HIDE_IME:
                listener.onSessionEnded();
                return true;
            case COMPLETIONS: {
                // The count comes first as an int; a negative count throws
                // NegativeArraySizeException.
                CompletionInfo[] completions = new CompletionInfo[buffer.getInt()];
                for (int i = 0; i < completions.length; i++) {
                    long id = buffer.getLong();
                    int position = buffer.getInt();
                    // Each entry is an id (long), a position (int), then text and label in that
                    // order, which left-to-right argument evaluation keeps.
                    completions[i] = new CompletionInfo(id, position, ParcelCodec.readText(buffer), ParcelCodec.readText(buffer));
                }
                listener.onCompletionsReceived(completions);
                return true;
            }
            case BUNDLE: {
                int action = buffer.getInt();
                Bundle bundle = new Bundle();
                // A negative result from readBundle rejects the frame without calling the
                // listener, although the action int has already been read.
                if (ParcelCodec.readBundle(buffer, bundle) < 0) {
                    return false;
                }
                listener.onActionPerformed(action, bundle);
                return true;
            }
            case ASSET: {
                String name = ParcelCodec.readString(buffer);
                int first = buffer.getInt();
                int second = buffer.getInt();
                // The data length is an int prefix; if fewer bytes than that are left, buffer.get
                // throws BufferUnderflowException.
                byte[] data = new byte[buffer.getInt()];
                buffer.get(data);
                listener.onDataReceived(name, first, second, data);
                return true;
            }
            case BUG_REPORT_STATUS:
                listener.onByteReceived(buffer.get());
                return true;
            case VOICE_STATE:
                listener.onByteStateChanged(buffer.get());
                return true;
            case VOICE_LEVEL:
                listener.onIntReceived(buffer.getInt());
                return true;
            case DEVELOPER_STATUS:
                listener.onFlagReceived(buffer.get());
                return true;
            case CAPS_MODE_REPLY:
                // The request id (long) comes before the value here and in the four reply types
                // below.
                listener.onLongIntReceived(buffer.getLong(), buffer.getInt());
                return true;
            case TEXT_BEFORE_REPLY:
                listener.onLongTextReceived(buffer.getLong(), ParcelCodec.readText(buffer));
                return true;
            case TEXT_AFTER_REPLY:
                listener.onTextUpdated(buffer.getLong(), ParcelCodec.readText(buffer));
                return true;
            case SELECTED_TEXT_REPLY:
                listener.onSequencedTextReceived(buffer.getLong(), ParcelCodec.readText(buffer));
                return true;
            case EXTRACTED_TEXT_REPLY:
                listener.onExtractedTextUpdated(buffer.getLong(), ParcelCodec.readExtractedText(buffer));
                return true;
            default:
                return false;
        }
    }

    /** A present flag (0), then fingerprint, id, manufacturer, model and sdk; null when flagged absent. */
    static BuildInfo readBuildInfo(ByteBuffer buffer) {
        if (buffer.get() != 0) {
            return null;
        }
        BuildInfo info = new BuildInfo();
        info.fingerprint = ParcelCodec.readString(buffer);
        info.id = ParcelCodec.readString(buffer);
        info.manufacturer = ParcelCodec.readString(buffer);
        info.model = ParcelCodec.readString(buffer);
        info.sdk = buffer.getInt();
        return info;
    }

    /**
     * Reads a flag byte and returns null when it is non-zero. Otherwise it reads three ints, three
     * texts, the two selection ints, the package-name string and the field id, in that order.
     */
    static EditorInfo readEditorInfo(ByteBuffer buffer) {
        if (buffer.get() != 0) {
            return null;
        }
        EditorInfo info = new EditorInfo();
        info.inputType = buffer.getInt();
        info.imeOptions = buffer.getInt();
        info.actionId = buffer.getInt();
        info.actionLabel = ParcelCodec.readText(buffer);
        info.hintText = ParcelCodec.readText(buffer);
        info.label = ParcelCodec.readText(buffer);
        info.initialSelStart = buffer.getInt();
        info.initialSelEnd = buffer.getInt();
        info.packageName = ParcelCodec.readString(buffer);
        info.fieldId = buffer.getInt();
        return info;
    }
}
