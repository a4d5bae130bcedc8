package its.backbone.frame;

import its.element.ConnectionDaemon;
import its.element.OutputQueue;

import java.io.IOException;

/**
 * Receives the frames of one ITS server and serves each of them to the
 * clients that connect to its own request port (through a
 * {@link its.element.ConnectionDaemon}); a client that connects late first
 * gets the latest frame of each type.  It starts itself.
 */
public class ItsFrameRedistributor extends ItsFrameReceiver {

    private OutputQueue queue = new OutputQueue();
    private ConnectionDaemon daemon;

    /**
     * Creates a redistributor of the given server on the request port and starts it.
     * @exception java.io.IOException The request port cannot be bound.
     */
    public ItsFrameRedistributor(String serverName, int serverPort, int requestPort) throws IOException {
        super(serverName, serverPort);
        daemon = new ConnectionDaemon(requestPort, queue);
        start();
    }

    /**
     * Hands the frame to the clients.
     */
    public void frameReceived(ItsFrame frame) {
        queue.add(frame);
    }

    /**
     * Stops receiving and stops serving the clients.
     */
    public void close() {
        super.close();
        daemon.stop();
    }
}
