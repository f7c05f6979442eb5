/*
 * Asks a list of ImageHeaderParser objects, in list order, for an image's orientation or its
 * ImageType, and stops at the first parser that gives an answer. Each public method takes one kind
 * of source (InputStream, ByteBuffer or ParcelFileDescriptorRewinder). It wraps the per-parser
 * call in a g_2 or h_2 callback that puts the source back at its starting point after the call. It
 * then hands that callback to d for orientation or h for type, and those two do the looping. -1
 * and UNKNOWN mean no answer, both from one parser and from the whole lookup. An IOException from
 * any parser ends the lookup and propagates to the caller.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public abstract class a_2 {

    /**
     * One orientation attempt against one parser; d treats a return of -1 as no answer and moves
     * on.
     */
    private interface g_2 {
        int a(ImageHeaderParser parser) throws IOException;
    }

    /**
     * One type attempt against one parser; h treats UNKNOWN as no answer and moves on.
     */
    private interface h_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Gets the orientation from a stream; a null stream yields -1 without consulting any parser.
     */
    public static int b(
            List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return -1;
        }

        // mark and reset below need mark support, so a stream lacking it is wrapped in a
        // RecyclableBufferedInputStream built with the pool; otherwise the caller's stream is used
        // as is.
        final InputStream toUse =
                !is.markSupported() ? new RecyclableBufferedInputStream(is, byteArrayPool) : is;
        // Up to 5 MB may be read before the stream is reset
        toUse.mark(5242880);
        return d(
                parsers,
                new g_2() {
                    @Override
                    public int a(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getOrientation(toUse, byteArrayPool);
                        } finally {
                            // Returning to the mark in finally lets the next parser start at the
                            // same byte even if this one threw or read far ahead.
                            toUse.reset();
                        }
                    }
                });
    }

    /**
     * Scans the parsers in order and returns the first result other than -1. For parsers answering
     * -1, 6, 3 the result is 6 and the third parser is never called. An empty list returns -1.
     */
    private static int d(
            List<ImageHeaderParser> parsers, g_2 orientationParser) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            int result = orientationParser.a(parser);
            if (result != -1) {
                return result;
            }
        }

        return -1;
    }

    /**
     * Gets the type from a stream, with the same null check, wrapping and mark/reset handling as
     * b; a null stream yields UNKNOWN.
     */
    public static ImageHeaderParser.ImageType f(
            List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool)
            throws IOException {

        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        final InputStream toUse =
                !is.markSupported() ? new RecyclableBufferedInputStream(is, byteArrayPool) : is;
        toUse.mark(5242880);
        return h(
                parsers,
                new h_2() {
                    @Override
                    public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getType(toUse);
                        } finally {
                            toUse.reset();
                        }
                    }
                });
    }

    /**
     * Gets the type from a ByteBuffer. No wrapping is needed because rewind sets the position back
     * to zero, which is where the next parser starts even if the buffer arrived at a later
     * position.
     */
    public static ImageHeaderParser.ImageType g(
            List<ImageHeaderParser> parsers, final ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        return h(
                parsers,
                new h_2() {
                    @Override
                    public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getType(buffer);
                        } finally {
                            // Rewind runs after every parser attempt, including one that throws.
                            buffer.rewind();
                        }
                    }
                });
    }

    /**
     * Same first-answer scan as d, with UNKNOWN as the no-answer value; an empty list returns
     * UNKNOWN.
     */
    private static ImageHeaderParser.ImageType h(
            List<ImageHeaderParser> parsers, h_2 typeParser) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type = typeParser.a(parser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Gets the orientation from a file descriptor. Each attempt rewinds, opens a new
     * FileInputStream on the descriptor and wraps it for buffering, so parsers never share a
     * stream.
     */
    public static int a(
            List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder,
            final ArrayPool byteArrayPool
    ) throws IOException {
        return d(
                parsers,
                new g_2() {
                    @Override
                    public int a(ImageHeaderParser parser) throws IOException {
                        // Starts null so the finally block skips release when opening or wrapping
                        // the stream throws.
                        RecyclableBufferedInputStream is = null;
                        int orientation;
                        try {
                            is = new RecyclableBufferedInputStream(
                                    new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                                    byteArrayPool);
                            orientation = parser.getOrientation(is, byteArrayPool);
                        } finally {
                            if (is != null) {
                                is.release();
                            }
                            // rewinder.rewindAndGet() is called again after every attempt, on success
                            // and on failure, before the next parser runs.
                            rewinder.rewindAndGet();
                        }
                        return orientation;
                    }
                });
    }

    /**
     * Gets the orientation from a ByteBuffer; null yields -1, and each attempt rewinds the buffer
     * to position zero in finally.
     */
    public static int c(
            List<ImageHeaderParser> parsers, final ByteBuffer buffer, final ArrayPool byteArrayPool)
            throws IOException {
        if (buffer == null) {
            return -1;
        }

        return d(
                parsers,
                new g_2() {
                    @Override
                    public int a(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getOrientation(buffer, byteArrayPool);
                        } finally {
                            buffer.rewind();
                        }
                    }
                });
    }

    /**
     * Opens a new stream per parser; the stream is released and rewinder.rewindAndGet() called even
     * when getType throws.
     */
    public static ImageHeaderParser.ImageType e(
            List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool)
            throws IOException {

        return h(
                parsers,
                new h_2() {
                    @Override
                    public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                        // Kept null until the wrapper exists, for the same reason as in a.
                        RecyclableBufferedInputStream is = null;
                        ImageHeaderParser.ImageType type;
                        try {
                            is =
                                    new RecyclableBufferedInputStream(
                                            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                                            byteArrayPool);
                            type = parser.getType(is);
                        } finally {
                            if (is != null) {
                                is.release();
                            }
                            rewinder.rewindAndGet();
                        }
                        return type;
                    }
                });
    }
}
