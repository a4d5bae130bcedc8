package its.backbone.frame;

import java.io.IOException;

/**
 * A frame of the ITS stream: a type, flags, a timeout and the data.
 * <p>
 * On the wire (network byte order) a frame is the 4 byte magic
 * 0x49545346 ("ITSF"), the 2 byte type, the 4 byte flags, the 2 byte
 * timeout, the 4 byte length of the data, and then the data.
 */
public class ItsFrame {

    // the number every frame on the wire starts with
    private static final int MAGIC = 0x49545346;

    private ItsFrameType type;
    private int flags = 0;
    private short timeout = 0;
    private byte[] data;

    /**
     * Creates an empty frame, to be filled by {@link #read}.
     */
    public ItsFrame() {
        this((short) 0, new byte[0]);
    }

    /**
     * Creates a frame of the given type holding the given data.
     */
    public ItsFrame(short type, byte[] data) {
        this.type = new ItsFrameType(type);
        this.data = data;
    }

    /**
     * Reads the next frame of the stream into this frame.
     * @exception java.io.EOFException The stream ended.
     * @exception BadMagicException The frame does not start with the magic.
     */
    public void read(ItsInputStream in) throws IOException, ItsException {
        int magic = in.readInt(4);
        if (magic != MAGIC)
            throw new BadMagicException("bad frame magic 0x" + Integer.toHexString(magic));
        type = new ItsFrameType((short) in.readInt(2));
        flags = in.readInt(4);
        timeout = (short) in.readInt(2);
        data = new byte[in.readInt(4)];
        in.readFully(data);
    }

    /**
     * Writes this frame to the stream.
     */
    public void write(ItsOutputStream out) throws IOException {
        out.writeInt(MAGIC);
        out.writeShort(type.toShort());
        out.writeInt(flags);
        out.writeShort(timeout);
        out.writeInt(data.length);
        out.write(data);
    }

    /**
     * Returns the frame's type.
     */
    public ItsFrameType getType() {
        return type;
    }

    /**
     * Returns the frame's data.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Returns the frame's flags (flag 1: the data is gzip-compressed).
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Sets the frame's flags.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Sets the timeout in seconds that the frame carries to its receivers.
     */
    public void setTimeout(short timeout) {
        this.timeout = timeout;
    }
}
