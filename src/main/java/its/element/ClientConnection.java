package its.element;

import its.backbone.frame.BadMagicException;
import its.backbone.frame.ItsException;
import its.backbone.frame.ItsFrame;
import its.backbone.frame.ItsInputStream;
import its.util.ErrorLogger;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;

/** A ClientConnection manages communications between a client ITS element
  (such as a MultiReceiver, SingleReceiver, or Monitor) and a server ITS
  element (such as an Emitter or Relay).  The ClientConnection assumes that
  the client wants only the data stream as a sequence of ItsFrame objects.
  There are no provisions for sending any commands to the server.
  <p>
  The ClientConnection jealously guards its connection to the Server.  If it
  detects any communication problems, it closes and reopens the connection.  A
  connection from a server can die in many ways.  If the server has crashed, then
  this program will read an EOFException.  (The operating system on the server
  machine may have crashed without properly closing the socket, so in some
  cases, this program might learn of the downed server only because of a
  SocketException thrown by the Socket.setSoTimeout method.)  It is also
  possible that the connection has been broken without the server crashing;
  perhaps someone has pulled the server's network cable or turned off the
  power to the network hub.  In this case, the server is healthy, but the
  local machine cannot connect to it.  In this case, the ClientConnection
  will get a NoRouteToHostException.
  <p>
  In all cases, when the ClientConnection detects a communication problem,
  it first sleeps for initialBackoff milliseconds.  (In other words, the first time
  the ClientConnection sees a communication problem, it pauses for one second
  and then tries the connection again.)  If the connection fails again, then
  the ClientConnection waits for twice as long as it did before ("exponential
  back-off"), and this repeats until a the ClientConnection waits for maxBackoff
  milliseconds.  (By default, maxBackoff is 64,000.  This means
  that the ClientConnection would have tried at 1-second intervals, and then
  at 2-second, 4-second, 8-second, 16-second, 32-second, and 64-second intervals.)  Once it reaches the
  maximum back-off time, it will continue trying to reconnect at that
  interval indefinitely.  Clients can change these limits with the setter
  methods.  Beware, though, that heavy network usage can result from
  too many clients retrying their connections at too short
  an interval.
 */
public class ClientConnection {

  /**
   * Backoff values are milliseconds; with these defaults the waits are 1, 2, 4, 8, 16, 32 and then
   * 64 seconds, repeating at 64.
   */
  private int initialBackoff = 1000;
  private int maxBackoff = 64000;
  /**
   * maxAttempt and attemptForever change together in setMaxAttempt: 0 always pairs with
   * attemptForever true.
   */
  private int maxAttempt = 0;
  private boolean attemptForever = true;
  private int timeout = 180000; // default is three minutes = 180 seconds = 180000 ms
  
  // states
  private final int UNCONNECTED = 0; // not connected at all
  private final int CONNECTING = 1; // trying to connect
  private final int SLEEPING = 2; // sleeping between connect attempts
  private final int CONNECTED = 3; // connected, so reading data

  /**
   * Written only through setState, but read directly by connect, read and setTimeout.
   */
  private int state = UNCONNECTED; // defaults to unconnected

  private Socket serverSocket;
  private InetAddress serverAddress;
  private int serverPort;

  private ItsInputStream serverInputStream;

  /** Create a new ClientConnection and attempt to set up a TCP/IP connection to
    the given host and port, with timeout, backoff, and retry parameters at
    default values.  This returns as soon as it even once tries to connect, even
    if the server is not up at that time; once this method returns, the
    ClientConnection will have already tried at least once to contact the server.
   @param host The hostname of the server to connect to.
   @param port The TCP/IP port of the server to connect to.
   @see #setMaxAttempt
   @see #setTimeout
   @see #setMaxBackoff
   @see #setInitialBackoff
   */
  public ClientConnection(InetAddress host, int port) throws IOException {
    this.serverAddress = host; 
    this.serverPort = port;

    // try to connect once.  A NoRouteToHostException is thrown back to the
    // caller; any other failure just leaves the connection unconnected, so
    // that a later connect or read will try again.

    try {
      // Only one attempt here; retries and backoff happen only in connect().
      attemptConnect();
    }

    // special case for NoRouteToHostException; update state, then pass it
    // up the chain
    catch (NoRouteToHostException e) {
	// attemptConnect may have left the state at CONNECTING; resetting it makes the next read() go
	// through connect().
	state = UNCONNECTED;
	throw e;
    }

    // if the connection fails, just make sure that we have set the state correctly
    catch (IOException e) {
 	state = UNCONNECTED;
    }
  }


  /** Create a new ClientConnection and attempt to set up a TCP/IP connection to
    the given host and port, with timeout, backoff, and retry parameters at
    default values.  This returns as soon as it even once tries to connect, even
    if the server is not up at that time; once this method returns, the
    ClientConnection will have already tried at least once to contact the server.
   @param host The hostname of the server to connect to.
   @param port The TCP/IP port of the server to connect to.
   @exception java.net.UnknownHostException The server hostname cannot be resolved
     into an IP address.
   @see #setMaxAttempt
   @see #setTimeout
   @see #setMaxBackoff
   @see #setInitialBackoff
   */
  public ClientConnection(String host, int port) 
  throws IOException
  {
    // Name resolution happens before any connection attempt, so an UnknownHostException reaches
    // the caller with nothing opened.
    this(InetAddress.getByName(host), port);
  }

  /** This is the method that does the actual connection work; it neither
    catches nor rethrows any exceptions */
  private void attemptConnect() throws IOException {
      setState(CONNECTING);

      serverSocket = new Socket(serverAddress, serverPort);
      // Without a timeout a silent server would block read() forever; with it the read fails with
      // InterruptedIOException and read() reconnects.
      serverSocket.setSoTimeout(timeout); 

      setState(CONNECTED);
      serverInputStream = ItsInputStream.create(serverSocket.getInputStream()); 
  }


  /** Contact the server and set up the TCP/IP connection.  This may involve multiple
    attempts if the server is refusing connections for some reason (usually because
    the server has already reached its maximum number of connections, but also possibly
    because of an Access Denied message or a port error).
    <p>
    If the ClientConnection is already connected to the server, then this method does
    nothing.  If not, then it makes multiple attempts to establish a connection according
    to the backoff parameters described in this class's documentation.
    @exception its.backbone.frame.ItsException If the connection cannot be established.
    */
  public void connect()
  throws ItsException
  {
    if (state == CONNECTED) {
      return; // already connected; nothing to do!
    }

    // ok, we need to make a connection.  
    int attempt = 0;
    // The backoff restarts at initialBackoff on every call; it does not carry over from an earlier
    // connect().
    int sleepTime = initialBackoff;

    ErrorLogger.status("Attempting connection to " +
	serverAddress.getHostName() + " " + serverPort);
    while (true) {
      try {
	attemptConnect();
        ErrorLogger.status("Successfully connected to " +
		serverAddress.getHostName() + " " + serverPort);
        return; // success!
      }
      
      // if the attempt failed, then sleep for the current amount of time.
      catch (IOException e) {
        // attempt counts failures, so with maxAttempt 3 the fourth failure gives up: 4 tries and 3
        // sleeps in all.
        attempt++;

	// if maxAttempt is not 0 and the number of attempts has
	// exceeded the maximum, then quit!
	if (!attemptForever
	    && attempt > maxAttempt) {
	  // Closing releases any half-opened socket and leaves the state UNCONNECTED before the
	  // exception is thrown.
	  close();
	  ErrorLogger.status("ClientConnection.connect: giving up after " +
	      maxAttempt + " attempts");
	  throw new ItsException("connect giving up after " + 
	      maxAttempt + " attempts");
	}

	// if we've gotten this far, it's time to sleep for a while
	// and then resume trying trying
        try {
	  setState(SLEEPING);
	  // An interrupt only cuts this sleep short and is logged; the loop keeps retrying.
	  Thread.sleep(sleepTime);
        } catch (InterruptedException f) {
          ErrorLogger.status(f.getMessage());
        }

        // With the defaults the sleeps go 1000, 2000, 4000, ..., 64000 and then stay at 64000.
        sleepTime = adjustSleepTime(sleepTime);
      }
    }
  }


  /** Read the next frame from the data stream.  
    The ClientConnection will automatically reopen the connection for you.  If the
    reopened connection fails repeatedly, the ClientConnection will automatically back off
    and try again at higher intervals, just like the connect method does.
    <p>
    If an I/O error occurs after the connection has been closed, this method
    does not reconnect; it returns the frame it was reading as it stands.
    @exception its.backbone.frame.ItsException The connection could not be
      reestablished.
    @see its.backbone.frame.ItsException
    @see its.backbone.frame.ItsFrame
    */
  public ItsFrame read()
  throws ItsException
  {
    // The first read connects lazily, so a constructor that failed to connect is recovered here.
    if (state != CONNECTED) connect();

    ItsFrame theFrame = null;

    while (true) {
      try {
        // A new frame on each pass means a partly filled frame from a failed read is never read
        // into again.
        theFrame = new ItsFrame();
        theFrame.read(serverInputStream);
        break;
      } catch (EOFException e) {
        ErrorLogger.status("ClientConnection.read: server closed connection");
      } catch (InterruptedIOException e) {
        // Integer division: 180000 ms is logged as 180 seconds, and any timeout under 1000 ms as
        // 0.
        ErrorLogger.status("ClientConnection.read: timed out after " +
		(timeout/1000) + " seconds");
      }catch (BadMagicException e) {
        ErrorLogger.status("ClientConnection.read: bad magic number in frame");
      } catch (Exception e) {
	
	// if the connection has already been closed, don't try to
	// reopen it; hand the frame back to the caller instead.
       if (e instanceof IOException
	  && state == UNCONNECTED) {
	    // UNCONNECTED here means close() ran, for example from another thread while this read was
	    // blocked; the frame is returned as far as it was read, with no reconnect.
	    return theFrame;
	}

        ErrorLogger.status("ClientConnection.read: " + e);
      }

      // if we caught an exception, then we have failed
      // so reset the connection and try again
      close();
      // close() must come first: connect() returns at once while the state is still CONNECTED. If
      // connect gives up, its ItsException leaves read().
      connect();
    }

    return theFrame;
  }


  /** Close the connection to the server.  Use this if you know that you
    will not need the connection again for a long time.  An open connection takes up a
    socket both on the local machine and on your server machine, so it's. a
    good idea to close connections that might sit unused for a long time.
    */
  public void close() {

    // The state changes before the socket closes, so a read failing because of this close sees
    // UNCONNECTED and does not reconnect.
    setState(UNCONNECTED);

    if (serverInputStream != null) {
      try {
        serverInputStream.close();
      } catch (IOException e) {
        ErrorLogger.status("serverInputStream.close failed: " + e);
      }
      // Nulling the references makes a second close(), or finalize after close, do nothing.
      serverInputStream = null;
    }

    if (serverSocket != null) {
      try {
        serverSocket.close();
      } catch (IOException e) {
        ErrorLogger.status("serverSocket.close failed: " + e);
      }
      serverSocket = null;
    }
  }


  private synchronized void setState(int newState) {
    state = newState;
  }

  /** The maximum number of times to which the ClientConnection might try
    to retry a connection; the exponential back-off system stops trying to
    connect after attempting this many times.  A value of 0 means to
    retry forever, which is the default behavior.
    @param newMax The maximum number of times to retry.
    @see #getMaxAttempt
    */
  public void setMaxAttempt(int newMax) {

    // 0 is not an error; it switches back to retrying forever.
    if (newMax < 0) {
      throw new IllegalArgumentException(
	  "ClientConnect.setMaxAttempt: bad new max " + newMax +
	  ", must be >= 0");
    }

    if (newMax == 0) {
      attemptForever = true;
      maxAttempt = 0;
    }
    else {
      maxAttempt = newMax;
      attemptForever = false;
    }
  }


  public int getMaxAttempt() {
    return maxAttempt;
  }


  /** Get the ClientConnection's initial backoff time.  When the ClientConnection first
    detects a connection problem, it waits this many milliseconds, then tries
    to reconnect.  If it has not yet reached the maxBackoff limit, then on the next
    failure, it waits for twice as long, and then tries again.  This assures
    that potentially hundreds of downed clients don't start hammering the network
    as soon as the server comes back up.  The default value is 1000 ms (1 second).
    @see #getMaxBackoff
    @see #setMaxBackoff
    @see #setInitialBackoff
    */
  public int getInitialBackoff() {
    return initialBackoff;
  }


  /** Change the number of milliseconds for which the ClientConnection pauses
    before it retries its connection the first time.  The default value is 1000 ms (1 second).
    @param newBackoff The number of milliseconds between the time the ClientConnection gets a
      connection problem and the time it tries to reconnect.
    @see #getInitialBackoff
    */
  public void setInitialBackoff(int newBackoff) {
    // At least 1 ms, because doubling 0 would keep the sleep at 0.
    if (newBackoff >= 1) {
      this.initialBackoff = newBackoff;
    }
    else {
      throw new IllegalArgumentException(
	  "ClientConnect.setInitialBackoff: illegal value " +
	  newBackoff +
	  ", must be at least 1");
    }
  }


  /** Change the maximum number of milliseconds to back off during connection failures.
    (See the setInitialBackoff method for details on exponential back-off).  A
    ClientConnection will reach the maximum backoff time after
    logMaxBackoff/initialBackoff failures, where "log" means "the logarithm to the base 2."
    <p>
    By default, maxBackoff is 64,000 milliseconds.  If a server is going to be down
    for maintenance for a long time, clients will wind up checking every 64 seconds.
    @param newBackoff The new maximum backoff time when the ClientConnection is waiting
      for a server to come back up.
    @see #getMaxBackoff
    */
  public void setMaxBackoff(int newBackoff) {
    // Checked only against the current initialBackoff, so to lower both limits, lower
    // initialBackoff first.
    if (newBackoff >= initialBackoff) {
      this.maxBackoff = newBackoff;
    }
    else {
      throw new IllegalArgumentException(
	  "ClientConnect.setMaxBackoff: illegal value " +
	  newBackoff +
	  ", must be at least " + initialBackoff);
    }
  }


  /** Get the maximum number of milliseconds to sleep during connection failures.  See the
    maximum backoff method for details.
    @see #getMaxBackoff
    @see #setMaxBackoff
    */
  public int getMaxBackoff() {
    return maxBackoff;
  }


  /**
   * Doubles the sleep and clamps it to maxBackoff; a value already at or above the maximum stays
   * at the maximum.
   */
  private int adjustSleepTime(int sleepTime) {
    // this routine is here for use by the connect routine

    if (sleepTime >= maxBackoff) {
      return maxBackoff;
    }

    // if the new sleep time would still be less than the max, then
    // double it
    int newSleepTime = sleepTime * 2;

    // For example, with maxBackoff 64000, 16000 becomes 32000, but 32000 doubles to 64000, which
    // is not below the maximum, so the maximum is returned.
    if (newSleepTime < maxBackoff) {
      return newSleepTime;
    }

    // and if the new sleep time would be above the max, then you're
    // just using the max.  (The other two cases covered the possibility
    // that the ClientConnection is already above the max.)
    return maxBackoff;
  }


  /** This property corresponds to the socket timeout described in the 
    java.net.Socket documentation.  This means that read commands will block
    until it times out.  InputStream reads will throw an {@link java.io.InterruptedIOException}
    if they time out.  You should generally expect this to happen if your data stream
    stops for a long time or completely closes due to a problem.
    <p>
    The default is three minutes (180,000 milliseconds); you probably
    shouldn't need to change it very much.  The server will probably send
    data at least this often, even if it has nothing new to tell you.
    @see java.io.InterruptedIOException
    @see java.net.Socket#setSoTimeout
    */
  public synchronized void setTimeout(int newTimeout) {
    // 0 is allowed and, as with Socket.setSoTimeout, means reads never time out.
    if (newTimeout >= 0) {
      timeout = newTimeout;

      // if the ClientConnection is already connected, then resetting the
      // timeout needs to pass the new value down to the Socket too.
      // A timeout of zero milliseconds means that the read will never time out.
      if (state == CONNECTED) {
	try {
	  // A failure here is only logged; the field keeps the new value, and the next connection uses
	  // it.
	  serverSocket.setSoTimeout(newTimeout);
	}
	catch (SocketException e) {
	  ErrorLogger.status("ClientConnection.setTimeout: " + e);
	}
      }
    }
    else {
      throw new IllegalArgumentException(
	  "ClientConnection.setTimeout: illegal value " +
	  newTimeout +
	  ", must be >= 0");
    }
  }


  public int getTimeout() {
    return timeout;
  }
  

  /** Change the port used to talk to the server.  This is generally only
    useful for backup ClientConnections.
    */

  public void setServerPort(int port) {
    // Takes effect on the next connection attempt; an open connection stays on the old port.
    serverPort = port;
  }

  /**
   * Releases the socket if the object is collected while still connected.
   */
  protected void finalize() {
    close();
  }
}
