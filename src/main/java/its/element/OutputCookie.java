package its.element;

import java.util.Vector;

/** An OutputCookie is one client's place in an {@link its.element.OutputQueue}:
  which frames it still has to get.  A new cookie joins the queue at its
  first {@link its.element.OutputQueue#get}.
  */

public class OutputCookie {

  /** The last frame the client got, or null before the client joined. */
  OutputQueue.Entry last;

  /** Frames queued before the client joined that it still has to get. */
  Vector pending;
}
