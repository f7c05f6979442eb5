/*
 * Checks that a PacketBuilder whose build failed with a BufferOverflowException can still build a
 * packet from another thread. This shows that the failed call released the lock it held.
 */
package app.remote.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.nio.BufferOverflowException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PacketBuilderTest {

    @Test
    public void aPacketPastTheBufferLeavesTheLockFreeForOtherThreads() throws Exception {
        PacketBuilder builder = new PacketBuilder();
        char[] text = new char[70000];
        Arrays.fill(text, 'a');
        try {
            builder.buildTextCommand(new String(text), 1);
            fail("a 70000 byte packet can't fit");
        } catch (BufferOverflowException expected) {
            // the text is past the 65535 bytes a packet holds
        }

        ExecutorService other = Executors.newSingleThreadExecutor();
        try {
            // The two-second get would end in a TimeoutException if the failed text build had left
            // the lock held by the test thread.
            byte[] packet = other.submit(() -> builder.buildSequencedPacket(23, 0)).get(2, TimeUnit.SECONDS);
            assertEquals(20, packet.length);
            assertEquals(16, packet[3]);
        } finally {
            other.shutdownNow();
        }
    }
}
