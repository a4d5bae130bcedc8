package its.backbone.frame;

import its.element.ClientConnection;
import its.util.ErrorLogger;

import java.io.IOException;

/**
 * A thread that reads the frames of an ITS server through a
 * {@link its.element.ClientConnection} (which reconnects, with back-off,
 * when the server goes away) and hands each to {@link #frameReceived}.
 */
public abstract class ItsFrameReceiver extends Thread {

    private ClientConnection connection;
    private volatile boolean closed = false;

    /**
     * Creates a receiver of the given server; the caller starts it.
     */
    public ItsFrameReceiver(String host, int port) throws IOException {
        this(host, port, false);
    }

    /**
     * Creates a receiver of the given server and starts it if startThread is set.
     */
    public ItsFrameReceiver(String host, int port, boolean startThread) throws IOException {
        super("ItsFrameReceiver " + host + " " + port);
        connection = new ClientConnection(host, port);
        if (startThread) start();
    }

    /**
     * Reads frames and hands each to frameReceived until closed.
     */
    public void run() {
        while (!closed) {
            ItsFrame frame;
            try {
                frame = connection.read();
            } catch (ItsException e) {
                ErrorLogger.warning("ItsFrameReceiver: " + e.getMessage());
                return;
            }
            if (!closed) frameReceived(frame);
        }
    }

    /**
     * Stops receiving: ends the thread and closes the connection.
     */
    public void close() {
        closed = true;
        connection.setMaxAttempt(1);
        interrupt();
        connection.close();
    }

    /**
     * Called with each frame read from the server.
     */
    public abstract void frameReceived(ItsFrame frame);
}
