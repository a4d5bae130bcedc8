/*
 * Checks that OutputQueue lets each reader, identified by its OutputCookie, read at its own pace.
 * A new cookie that first reads after frames were added gets only the latest frame of each type,
 * while the cookie that tried a get before any frame existed later receives every frame.
 */
package its.element;

import static org.junit.Assert.*;

import its.backbone.frame.ItsFrame;
import java.io.InterruptedIOException;
import org.junit.Test;

public class OutputQueueTest {

    private static ItsFrame frame(int type, String text) {
        return new ItsFrame((short) type, text.getBytes());
    }

    private static void assertGets(OutputQueue q, OutputCookie c, String... texts) throws Exception {
        for (String text : texts) {
            assertEquals(text, new String(q.get(c).getData()));
        }
    }

    @Test
    public void lateClientFirstGetsLatestFrameOfEachType() throws Exception {
        OutputQueue q = new OutputQueue();
        // With a 50 ms timeout, a get with nothing new throws InterruptedIOException instead of
        // blocking.
        q.setTimeout(50);
        OutputCookie early = new OutputCookie();
        try {
            q.get(early);
            fail("get of an empty queue did not time out");
        } catch (InterruptedIOException e) {
        }
        q.add(frame(10, "s1"));
        q.add(frame(1, "d1"));
        q.add(frame(11, "c"));
        q.add(frame(10, "s2"));
        q.add(frame(1, "d2"));
        OutputCookie late = new OutputCookie();
        // One frame per type: c is the only type 11, s2 replaces s1 and d2 replaces d1, and they
        // come in the order they were added.
        assertGets(q, late, "c", "s2", "d2");
        q.add(frame(1, "d3"));
        assertGets(q, late, "d3");
        // The early cookie is not cut short and reads all six frames in order.
        assertGets(q, early, "s1", "d1", "c", "s2", "d2", "d3");

        try {
            q.get(late);
            fail("get after the last frame did not time out");
        } catch (InterruptedIOException e) {
        }
        // With the interrupt flag set, get throws InterruptedException instead of waiting.
        Thread.currentThread().interrupt();
        try {
            q.get(early);
            fail("interrupted get returned");
        } catch (InterruptedException e) {
        }
    }
}
