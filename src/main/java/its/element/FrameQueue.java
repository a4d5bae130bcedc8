package its.element;

import its.backbone.frame.ItsFrame;
import its.util.ErrorLogger;
import its.util.Queue;

/** A FrameQueue is an object that temporarily stores incoming
  {@link its.backbone.frame.ItsFrame} objects but maintains their order.
*/

public class FrameQueue
implements FrameTarget
{
  private Queue q;

  /** Create a new, empty FrameQueue.
    */
  public FrameQueue() {
    q = new Queue();
  }


  /** Removes and returns the next available frame.  This method
    waits until there is at least one frame available.
    @return The next sequential frame in the queue.
    @exception java.lang.InterruptedException This wraps the
      InterruptedException thrown by the underlying thread
      the FrameQueue uses to wait for data.
    */
  public ItsFrame remove()
  throws InterruptedException
  {
    // The length is checked before the removal, so it still counts the frame being taken. The
    // recovery message appears only after a high warning.
    if (q.length() <= warningLow && gaveWarning) {
      ErrorLogger.warning("ITS Frame Queue seems to have recovered -\nlength has gone down to "
	+ warningLow + " frames.");
      gaveWarning = false;
    }
    return (ItsFrame) q.remove();
  }


  /** Adds a new frame to the end of this queue.
    @param newFrame The data to add.
    */
  public void add(ItsFrame newFrame) {
    q.add(newFrame);
    
    // With the defaults one warning is given at 100 frames; no further one is given until the
    // queue has drained to 50 or less.
    if (q.length() >= warningHigh && !gaveWarning) {
      ErrorLogger.warning("Warning: the ITS Frame Queue now contains " + warningHigh + "\n"
	+ "incoming frames.  This probably indicates that the program is processing\n"
	+ "frames too slowly to keep up with the stream's incoming rate.  If this\n"
	+ "performance problem is not addressed, the program will run out of memory.");
      gaveWarning = true;
    }
  }

  /** 
   * FrameQueues will generate warning messages when the number of frames in
   * the queue passes warningHigh and then again when it falls below warningLow.
   * This mechanism guarantees that the warning messages are not propagated to
   * the log file too often; they are only generated when the number of frames
   * goes over a "new" high number.  By setting warningHigh really high, clients
   * can effectively disable this feature.
   *
   * The ITS defaults are a warningLow of 50 and a warningHigh of 100.
   *
   * @param low At what point ITS thinks the queue				    
   * 			has "recovered" from a bad backup.
   * @param high At what point ITS complains that the queue is getting too
   *			long.
  */
  public void setWarningLimits(int low, int high) {
    // The gaveWarning flag is kept, so new limits affect only later adds and removes.
    warningLow = low;
    warningHigh = high;
  }


  int warningLow = 50;
  int warningHigh = 100;
  private boolean gaveWarning = false;
}
