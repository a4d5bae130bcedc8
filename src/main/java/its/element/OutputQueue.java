package its.element;

import its.backbone.frame.ItsFrame;

import java.io.InterruptedIOException;
import java.util.Vector;

/** An OutputQueue holds the frames a server sends to its clients, each
  client reading at its own pace with its own {@link its.element.OutputCookie}.
  <p>
  Every client gets every frame queued after it joined.  A client that joins
  late first gets the latest frame of each type queued before it (for SDD: the
  schema, the contents, the extractor and the last data frame), in queue order.
  Frames that every client has got are left to the garbage collector.
  */

public class OutputQueue {

  /** A frame in the queue, linked to the frame queued after it. */
  static class Entry {
    ItsFrame frame;
    Entry next;

    Entry(ItsFrame frame) {
      this.frame = frame;
    }
  }

  private Entry tail = new Entry(null);
  private Vector latest = new Vector(); // the latest frame of each type, in queue order
  private int timeout = 10000;

  /** Add a frame at the end of the queue and wake the waiting clients.
    @param frame The frame to send.
    */
  public synchronized void add(ItsFrame frame) {
    tail.next = new Entry(frame);
    tail = tail.next;

    short type = frame.getType().toShort();
    for (int i = 0; i < latest.size(); i++) {
      if (((ItsFrame) latest.elementAt(i)).getType().toShort() == type) {
        latest.removeElementAt(i);
        break;
      }
    }
    latest.addElement(frame);

    notifyAll();
  }

  /** Get the next frame for the client that holds the cookie, waiting
    at most the timeout for one.
    @param cookie The client's place in the queue.
    @return The next frame for that client.
    @exception java.io.InterruptedIOException No frame came within the timeout.
    @exception java.lang.InterruptedException The waiting thread was interrupted.
    */
  public synchronized ItsFrame get(OutputCookie cookie)
  throws InterruptedException, InterruptedIOException
  {
    if (cookie.last == null) {
      cookie.last = tail;
      cookie.pending = (Vector) latest.clone();
    }
    if (!cookie.pending.isEmpty()) {
      ItsFrame frame = (ItsFrame) cookie.pending.firstElement();
      cookie.pending.removeElementAt(0);
      return frame;
    }

    long end = System.currentTimeMillis() + timeout;
    while (cookie.last.next == null) {
      long left = end - System.currentTimeMillis();
      if (timeout > 0 && left <= 0) {
        throw new InterruptedIOException("no frame within " + timeout + " ms");
      }
      wait(timeout > 0 ? left : 0);
    }
    cookie.last = cookie.last.next;
    return cookie.last.frame;
  }

  /** Set how long get waits for a frame before it gives up.
    @param ms The timeout in milliseconds; 0 waits for ever.
    */
  public synchronized void setTimeout(int ms) {
    timeout = ms;
  }
}
