/*
 * Acts as a demonstration SDD source for parking lots. It opens an SddTransmitter on a request
 * port with a fixed serial-number seed, and run sends a fixed schema and a three-lot PARKING_LOT
 * contents once. It then loops forever, building a PARKING_LOT_DATA frame each minute and sending
 * it. Each row's occupancy is simulated from the current time of day.
 */
package its.app;

import its.SQL.ContentsData;
import its.backbone.domain.SerialNumber;
import its.backbone.sdd.ContentsParserException;
import its.backbone.sdd.MissingContentsException;
import its.backbone.sdd.SddTransmitter;
import its.util.Assert;
import its.util.ErrorLogger;

import java.io.IOException;
import java.util.Calendar;

public class DemoTransmitter extends SddTransmitter implements Runnable
{
	public DemoTransmitter(int requestPort) throws IOException
	{
		super(requestPort);
		// Seeds the serial-number sequence that createDataFrame later reads through
		// SerialNumber.getSerialNumber for each frame's DATA_TIME.
		setSerialNumbers("20020426010300000");

		new ErrorLogger("DemoTransmitter.log", true);
		ErrorLogger.status("DemoTransmitter listening on port " + requestPort);
	}

	public void run()
	{
		try
		{
			// Schema and contents are sent once, before any data frame. If either step fails, the
			// assertion reports it and run returns without entering the loop.
			setTimeout(180);
			transmitSchema(strSchema);
			transmitContents(strContents);
		}
		catch (Exception e)
		{
			Assert.assertTrue(false,e.toString());
			return;
		}

		// Only the two parse exceptions are caught, so a bad frame is logged and the next one is
		// tried a minute later. An interrupt during the sleep ends run.
		for (;;)
		{		
			try
			{
				transmitData(createDataFrame());
			// parse exceptions are ok, so we just log them
			} catch (MissingContentsException mce) {
				ErrorLogger.warning(mce.toString());
			} catch(ContentsParserException cpe) {
				ErrorLogger.warning(cpe.toString());
			}
			
			try {Thread.sleep(60000L);} catch (InterruptedException e)
			{return;}		
		}
	}

	String createDataFrame()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("TABLE PARKING_LOT_DATA\nCOLUMN (ID, DATA_TIME, STATUS, STATE, AVAILABLE_SPACES, ADVISORY_TEXT)\n");
		// One serial number is taken per frame, so every row shares the same DATA_TIME. Their IDs
		// keep them distinct under the schema's (ID, DATA_TIME) primary key.
		String time = "'" + SerialNumber.getSerialNumber() + "'";
		ContentsData cd = contents.readTable("PARKING_LOT", true);
		cd.resetRowIndex();
		while(cd.next())
		{
			// Item 0 is ID and item 2 is CAPACITY, following the COLUMN order in strContents.
			int id = Integer.parseInt(cd.getItem(0).toString());
			int capacity = Integer.parseInt(cd.getItem(2).toString());
			int occupied = occupiedSpaces(capacity);

			sb.append(id).append(", ");
			sb.append(time).append(", ");
			sb.append("'ok'").append(", ");
			sb.append(getState(occupied, capacity)).append(", ");
			sb.append(capacity - occupied).append(", ");
			// Each row is ID, time, 'ok', state, free spaces, and NULL advisory text, ended by
			// ";\n" to match the COLUMN list above.
			sb.append("NULL").append(";\n");
		}

		return sb.toString();
	}

	private int occupiedSpaces(int capacity)
	{
		Calendar cal = Calendar.getInstance();
		double hour = cal.get(Calendar.HOUR_OF_DAY);
		double minute = cal.get(Calendar.MINUTE);

		// hour is now a fractional representaton of the hour,
		// ex. 8:30 would be 8.5, and 2:15 would be 14.25
		double time = hour + minute / 60.0;

		// we use a function that looks roughly like an s in the interval 0..23
		// the result is [sin(x) + 1] / 2 times the capacity
		// we set x to repesent the time: (2 * pi)(time / 24), shifted by 3 * pi / 2
        // so that the lot is empty at midnight and full at noon
		double x = time * ((2 * Math.PI) / 24) + (3 * Math.PI / 2);// (adjust phase)
		// At 6:00, x = 2π and sin is 0, so y is 1. A capacity of 656 then gives 656 / 2 = 328
		// occupied spaces.
		double y = Math.sin(x) + 1;
		return ((int)(y * capacity / 2));
	}

	/**
	 * The arguments are doubles, so the ratio is not integer division. For 328 of 656 the ratio is
	 * 0.5, which gives 'lots of space'. A capacity of 0 makes the ratio NaN; both comparisons
	 * fail, so it returns 'full'.
	 */
	private String getState(double occ, double cap)
	{
		double ratio = occ / cap;
		if (ratio < 0.6)
			return "'lots of space'";
		else if (ratio < 0.95)
			return "'nearly full'";
		else
			return "'full'";
	}

	static private String usage =
		"Usage: DemoTransmitter [requestPort]\n" +
		"if requestPort is not specified, listens to port 8413 by default.";

	/**
	 *  @param args a listening port number
	 */
	public static void main(String[] args) throws IOException
	{
		int requestPort = 8413;

		// With no arguments the port stays at 8413. A non-numeric single argument, or more than
		// one argument, prints usage and exits without starting.
		if (args.length > 1)
		{
			System.out.println(usage);
			return;
		}
		else if (args.length == 1)
		{
			try {requestPort = new Integer(args[0]);}
			catch (NumberFormatException e)
			{
				System.out.println(usage);
				return;
			}
		}

		new DemoTransmitter(requestPort).run();
	}

	private static String strSchema =
		"CREATE SCHEMA " +
		"CREATE TABLE PARKING_LOT ( " +
			"ID SMALLINT NOT NULL PRIMARY KEY, " +
			"DESCRIPTION CHAR(50) NOT NULL, " +
			"CAPACITY SMALLINT NOT NULL) " +
		"CREATE TABLE PARKING_LOT_DATA ( " +
			"ID SMALLINT NOT NULL, " +
			"DATA_TIME CHAR(18) NOT NULL, " +
			"STATUS CHAR(15) NOT NULL, " +
			"STATE CHAR(15) NOT NULL, " +
			"AVAILABLE_SPACES SMALLINT NOT NULL, " +
			"ADVISORY_TEXT CHAR(255), " +
			"PRIMARY KEY (ID, DATA_TIME));";

	private static String strContents = 
		"TABLE PARKING_LOT " +
		"COLUMN (ID, DESCRIPTION, CAPACITY) " +
		"1, 'First Avenue Garage', 656; " +
		"2, 'Mercer Garage', 1433; " +
		"3, 'Fifth Avenue Parking', 1000; ";
}
