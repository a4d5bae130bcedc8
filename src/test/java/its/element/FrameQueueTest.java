/*
 * Checks that FrameQueue hands frames out first in, first out whatever their type, and that remove
 * blocks until a frame is added.
 */
package its.element;

import static org.junit.Assert.*;

import its.backbone.frame.ItsFrame;
import org.junit.Test;

public class FrameQueueTest {

    @Test
    public void framesComeOutInOrderAndRemoveWaitsForAdd() throws Exception {
        FrameQueue q = new FrameQueue();
        ItsFrame a = new ItsFrame((short) 10, new byte[] {1});
        ItsFrame b = new ItsFrame((short) 1, new byte[] {2});
        q.add(a);
        q.add(b);
        assertSame(a, q.remove());
        assertSame(b, q.remove());

        ItsFrame[] got = new ItsFrame[1];
        // remove on the empty queue runs on its own thread; if it is interrupted, got[0] stays
        // null and the last assertion fails.
        Thread t = new Thread(() -> {
            try {
                got[0] = q.remove();
            } catch (InterruptedException e) {
            }
        });
        t.start();
        // 200 ms gives the thread time to reach remove and block there.
        Thread.sleep(200);
        assertTrue("remove returned before any add", t.isAlive());
        ItsFrame c = new ItsFrame((short) 11, new byte[0]);
        q.add(c);
        t.join(2000);
        assertFalse(t.isAlive());
        assertSame(c, got[0]);
    }
}
