package its.backbone.frame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream of ITS frames or of binary structures, read in network
 * (big endian) or Intel (little endian) byte order.  At the end of the
 * stream the read methods throw {@link java.io.EOFException}.
 */
public class ItsInputStream {

    /**
     * A byte order: {@link ItsInputStream#NETWORKBYTEORDER} or
     * {@link ItsInputStream#INTELBYTEORDER}.
     */
    public static class ByteOrder {
        private boolean bigEndian;

        private ByteOrder(boolean bigEndian) {
            this.bigEndian = bigEndian;
        }
    }

    /** Big endian: the most significant byte comes first. */
    public static final ByteOrder NETWORKBYTEORDER = new ByteOrder(true);

    /** Little endian: the least significant byte comes first. */
    public static final ByteOrder INTELBYTEORDER = new ByteOrder(false);

    private DataInputStream in;
    private ByteOrder order;

    private ItsInputStream(InputStream in, ByteOrder order) {
        this.in = new DataInputStream(in);
        this.order = order;
    }

    /**
     * Creates a stream in network byte order that reads from the given stream.
     */
    public static ItsInputStream create(InputStream in) {
        return new ItsInputStream(in, NETWORKBYTEORDER);
    }

    /**
     * Creates a stream in the given byte order that reads the given bytes.
     */
    public static ItsInputStream create(byte[] data, ByteOrder order) {
        return new ItsInputStream(new ByteArrayInputStream(data), order);
    }

    /**
     * Reads an unsigned integer of n bytes (1 to 4).
     */
    public long readUnsignedInt(int n) throws IOException {
        return readBits(n);
    }

    /**
     * Reads a signed (two's complement) integer of n bytes (1 to 4).
     */
    public int readInt(int n) throws IOException {
        int shift = 64 - 8 * n;
        return (int) (readBits(n) << shift >> shift);
    }

    /**
     * Reads a 4 byte IEEE float.
     */
    public float readFloat() throws IOException {
        return Float.intBitsToFloat((int) readBits(4));
    }

    /**
     * Reads an 8 byte IEEE double.
     */
    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readBits(8));
    }

    /**
     * Reads n bytes of ASCII text; a NUL byte ends the string early
     * (the rest of the n bytes is read and dropped).
     */
    public String readAsciiString(int n) throws IOException {
        byte[] b = new byte[n];
        readFully(b);
        int length = 0;
        while (length < n && b[length] != 0) length++;
        return new String(b, 0, length, "US-ASCII");
    }

    /**
     * Skips n bytes.
     */
    public void skipBytes(int n) throws IOException {
        in.skipBytes(n);
    }

    /**
     * Returns the number of bytes that can be read without blocking.
     */
    public int available() throws IOException {
        return in.available();
    }

    /**
     * Closes the stream.
     */
    public void close() throws IOException {
        in.close();
    }

    /**
     * Reads exactly b.length bytes.
     */
    void readFully(byte[] b) throws IOException {
        in.readFully(b);
    }

    // reads n bytes as an unsigned number in this stream's byte order
    private long readBits(int n) throws IOException {
        byte[] b = new byte[n];
        readFully(b);
        long value = 0;
        for (int i = 0; i < n; i++) {
            int k = order.bigEndian ? i : n - 1 - i;
            value = (value << 8) | (b[k] & 0xff);
        }
        return value;
    }
}
