/*
 * Replays a comma-separated data file, or standard input when the file name is "-", through an
 * SddTransmitter, and rewrites the timestamp column of each row onto a shifted timeline. main
 * loads properties from the file named by the first argument. The constructor reads the schema,
 * contents and data header texts, either inline or from classpath resources, along with the port,
 * looping, period, date format, time column, speed, delay and start time settings. start sends the
 * schema and contents, waits for a client, then calls replay once, or again and again while loop
 * is set, adding one period to the time offset on each pass. replay groups consecutive rows that
 * share a timestamp into one data frame behind the header, sleeping between groups according to
 * the speed.
 */
package its.app;

import its.backbone.sdd.SddTransmitter;
import its.util.ErrorLogger;
import its.util.PropertiesUtils;
import its.util.StringUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

public class SddReplay
{

    /**
     * Created in start and used by replay to send frames, so replay must only run after start has
     * set it.
     */
    private SddTransmitter sddTransmitter;
    private int port;

    private String schema;
    private String contents;
    private String dataHeader;
    private SimpleDateFormat timeParser;
    /**
     * 1-based position of the timestamp among the comma-separated fields. getTime reads that
     * token, and setTime copies the timeColumn-1 tokens before it.
     */
    private int timeColumn;
    /**
     * Minutes after midnight. It is checked only against the rows at the head of each pass; once a
     * row qualifies, every later row is replayed.
     */
    private int startTime;

    private int speed;
    /**
     * Milliseconds to sleep between frames in fast-forward mode; it stays 0 in normal mode.
     */
    private long delay;

    private final String dataFileName;

    /**
     * Read in hours and held in milliseconds after the constructor runs: the default of 24 becomes
     * 86,400,000.
     */
    private int period;
    private boolean loop;

    /**
     * Timestamp in epoch milliseconds written into the current group. It is kept between passes so
     * a pass that starts earlier than the previous one is reported.
     */
    private long replayTime;

    private static final int SPEED_NORMAL = 0;
    private static final int SPEED_FASTFORWARD = 1;
    /*
     @param String[] command-line args
    */
    public static void main(String[] args)
    {
        try
        {
            // The logger is created before anything else, so any later failure, including a
            // missing args[0], reaches ErrorLogger.fatal before the exit with status 1.
            new ErrorLogger("SddReplay.log", true, true);

            File prpFile = new File(args[0]);
            Properties p = PropertiesUtils.getProperties(prpFile);
            PropertiesUtils.inspect(p);

            SddReplay main = new SddReplay(p);
            main.start();
        }
        catch (Exception e)
        {
            ErrorLogger.fatal(e);
            System.exit(1);
        }
    }
    /*
     * 
     * @param p
     * @throws Exception
     */
    public SddReplay(Properties p)
        throws Exception
    {
        // Each of the three texts is taken from the inline property if present, otherwise from the
        // named classpath resource. If neither is given, an IllegalArgumentException is thrown.
        // The text is trimmed before it is stored.
        String schemaValue = p.getProperty("schema");
        if (schemaValue == null)
        {
            String schemaResource = p.getProperty("schemaresource");
            if (schemaResource == null)
                throw new IllegalArgumentException("One of schema/schemaresource properties required");

            schemaValue = this.loadResourceAsString(schemaResource);
        }
        schemaValue = schemaValue.trim();
        this.setSchema(schemaValue);

        String contentsFrameValue = p.getProperty("contents");
        if (contentsFrameValue == null)
        {
            String contentsFrameResource = p.getProperty("contentsresource");
            if (contentsFrameResource == null)
                throw new IllegalArgumentException("One of contents/contentsresource properties required");

            contentsFrameValue = this.loadResourceAsString(contentsFrameResource);
        }
        contentsFrameValue = contentsFrameValue.trim();
        this.setContentsFrame(contentsFrameValue);

        String dataHeaderValue = p.getProperty("dataheader");
        if (dataHeaderValue == null)
        {
            String dataHeaderResource = p.getProperty("dataheaderresource");
            if (dataHeaderResource == null)
                throw new IllegalArgumentException("One of dataheader/dataheaderresource properties required");

            dataHeaderValue = this.loadResourceAsString(dataHeaderResource);
        }
        dataHeaderValue = dataHeaderValue.trim();
        this.setDataHeader(dataHeaderValue);

        this.dataFileName = PropertiesUtils.getString(p, "datafile");

        this.port = PropertiesUtils.getInt(p, "port");
        this.loop = PropertiesUtils.getBoolean(p, "loop", false);
        // A looping pass reopens its source each time; with "-" each pass reads on from the same
        // standard input.
        if (this.dataFileName.equals("-") && this.loop)
            ErrorLogger.warning("looping on Standard input ???");

        this.period = PropertiesUtils.getInt(p, "period", 24);
        // Hours to milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        this.period *= 60 * 60 * 1000;

        String dateFormat = PropertiesUtils.getString(p, "dateformat", "yyyyMMddHHmmssSSS");
        int timeColumn = PropertiesUtils.getInt(p, "timecolumn");
        this.setTimeDescriptor(dateFormat, timeColumn);

        String speedS = PropertiesUtils.getString(p, "speed", "");
        // Any value other than exactly "fast", including the empty default, selects normal speed.
        int speed = ("fast".equals(speedS))? SPEED_FASTFORWARD: SPEED_NORMAL;
        this.setSpeed(speed);

        long delay = 0L;
        // The delay is read only for fast-forward. In normal mode the sleeps follow the gaps
        // between timestamps in the data.
        if (speed == SPEED_FASTFORWARD)
        {
            delay = PropertiesUtils.getLong(p, "delay", 0L);
        }
        this.setDelay(delay);
            
        
        int startTime = PropertiesUtils.getInt(p, "starttime", 0);
        this.setStartTime(startTime);
    }
    /*
     Loads the resource of the given name as in input stream
     and converts it to a String before returning.
     @param String resourceName
     @return String contents of resource
     @throws java.io.IOException
    */
    private String loadResourceAsString(String resourceName)
        throws IOException
    {
        // The leading "/" makes the name resolve from the classpath root rather than from this
        // class's package. The bytes are decoded with the platform default charset.
        InputStream is = this.getClass().getResourceAsStream("/" + resourceName);
        byte[] ba = is.readAllBytes();
        is.close();
        return new String(ba);
    }
    /*
     Sets the parameters used to parse the timestamp
     column of the data.
     @param String dateFormat
     @param int column - of timestamp within data file
    */
    public void setTimeDescriptor(String dateFormat, int column)
    {
        this.timeParser = new SimpleDateFormat(dateFormat);
        this.timeColumn = column;
    }
    /*
     @param int speed (either 0 - normal or 1 - fastfoward)
    */
    public void setSpeed(int newSpeed)
    {
        this.speed = newSpeed;
    }
    /*
     @param long delay - between data frame updates when
     replaying data at fast-forward speed
    */
    public void setDelay(long newDelay)
    {
        this.delay = newDelay;
    }
    /*
     @param int value of minutes after midnight; data lines
     with an earlier time of day are skipped.
    */
    public void setStartTime(int newStartTime)
    {
        this.startTime = newStartTime;
    }
    /*
     @param int port to listen to
    */
    public void setPort(int port)
    {
        this.port = port;
    }
    /*
     @param String schema
    */
    public void setSchema(String schemaText)
    {
        this.schema = schemaText;
    }
    /*
     @param String contents-frame
    */
    public void setContentsFrame(String contentsText)
    {
        this.contents = contentsText;
    }
    /*
     @param String header for data
    */
    public void setDataHeader(String headerText)
    {
        this.dataHeader = headerText;
    }

    /*
     Start transmitting.  Sends the schema and contents frames,
     waits for a client to connect and then replays the data file,
     rewriting the timestamps.  Repeats while looping is enabled.

     The file is assumed to be sorted by time.
     @throws Exception
    */
    public void start()
        throws Exception
    {
        this.sddTransmitter = new SddTransmitter(this.port);
        this.sddTransmitter.setSerialNumbers("0");
        // The schema and contents are sent before any client is present; replay itself sends only
        // data frames.
        this.sddTransmitter.transmitSchema(this.schema);
        this.sddTransmitter.transmitContents(this.contents);

        ErrorLogger.status("Waiting for a client to connect");
        // Polls once a second until at least one client is connected. An interrupt is ignored and
        // polling goes on.
        while (this.sddTransmitter.getClientCount() <= 0)
        {
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException ie){}
        }
        ErrorLogger.status("Client connected - sending data");

        // The first pass uses the file's own times. With the default period, the second pass adds
        // 86,400,000 ms, so the same rows appear one day later.
        long timeOffset = 0L;
        do
        {
            this.replay(timeOffset);
            timeOffset += this.period;
        } while (this.loop);
    }
    /*
      @param long timeOffset
    */
    public void replay(long timeOffset)
        throws Exception
    {
        // Collects the header plus every row of the current timestamp group, each row followed by
        // ";\n".
        StringBuffer sb = new StringBuffer(this.dataHeader);
        String line = null;
        Date latest = null;
        LineNumberReader lnr = null;
        try
        {
            Reader r = null;
            if (this.dataFileName.equals("-"))
            {
                r = new InputStreamReader(System.in);
            }
            else
            {
                r = new FileReader(this.dataFileName);
            }
            lnr = new LineNumberReader(r);
            // An empty source, or one with only blank lines, returns without sending anything;
            // finally still closes the reader.
            line = this.getNextLine(lnr);
            if (line == null)
            {
                return;
            }

            latest = this.getTime(line);
            // Rows whose time of day falls before startTime are dropped. If no row qualifies, the
            // pass sends nothing.
            while ( ! this.ofInterest(latest))
            {
                line = this.getNextLine(lnr);
                if (line == null)
                {
                    return;
                }
                latest = this.getTime(line);
            }

            // The timeline is anchored at the first row of interest plus the offset. Later groups
            // advance it by the gap to the previous group, so the spacing is kept: 08:00:00.000
            // then 08:00:02.500 moves replayTime on by 2500 ms.
            long startTime = timeOffset + latest.getTime();
            if (startTime < this.replayTime)
            {
                ErrorLogger.warning("start time for this iteration is "
                                    + "less than last time of previous iteration");
            }
            this.replayTime = startTime;

            // Wrapped in single quotes because it replaces a quoted field in the row text.
            String replayTimeS = "'" + this.timeParser.format(new Date(this.replayTime)) + "'";
            String newLine = this.setTime(line, replayTimeS);

            ErrorLogger.status("Commencing Replay...");
            sb.append(newLine).append(";\n");
            while ((line = this.getNextLine(lnr)) != null)
            {
                line = line.trim();
                if (line.length() == 0)
                    continue;

                Date next = this.getTime(line);
                // A changed timestamp closes the group: the collected rows are sent first, then
                // the new row starts a fresh buffer. replayTimeS is advanced before the sleep, so
                // the new row carries the new time.
                if (! next.equals(latest))
                {
                    this.sddTransmitter.transmitData(sb.toString());
                    long timeDelta = next.getTime() - latest.getTime();
                    this.replayTime += timeDelta;
                    replayTimeS = "'" + this.timeParser.format(new Date(this.replayTime)) + "'";

                    // Fast-forward sleeps a fixed delay no matter how large the gap is. Normal
                    // speed sleeps the real gap and skips the sleep when rows are out of order and
                    // the delta is not positive.
                    switch (this.speed)
                    {
                        case SPEED_FASTFORWARD:
                            if (this.delay > 0L)
                                Thread.sleep(this.delay);
                            break;
                        case SPEED_NORMAL:
                            if (timeDelta > 0L)
                                Thread.sleep(timeDelta);
                            break;
                        default:
                            break;
                    }
                    latest = next;
                    sb = new StringBuffer(this.dataHeader);
                }
                newLine = this.setTime(line, replayTimeS);
                sb.append(newLine).append(";\n");
            }

            // Sends the last group after end of input; it always holds at least the row that
            // started it.
            this.sddTransmitter.transmitData(sb.toString());
        }
        catch (Exception e)
        {
            if (lnr != null)
                ErrorLogger.warning("Error Replaying Line: " + lnr.getLineNumber());
            throw e;
        }
        finally
        {
            if (lnr != null)
                lnr.close();
        }
        // The count comes from the closed reader and covers every line read, including skipped and
        // blank lines.
        ErrorLogger.status("Replay Completed.  Total Row Count: " + lnr.getLineNumber());
    }
    /**
     * Compares minutes since midnight in the default time zone and ignores seconds: 08:30 gives 8
     * × 60 + 30 = 510, which is of interest when startTime is 510 or less.
     */
    private boolean ofInterest(Date d)
    {
        int hrs = d.getHours();
        int mins = d.getMinutes();
        return (hrs * 60 + mins >= this.startTime);
    }
    private Date getTime(String line)
        throws Exception
    {
        // StringTokenizer merges consecutive commas and splits inside quoted values, so an empty
        // field or a comma in a value shifts the column count.
        StringTokenizer st = new StringTokenizer(line, ",");
        String tok = null;
        // With timeColumn 3, the loop stops on the third token, and the quotes are then stripped
        // before parsing.
        for (int i = 0; i < this.timeColumn; i++)
        {
            tok = st.nextToken();
        }
        tok = StringUtils.strip(tok, "'");
        return this.timeParser.parse(tok);
    }
    private String setTime(String line, String time)
    {
        // Uses the same tokenizing as getTime, so both agree on the field position. With
        // timeColumn 2, "x,'old',y" becomes "x," + time + ",y".
        StringBuffer sb = new StringBuffer();
        StringTokenizer st = new StringTokenizer(line, ",");
        String tok = null;
        for (int i = 1; i < this.timeColumn; i++)
        {
            tok = st.nextToken();
            sb.append(tok).append(",");
        }
        sb.append(time);
        st.nextToken();             // dump old time

        while (st.hasMoreTokens())
        {
            tok = st.nextToken();
            sb.append(",").append(tok);
        }
        return sb.toString();
    }
    private String getNextLine(LineNumberReader lnr)
        throws Exception
    {
        // Trims the line and recurses past blank lines; returns null only at end of input.
        String result = lnr.readLine();
        if (result == null)
            return null;
        result = result.trim();
        if (result.length() == 0)
            return this.getNextLine(lnr);

        return result;
    }
}
