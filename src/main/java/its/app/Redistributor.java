package its.app;

import its.backbone.frame.ItsFrameRedistributor;
import its.util.ErrorLogger;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Redistributor listens to a single server host/port and accepts connection
 * requests from receivers on its own port, forwarding the received data to them.
 */

public class Redistributor extends ItsFrameRedistributor
{
	// contstructors
	private Redistributor(String serverName, int serverPort, int requestPort)
		throws IOException, UnknownHostException
	{
		super(serverName, serverPort, requestPort);

		// Set up error logging
		String logname = "Redistributor" + requestPort + ".log";
		// The log file name includes the request port, so instances on different ports write
		// separate logs.
		new ErrorLogger(logname, true);
		ErrorLogger.status("Redistributor listening to " + serverName + " " + serverPort);
		ErrorLogger.status("Listening for connection requests on port " + requestPort);
	}

	static String usage =
		"Usage:  Redistributor requestPort, serverName, serverPort";

	public static void main(String[] args) throws IOException, UnknownHostException
	{
		// Argument order is requestPort, serverName, serverPort, so the name is args[1] and the
		// server port is args[2].
		if (args.length != 3)
		{
			System.err.println(usage);
			System.exit(1);
		}

		try
		{
			// Non-numeric ports print usage and exit with status 1.
			int requestPort = new Integer(args[0]);
			int serverPort = new Integer(args[2]);
			new Redistributor(args[1], serverPort, requestPort);
		} catch (NumberFormatException e)
		{
			System.err.println(usage);
			System.exit(1);
		}
	}
}
