/*
 * Tests writing and reading ItsFrame through ItsOutputStream and ItsInputStream, and the typed
 * reads of ItsInputStream. The first test round-trips two frames, then expects EOFException past
 * the end and on a truncated stream, and BadMagicException when one header byte is flipped. The
 * second writes the same fields big-endian and little-endian and reads them back with the matching
 * byte order.
 */
package its.backbone.frame;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.nio.ByteBuffer;
import org.junit.Test;

public class ItsFrameTest {

    @Test
    public void framesRoundTripAndBadStreamsFail() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ItsOutputStream out = new ItsOutputStream(bytes);
        ItsFrame a = new ItsFrame((short) 11, "abc".getBytes());
        // Flags are checked after the read; the timeout is written but not checked.
        a.setFlags(1);
        a.setTimeout((short) 180);
        a.write(out);
        // A frame with empty data, to check that a zero-length body round-trips.
        new ItsFrame((short) 1, new byte[0]).write(out);
        byte[] wire = bytes.toByteArray();

        ItsInputStream in = ItsInputStream.create(new ByteArrayInputStream(wire));
        ItsFrame f = new ItsFrame();
        // The same ItsFrame object is reused for every read, so each read replaces the last
        // frame's fields.
        f.read(in);
        assertEquals(11, f.getType().toShort());
        assertEquals(1, f.getFlags());
        assertEquals("abc", new String(f.getData()));
        f.read(in);
        assertEquals(1, f.getType().toShort());
        assertEquals(0, f.getFlags());
        assertEquals(0, f.getData().length);
        try {
            f.read(in);
            fail("read past the end");
        } catch (EOFException e) {
        }

        byte[] cut = new byte[17]; // the first header and part of its data
        System.arraycopy(wire, 0, cut, 0, cut.length);
        in = ItsInputStream.create(new ByteArrayInputStream(cut));
        try {
            f.read(in);
            fail("read a truncated frame");
        } catch (EOFException e) {
        }

        // Flipping the low bit of the second byte is expected to break the magic and raise
        // BadMagicException.
        wire[1] ^= 1;
        try {
            f.read(ItsInputStream.create(new ByteArrayInputStream(wire)));
            fail("read a frame with a bad magic");
        } catch (BadMagicException e) {
        }
    }

    @Test
    public void structFieldsReadInBothByteOrders() throws Exception {
        for (int i = 0; i < 2; i++) {
            ByteBuffer b = ByteBuffer.allocate(29);
            b.order(i == 0 ? java.nio.ByteOrder.BIG_ENDIAN : java.nio.ByteOrder.LITTLE_ENDIAN);
            // The fields take 1+2+4+2+4+4+8 bytes, and the four string bytes fill the buffer to
            // 29.
            b.put((byte) -3).putShort((short) -2).putInt(-5).putShort((short) 0xfffe).putInt(-2);
            b.putFloat(1.5f).putDouble(-2.25).put("ab\0c".getBytes());
            ItsInputStream in = ItsInputStream.create(b.array(),
                i == 0 ? ItsInputStream.NETWORKBYTEORDER : ItsInputStream.INTELBYTEORDER);
            assertEquals(-3, in.readInt(1));
            assertEquals(-2, in.readInt(2));
            assertEquals(-5, in.readInt(4));
            assertEquals(0xfffe, in.readUnsignedInt(2));
            // The four bytes of -2 read as unsigned give 4294967294, hence the long literal.
            assertEquals(0xfffffffeL, in.readUnsignedInt(4));
            assertEquals(1.5f, in.readFloat(), 0);
            assertEquals(-2.25, in.readDouble(), 0);
            // Skipping 'a' leaves "b\0c"; readAsciiString(3) returns only "b", stopping at the
            // NUL, yet consumes all three bytes.
            in.skipBytes(1);
            assertEquals(3, in.available());
            assertEquals("b", in.readAsciiString(3));
            assertEquals(0, in.available());
        }
    }
}
