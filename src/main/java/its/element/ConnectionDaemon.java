package its.element;

import its.net.AccessManager;
import its.util.ErrorLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** A ConnectionDaemon is a subprocess that endlessly loops, waiting for the
  client to connect and then assigning a new {@link its.element.OutputBuffer} to each client.
  This doesn't handle any data at all; that's up to the OutputBuffer objects that run simultaneously.
  */

public class ConnectionDaemon
implements Runnable
{
  private ServerSocket requestSocket;
  private OutputQueue data;
  private AccessManager accessManager;
  private ThreadGroup group;

  /** Create a new ConnectionDaemon and start it running.
    @param requestPort The TCP/IP port where the ConnectionDaemon will listen for
      new requests.
    @param dataQueue The queue from which the OutputBuffers will read data.
    @exception java.io.IOException The ConnectionDaemon cannot bind to the
      given port.
    */
  public ConnectionDaemon(int requestPort, OutputQueue dataQueue)
    throws IOException
  {
    // By default every address is allowed.
    this(requestPort, AccessManager.ALLOW_ALL, dataQueue);
  }
  
  /** Create a new ConnectionDaemon with a given AccessManager and start it running.
    @param requestPort  The TCP/IP port where the ConnectionDaemon will listen for
      new requests.
    @param accessManager The AccessManager object this ConnectionDaemon should use
      to decide whether or not to accept incoming connection requests.
    @param dataQueue The queue from which the OutputBuffers will read data.
    @exception java.io.IOException The ConnectionDaemon cannot bind to the
      given port.
    */
  public ConnectionDaemon(int requestPort, AccessManager accessManager, OutputQueue dataQueue)
    throws IOException
  {
    // Binding in the constructor makes a busy or invalid port fail to the caller before any thread
    // starts.
    requestSocket = new ServerSocket(requestPort);
    this.data = dataQueue;
    this.accessManager = accessManager;

    // OutputBuffer threads are created from the daemon thread, so they join this group; that lets
    // stop() interrupt them all and getClientCount count them.
    group = new ThreadGroup("ConnectionDaemonGroup");
    new Thread(group, this, "ConnectionDaemon").start();
  }

  /** Change the AccessManager that this ConnectionDaemon uses to
    decide which clients to accept.
    @param am A new AccessManager.
    */
  public void setAccessManager(AccessManager am) {
    this.accessManager = am;
  }
  
  /** This routine continually manages connections until the daemon is stopped.
    Clients do not call this manually; it just runs in the background.
    */
  public void run() {

    while (stayAlive) {
      try {
        // accept() blocks; stop() closes the server socket, making this throw, and the loop then
        // sees stayAlive false.
        Socket client = requestSocket.accept();

        // only accept the client if you're still on the air
        if (stayAlive && authorized(client)) {
          new OutputBuffer(data, client, this);

	  // consume one free slot for this client
          claimResources(client);
        }

        // if you're not authorized, then just hang up right away.
        else {
          client.close();
        }
      } catch (Exception e) {
        ErrorLogger.status("ConnectionDaemon.run: " + e.getMessage());
      }
    }
  }

  /** Permits a new client connection if the AccessManager allows it.
    Subclasses can override this to add their own authorization methods.
   @param client The candidate incoming client.
   @return true if client should be allowed to connect; false if not.
   */
  protected boolean authorized(Socket client) {
    boolean result = true;

    InetAddress addr = client.getInetAddress();
    // The AccessManager alone decides; subclasses that override this can add further checks.
    result = accessManager.allows(addr);

    if (result) {
       return true;
    }
    else {
      ErrorLogger.status("Refusing connection attempt made by " + addr);
      return false;
    }
  }

  /**
   * Each accepted client consumes once here and is released once through freeResources when its
   * OutputBuffer closes.
   */
  private synchronized void claimResources(Socket client) {
    InetAddress addr = client.getInetAddress();
    accessManager.consume(addr);
  }

  synchronized void freeResources(Socket client) {
    InetAddress addr = client.getInetAddress();
    accessManager.release(addr);
  }

  /** To halt a ConnectionDaemon, call its stop method.
    */
  public void stop() {
    stayAlive = false;

    try {
      requestSocket.close();
    }
    catch (IOException e) {
      ErrorLogger.warning(e);
    }

    group.interrupt();
  }

  /** Get the number of clients currently connected to this ConnectionDaemon.
    This can be useful for sub-classes that want to limit access to the data.
    @return The number of active {@link its.element.OutputBuffer} threads currently
      running in the ConnectionDaemon's thread group.
    */
  public int getClientCount() {
    // For example, the daemon thread plus 3 OutputBuffer threads gives activeCount 4, reported as
    // 3 clients.
    return group.activeCount() - 1;  // subtract one for this very thread
  }

  private boolean stayAlive = true;
}
