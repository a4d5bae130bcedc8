package its.util;

import java.util.Vector;

/**
 * A first-in, first-out queue of objects that threads can share;
 * remove waits until there is an object to remove.
 */
public class Queue {
  private Vector items = new Vector();

  /** Adds an object to the end of the queue.
    @param o The object to add.
    */
  public synchronized void add(Object o) {
    items.addElement(o);
    notifyAll();
  }

  /** Removes and returns the first object, waiting until there is one.
    @exception java.lang.InterruptedException The waiting thread was interrupted.
    */
  public synchronized Object remove()
  throws InterruptedException
  {
    while (items.isEmpty()) {
      wait();
    }
    Object o = items.firstElement();
    items.removeElementAt(0);
    return o;
  }

  /** Returns the number of objects in the queue. */
  public synchronized int length() {
    return items.size();
  }
}
