/*
 * These tests cover ParcelCodec.readFrame using hand-built frames. Each frame has a 4-byte header
 * (a 1, a type byte, and a 16-bit big-endian payload length) followed by its payload. The tests
 * check that a frame longer than 32767 bytes is read whole and that the next frame still lines up.
 * They also check that both an exhausted stream and a read error mid-frame return -5.
 */
package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

public class ParcelCodecTest {

    private static byte[] frame(int type, int length) {
        byte[] frame = new byte[4 + length];
        frame[0] = 1;
        frame[1] = (byte) type;
        // For 40000 (0x9C40) the high byte is 0x9C, which is negative as a Java byte. The length
        // comes out as 40000 only if it is read as unsigned.
        frame[2] = (byte) (length >> 8);
        frame[3] = (byte) length;
        for (int i = 4; i < frame.length; i++) {
            // Each payload byte is filled with its own index, so a copied byte can be checked by
            // position.
            frame[i] = (byte) i;
        }
        return frame;
    }

    @Test
    public void readsFramesPast32767BytesWholeAndStaysInStep() {
        byte[] big = frame(7, 40000);
        byte[] next = frame(9, 1);
        InputStream in = new SequenceInputStream(new ByteArrayInputStream(big), new ByteArrayInputStream(next));
        // 65539 is 4 + 65535, the largest frame that a 16-bit length allows.
        byte[] buffer = new byte[65539];

        // The count returned includes the header: 4 + 40000 = 40004.
        assertEquals(40004, ParcelCodec.readFrame(in, buffer));
        assertEquals(big[40003], buffer[40003]);
        assertEquals(5, ParcelCodec.readFrame(in, buffer));
        assertEquals(9, buffer[1]);
        // Both frames have been consumed, so the empty stream yields -5.
        assertEquals(-5, ParcelCodec.readFrame(in, buffer));
    }

    @Test
    public void aReadErrorInsideAFrameIsADisconnect() {
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        };
        // Only 50 of the frame's 104 bytes arrive before the next read throws.
        InputStream in = new SequenceInputStream(new ByteArrayInputStream(frame(7, 100), 0, 50), failing);

        assertEquals(-5, ParcelCodec.readFrame(in, new byte[65539]));
    }
}
