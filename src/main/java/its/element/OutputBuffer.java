package its.element;

import its.backbone.frame.ItsFrame;
import its.backbone.frame.ItsOutputStream;
import its.util.ErrorLogger;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.util.Date;

/** An OutputBuffer manages the process of sending frames to an
  individual client.
  <p>
  When a new client connects to a {@link its.element.ConnectionDaemon}, the
  ConnectionDaemon creates a new OutputBuffer object.
  The OutputBuffer then writes to the client through the
  Socket provided by the {@link java.net.ServerSocket#accept} method.
  <p>
  OutputBuffers read incoming data from the shared {@link its.element.OutputQueue}
  and write it to the client's stream, each in its own thread.
  If their connections are broken or lost, they shut themselves down.
  */

public class OutputBuffer
implements Runnable
{
  private OutputQueue data;
  private Socket client;
  private ConnectionDaemon parent;
  private ItsOutputStream clientStream;
  private BufferedOutputStream clientBuffer;
  private OutputCookie cookie;
  private Date startDate;
  private boolean stayAlive = true;

  private Thread obThread;
  private String hostAddress;
  /**
   * Shared by all OutputBuffers and used only to number thread names.
   */
  private static int threadCount = 0;

  /** Create a new OutputBuffer and start it reading data.
    @param dataQueue The queue it will read data from.
    @param clientSocket A socket connecting to the client.
    @param cd The ConnectionDaemon that owns this OutputBuffer.  This is used so that
    the OutputBuffer can free up slots when it goes away.
    @exception java.io.IOException The OutputBuffer cannot open communication
      with the clientSocket.
    */
  public OutputBuffer(OutputQueue dataQueue, Socket clientSocket, ConnectionDaemon cd)
    throws IOException
  {
    data = dataQueue;
    client = clientSocket;
    parent = cd;
    cookie = new OutputCookie();
    startDate = new Date();
    hostAddress = client.getInetAddress().getHostAddress();

    // set up a buffered data stream to the client
    clientBuffer = new BufferedOutputStream(client.getOutputStream());
    // Frames pass through the buffer, so nothing reaches the client until a flush.
    clientStream = new ItsOutputStream(clientBuffer);

    // to make clearer log output, number the Output Buffer objects
    synchronized (OutputBuffer.class) {
      // The class lock keeps two daemons from incrementing the shared counter at the same time.
      threadCount++;
    }
    obThread = new Thread(this, "OutputBuffer " + threadCount);
    // The thread is created in the caller's thread and so joins its ThreadGroup, which is how
    // ConnectionDaemon counts and interrupts buffers.
    obThread.start();
  }

  /**
    This reads frames from the incoming data stream and writes them to
    the client until the connection breaks or the thread is interrupted.
    */
  public void run() {
    ErrorLogger.status(obThread.getName() + ": opening stream to " + hostAddress);

    while (stayAlive) {
      ItsFrame theFrame;

      // try getting data from the input queue.  Note that we'll always
      // either get a frame, an InterruptedException, or an InterruptedIOException.


      try {
        // The cookie belongs to this buffer alone and is passed on every get from the shared
        // queue.
        theFrame = data.get(cookie);
      }

      // if some other thread interrupts us, exit gracefully.
      catch (InterruptedException e) {
	exit();
        // Jumps to the loop test, which exit() has made false.
        continue;
      }

      // if we receive an InterruptedIOException, then we gave up on trying
      // to get a frame out of the queue.  So wait for 10 msec on the
      // socket; if it times out then just go back to the start of the loop
      // and try the data queue again.  If the read returns -1, that's a
      // sign that the stream on the other end has closed, so you need to
      // shut down too.
      catch (InterruptedIOException e) {
	try {
	  // The socket is otherwise only written, so a short probe read is the only way to notice that
	  // the client hung up. Any byte read is discarded.
	  client.setSoTimeout(10);
	  if (client.getInputStream().read() == -1) {
	    exit();
	  }
	}

	// if the read times out, just keep looping.
	catch (InterruptedIOException ioe) { } // ignore


	//if any other kind of IO error occurs, exit gracefully
	catch (Exception f) {
	  exit();
	}

	continue; // back to top of loop
      }

      // if you haven't broken out of the loop yet, then you have a frame
      // to write.
      try {
	theFrame.write(clientStream);
	// The flush after every frame sends it now instead of leaving it in the buffer.
	clientBuffer.flush();
      }

      // if writing fails (for example a broken pipe), give up on it.
      catch (Exception e) {
	exit();
      }

      // if some other thread interrupted this OutputBuffer while it was writing,
      // then shut down cleanly.
      if (obThread.isInterrupted()) {
	// isInterrupted() does not clear the flag, so an interrupt during a write is seen here.
	exit();
      }
    }
  }


  /** Get the Socket this OutputBuffer uses to talk to the client.
    */
  public Socket getSocket() {
    return client;
  }

  /** To help catch bad clients that hang onto sockets forever,
    this method returns the date on which the OutputBuffer was created.
    */
  public Date getStartDate() {
    return startDate;
  }

  /** Stop completely: end the sending loop, free the client's slot
    and close the connection to the client.
    */
  public void exit() {
    // The loop stops at its next test; the frame in progress is not resent.
    stayAlive = false;
    closeConnection();
  }

  private void closeConnection() {
    ErrorLogger.status(obThread.getName() + ": closing stream to " + hostAddress);

    // The slot must be released before client is nulled, because freeResources reads the client's
    // address.
    parent.freeResources(client);

    try {
      client.close();
    }
    catch (Exception e) {
      ErrorLogger.warning(e);
    }
    client = null;
  }
}
