/*
 * Decodes values from a ByteBuffer and reads framed messages from an InputStream. readText reads a
 * null flag, then a length-prefixed byte run; readString and readExtractedText build on it, and
 * readBundle calls readString for every entry name and string value. readFrame reads a 4-byte
 * header whose last two bytes give the body length, then reads the body through readFully.
 * Failures come back as negative codes: -10 for a bad bundle, -2 for a too-small array and -5 for
 * a closed or failing stream. A length that is negative or too long inside a buffer throws
 * BufferUnderflowException.
 */
package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import android.os.Bundle;
import android.view.inputmethod.ExtractedText;

import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Static methods to decode platform objects from a byte buffer.
 *
 */
public abstract class ParcelCodec {

    /**
     * Reads a length-prefixed text from the buffer, or null if the null flag is set.
     */
    static CharSequence readText(ByteBuffer buffer) {
        // Any non-zero first byte means a null text. A zero byte means a 4-byte length and that
        // many bytes follow.
        byte nullFlag = buffer.get();
        if (nullFlag != 0)
            return null;

        int length = buffer.getInt();
        // The length is checked against remaining() before allocating, so a bad length throws an
        // underflow instead of allocating a huge or negative array.
        if (length < 0 || length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }

        byte[] str = new byte[length];
        buffer.get(str, 0, length);
        // The bytes are decoded with the platform default charset.
        return new String(str);
    }

    /**
     * Reads its own null flag, then the text through readText, which reads a second flag. Six ints
     * follow in this order: startOffset, partialStartOffset, partialEndOffset, selectionStart,
     * selectionEnd, flags.
     */
    static ExtractedText readExtractedText(ByteBuffer buffer) {
        byte nullFlag = buffer.get();
        if (nullFlag != 0)
            return null;

        ExtractedText extractedText = new ExtractedText();
        extractedText.text = readText(buffer);
        extractedText.startOffset = buffer.getInt();
        extractedText.partialStartOffset = buffer.getInt();
        extractedText.partialEndOffset = buffer.getInt();
        extractedText.selectionStart = buffer.getInt();
        extractedText.selectionEnd = buffer.getInt();
        extractedText.flags = buffer.getInt();

        return extractedText;
    }

    static String readString(ByteBuffer buffer) {
        CharSequence readTextSequence = readText(buffer);
        if (readTextSequence != null) {
            return readTextSequence.toString();
        } else {
            return null;
        }
    }

    static int readBundle(ByteBuffer buffer, Bundle callback) {
        int dataType = buffer.getInt();

        // Example: a header of 0x00fb0003 gives type 0x00fb0000 and size 3 from its low byte. It
        // passes both checks, and 3 is returned on success.
        int type = dataType & 0xffff0000;

        // Must be equal to either 0x00fb0000 or 0x03e90000
        if (type != 0x00fb0000 && type != 0x03e90000) {
            return - 10;
        }

        int size = dataType & 0x0000FF;
        if (size <= 0 || size > 4)
            return - 10;

        /* Read all the data types */
        short tmpPos = buffer.getShort();
        // tmpPos is the entry count. One type byte per entry is read first, then each entry's name
        // and value follow in the same order.
        if (tmpPos < 0 || tmpPos > buffer.remaining()) {
            throw new BufferUnderflowException();
        }

        byte[] data = new byte[tmpPos];
        buffer.get(data);

        String dataName = "";
        for (int i = 0; i < tmpPos; i++) {
            dataName = readString(buffer);
            if (dataName == null)
                return - 10;
            int type1 = data[i] ;
            switch (type1) {
                case 0 : /* VALUE_BYTE */
                    callback.putByte(dataName, buffer.get());
                    break;
                case 1 : /* VALUE_SHORT */
                    callback.putShort(dataName, buffer.getShort());
                    break;
                case 2 : /* VALUE_INT */
                    callback.putInt(dataName, buffer.getInt());
                    break;
                case 3 : /* VALUE_LONG */
                    callback.putLong(dataName, buffer.getLong());
                    break;
                case 4 : /* VALUE_FLOAT */
                    callback.putFloat(dataName, buffer.getFloat());
                    break;
                case 5 : /* VALUE_BOOLEAN */
                    // Only a byte value of 1 counts as true; any other value is stored as false.
                    callback.putBoolean(dataName, buffer.get() == 1);
                    break;
                case 6 : /* VALUE_STRING */
                    // A null string value is stored as a null entry under its name.
                    callback.putString(dataName, readString(buffer));
                    break;
                default : /* incorrect value type */
                    // A type byte outside 0 to 6 stops decoding with -10, and entries already put
                    // stay in the bundle.
                    return - 10;
            }

        }

        return size;
    }

    public static int readFrame(InputStream inputStream, byte[] frame) {
        if (frame.length < 4) {
            return -2;
        }

        {
            // read the 4-byte header
            int result = readFully(inputStream, frame, 0, 4);
            // Only a disconnect is checked here; otherwise readFully has read all 4 header bytes.
            if (-5 == result) {
                // the stream was closed on the other end
                return -5;
            }
        }
        // Bytes 2 and 3 form an unsigned big-endian body length. For example 0x01, 0x02 gives 258,
        // so the full frame is 262 bytes.
        int messageLength = ((frame[2] & 0xff) << 8) | (frame[3] & 0xff);
        boolean resized = false;
        // When the array is too small, the body is still read into a new local array, so the
        // stream ends up past this frame. The caller still gets -2 and its own array holds only
        // the header.
        if (frame.length < 4 + messageLength) {
            frame = new byte[4 + messageLength];
            resized = true;
        }

        {
            int result = readFully(inputStream, frame, 4, messageLength);
            if (-5 == result) {
                return -5;
            }
        }

        if (!resized) {
            return messageLength + 4/*header*/;
        } else {
            return -2;
        }
    }

    /**
     * Loops because InputStream.read may return fewer bytes than asked. Returns length once every
     * byte is in, or -5 on end of stream or on any exception.
     */
    private static int readFully(InputStream inputStream, byte[] frame, int offset, int length) {
        int count = 0;
        int bytesRead = 0;
        try {
            while (bytesRead < length) {
                count = inputStream.read(frame, offset + bytesRead, length - bytesRead);
                if (count < 0) {
                    // -5 - disconnect
                    return -5;
                }
                bytesRead += count;
            }
        } catch (Exception ex) {
            // a read failure loses the connection, like a disconnect
            return -5;
        }

        return bytesRead;
    }
}
