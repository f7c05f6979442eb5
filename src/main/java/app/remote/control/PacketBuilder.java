/*
 * Serializes remote-input messages into byte arrays with a 4-byte header: a version byte of 1, a
 * type byte, and a big-endian 16-bit payload length. Every build method creates a PacketWriter,
 * chains typed writes, then calls finish. The writer's constructor takes the static PACKET_LOCK
 * and clears the static PACKET_BUFFER; finish or a failed write releases it. This way builds from
 * any thread or instance go one at a time through a single buffer. Most type-18 packets put a
 * sub-command byte right after the header.
 */
package app.remote.control;

import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedTextRequest;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class PacketBuilder {
    /**
     * Prebuilt packets whose header already holds length 0, except PACKET_9 and PACKET_10, which
     * declare length 4 and carry the four bytes 1, 0, 0, 0.
     */
    private static final byte[] PACKET_5 = new byte[]{1, 5, 0, 0};
    private static final byte[] PACKET_6 = new byte[]{1, 6, 0, 0};
    private static final byte[] PACKET_7 = new byte[]{1, 7, 0, 0};
    private static final byte[] PACKET_9 = new byte[]{1, 9, 0, 4, 1, 0, 0, 0};
    private static final byte[] PACKET_10 = new byte[]{1, 10, 0, 4, 1, 0, 0, 0};
    private static final byte[] PACKET_11 = new byte[]{1, 11, 0, 0};
    private static final byte[] PACKET_12 = new byte[]{1, 12, 0, 0};
    public static final byte[] PACKET_21 = new byte[]{1, 21, 0, 0};
    private static final byte[] PACKET_20 = new byte[]{1, 20, 0, 0};
    public static final byte[] PACKET_28 = new byte[]{1, 28, 0, 0};
    public static final byte[] PACKET_29 = new byte[]{1, 29, 0, 0};
    /**
     * Per-instance counter, read and advanced only by buildSequencedPacket; it starts at 0.
     */
    long sequenceNumber = 0;
    /**
     * 65539 bytes is the 4-byte header plus 65535, the largest payload an unsigned 16-bit length
     * can describe. A write past it throws BufferOverflowException, which put answers by releasing
     * the lock and rethrowing.
     */
    public static final ByteBuffer PACKET_BUFFER = ByteBuffer.allocate(65539);
    public static final ReentrantLock PACKET_LOCK = new ReentrantLock();

    private class PacketWriter {
        public PacketWriter(byte type) {
            // A second build on a thread that already holds the lock, such as a nested
            // PacketWriter, is refused: the lock is released and an exception thrown, because the
            // shared buffer would otherwise be cleared in the middle of a packet.
            if (PACKET_LOCK.isHeldByCurrentThread()) {
                PACKET_LOCK.unlock();
                throw new RuntimeException(String.format("Thread %s already building packet", new Object[]{Thread.currentThread().toString()}));
            }
            // The lock stays held until finish or a failed write. A build that does neither leaves
            // every other thread blocked here.
            PACKET_LOCK.lock();
            PACKET_BUFFER.clear();
            writeHeader(type);
        }

        public byte[] finish() {
            updateLength();
            ByteBuffer byteBuffer = PACKET_BUFFER;
            // Copies only the bytes written so far, so the returned packet does not change when
            // the next build clears the buffer.
            byte[] packet = new byte[byteBuffer.position()];
            System.arraycopy(byteBuffer.array(), byteBuffer.arrayOffset(), packet, 0, byteBuffer.position());
            // Unlocking only after the copy keeps another thread from clearing the buffer while it
            // is being read.
            PACKET_LOCK.unlock();
            return packet;
        }

        // Header: version byte, packet type, payload length filled in by updateLength()
        private void writeHeader(byte type) {
            writeByte((byte) 1).writeByte(type).writeShort((short) 0);
        }

        // Payload length excludes the 4-byte header
        private void updateLength() {
            ByteBuffer byteBuffer = PACKET_BUFFER;
            // This absolute put at index 2 leaves the position unchanged. Example: buildCommand9
            // writes 4 header bytes, 1 sub-command byte and a 4-byte int, so the position is 9 and
            // the length field becomes 5.
            byteBuffer.putShort(2, (short) (byteBuffer.position() - 4));
        }

        public PacketWriter writeShort(short value) {
            return put(() -> PACKET_BUFFER.putShort(value));
        }

        public PacketWriter writeInt(int value) {
            return put(() -> PACKET_BUFFER.putInt(value));
        }

        // A leading 0 marks a present string followed by its length and bytes, 1 marks null
        public PacketWriter writeString(CharSequence text) {
            return put(() -> {
            if (text != null) {
                // Uses the platform default charset and writes the byte count, not the character
                // count, so a multi-byte character makes the length exceed text.length(). Example:
                // "ab" becomes 0, then 0 0 0 2, then its two bytes, 7 bytes in all.
                byte[] bytes = text.toString().getBytes();
                PACKET_BUFFER.put((byte) 0);
                PACKET_BUFFER.putInt(bytes.length);
                PACKET_BUFFER.put(bytes);
            } else {
                PACKET_BUFFER.put((byte) 1);
            }
            });
        }

        public PacketWriter writeByte(byte value) {
            return put(() -> PACKET_BUFFER.put(value));
        }

        public PacketWriter writeBytes(byte[] data) {
            return put(() -> PACKET_BUFFER.put(data));
        }

        public PacketWriter writeBoolean(boolean value) {
            return put(() -> PACKET_BUFFER.put(value ? (byte) 1 : (byte) 0));
        }

        public PacketWriter writeLong(long value) {
            return put(() -> PACKET_BUFFER.putLong(value));
        }

        // A write that fails (a packet past the buffer) gives the lock back before it throws
        private PacketWriter put(Runnable write) {
            try {
                write.run();
            } catch (RuntimeException e) {
                PACKET_LOCK.unlock();
                throw e;
            }
            return this;
        }
    }

    /**
     * Type 19 with a single boolean byte: 5 bytes in all, length 1.
     */
    public byte[] buildBooleanPacket(boolean value) {
        PacketWriter writer = new PacketWriter((byte) 19);
        writer.writeBoolean(value);
        return writer.finish();
    }

    public byte[] buildCommand10(int first, int second) {
        PacketWriter writer = new PacketWriter((byte) 18);
        writer.writeByte((byte) 10).writeInt(first).writeInt(second);
        return writer.finish();
    }

    public byte[] buildCommand11(int first, int second) {
        PacketWriter writer = new PacketWriter((byte) 18);
        writer.writeByte((byte) 11).writeInt(first).writeInt(second);
        return writer.finish();
    }

    /**
     * Same layout as buildCommand13 except for the sub-command byte: 4 + 1 + 8 + 4 + 4 = 21 bytes,
     * length 17.
     */
    public byte[] buildCommand12(long id, int first, int second) {
        PacketWriter writer = new PacketWriter((byte) 18);
        writer.writeByte((byte) 12).writeLong(id).writeInt(first).writeInt(second);
        return writer.finish();
    }

    public byte[] buildCommand13(long id, int first, int second) {
        PacketWriter writer = new PacketWriter((byte) 18);
        writer.writeByte((byte) 13).writeLong(id).writeInt(first).writeInt(second);
        return writer.finish();
    }

    public byte[] buildCommand14(long id, int value) {
        PacketWriter writer = new PacketWriter((byte) 18);
        writer.writeByte((byte) 14).writeLong(id).writeInt(value);
        return writer.finish();
    }

    public byte[] buildCommand16(long id, int value) {
        PacketWriter writer = new PacketWriter((byte) 18);
        writer.writeByte((byte) 16).writeLong(id).writeInt(value);
        return writer.finish();
    }

    /**
     * Writes the request's fields in the order token, flags, hintMaxLines, hintMaxChars, then the
     * call's own flags. That gives 4 + 1 + 8 + 20 = 33 bytes, length 29.
     */
    public byte[] buildExtractedTextPacket(long id, ExtractedTextRequest extractedTextRequest, int flags) {
        PacketWriter writer = new PacketWriter((byte) 18);
        writer.writeByte((byte) 15)
                .writeLong(id)
                .writeInt(extractedTextRequest.token)
                .writeInt(extractedTextRequest.flags)
                .writeInt(extractedTextRequest.hintMaxLines)
                .writeInt(extractedTextRequest.hintMaxChars)
                .writeInt(flags);
        return writer.finish();
    }

    /**
     * Type 14 copies the given bytes unchanged with no length prefix of their own, so the header
     * length is their only boundary. Data longer than 65535 bytes overflows the buffer.
     */
    public byte[] buildRawPacket(byte[] data) {
        PacketWriter writer = new PacketWriter((byte) 14);
        writer.writeBytes(data);
        return writer.finish();
    }

    /**
     * Type 13 with three ints and no sub-command byte: 16 bytes, length 12.
     */
    public byte[] buildTripleIntPacket(int first, int second, int third) {
        PacketWriter writer = new PacketWriter((byte) 13);
        writer.writeInt(first).writeInt(second).writeInt(third);
        return writer.finish();
    }

    public byte[] buildCommand9(int value) {
        PacketWriter writer = new PacketWriter((byte) 18);
        writer.writeByte((byte) 9).writeInt(value);
        return writer.finish();
    }

    public byte[] buildCommand1(int value) {
        PacketWriter writer = new PacketWriter((byte) 18);
        writer.writeByte((byte) 1);
        writer.writeInt(value);
        return writer.finish();
    }

    /**
     * Type 2 carries the sequence it is given; buildSequencedPacket supplies it from the counter.
     */
    public byte[] buildPacket(long sequence, int first, int second) {
        PacketWriter writer = new PacketWriter((byte) 2);
        writer.writeLong(sequence).writeInt(first).writeInt(second);
        return writer.finish();
    }

    /**
     * Post-increment: the first call sends sequence 0 and leaves the counter at 1, and the next
     * call sends 1.
     */
    public byte[] buildSequencedPacket(int first, int second) {
        long sequence = this.sequenceNumber;
        this.sequenceNumber = 1 + sequence;
        return buildPacket(sequence, first, second);
    }

    /**
     * Returns the shared constant itself, not a copy, so a caller that changes the array changes
     * it for every later caller too.
     */
    public byte[] getPacket11() {
        return PACKET_11;
    }

    public byte[] buildCommand8() {
        PacketWriter writer = new PacketWriter((byte) 18);
        writer.writeByte((byte) 8);
        return writer.finish();
    }

    public byte[] buildCommand7() {
        PacketWriter writer = new PacketWriter((byte) 18);
        writer.writeByte((byte) 7);
        return writer.finish();
    }

    public byte[] buildCommand4(int first, int second) {
        PacketWriter writer = new PacketWriter((byte) 18);
        writer.writeByte((byte) 4).writeInt(first).writeInt(second);
        return writer.finish();
    }

    public byte[] getPacket12() {
        return PACKET_12;
    }

    /**
     * Identical to buildTextPacket except for sub-command 2 instead of 3. A null text is written
     * as the single byte 1.
     */
    public byte[] buildTextCommand(CharSequence text, int value) {
        PacketWriter writer = new PacketWriter((byte) 18);
        writer.writeByte((byte) 2).writeString(text).writeInt(value);
        return writer.finish();
    }

    public byte[] getPacket29() {
        return PACKET_29;
    }

    /**
     * Type 0 layout: two ints, the two given bytes, two zero bytes, then the string. With a null
     * text the packet is 4 + 8 + 4 + 1 = 17 bytes.
     */
    public byte[] buildInitPacket(int firstValue, int secondValue, byte firstByte, byte secondByte, String text) {
        PacketWriter writer = new PacketWriter((byte) 0);
        writer.writeInt(firstValue)
                .writeInt(secondValue)
                .writeByte(firstByte)
                .writeByte(secondByte)
                .writeByte((byte) 0)
                .writeByte((byte) 0)
                .writeString(text);
        return writer.finish();
    }

    /**
     * Writes id and position first, then text and label through writeString. A completion with a
     * null label still encodes, and its packet ends in byte 1.
     */
    public byte[] buildCompletionPacket(CompletionInfo completionInfo) {
        PacketWriter writer = new PacketWriter((byte) 18);
        writer.writeByte((byte) 6)
                .writeLong(completionInfo.getId())
                .writeInt(completionInfo.getPosition())
                .writeString(completionInfo.getText())
                .writeString(completionInfo.getLabel());
        return writer.finish();
    }

    public byte[] getPacket28() {
        return PACKET_28;
    }

    public byte[] buildTextPacket(CharSequence text, int value) {
        PacketWriter writer = new PacketWriter((byte) 18);
        writer.writeByte((byte) 3).writeString(text).writeInt(value);
        return writer.finish();
    }

    /**
     * Sub-command byte only: 5 bytes with length 1, the same as buildCommand7 and buildCommand8.
     */
    public byte[] buildCommand5() {
        PacketWriter writer = new PacketWriter((byte) 18);
        writer.writeByte((byte) 5);
        return writer.finish();
    }
}
