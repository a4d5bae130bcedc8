package its.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Process-wide logger. Only the first instance constructed is stored and configured; later
 * instances keep null fields, and the static methods always write through the first.
 */
public class ErrorLogger {
    private BufferedWriter log;
    protected boolean toStderr;
    private static ErrorLogger theInstance;
    private String filename;
    private boolean append;    // used for first open, default = true (append)
    private SimpleDateFormat sdf;

    private static final int DEBUG   = 1;
    private static final int STATUS  = 2;
    private static final int WARNING = 3;
    private static final int FATAL   = 4;

    public ErrorLogger() {
        this(null, true, true);
    }

    public ErrorLogger(String filename, boolean toStderr) {
        this(filename, toStderr, true);
    }

    public ErrorLogger(String filename, boolean toStderr, boolean appendExisting) {
        synchronized (ErrorLogger.class) {
            if (theInstance == null) {
                theInstance = this;
                this.toStderr = toStderr;
                // The properties file is read from the filesystem root. itslogdir is prefixed only
                // when a filename was given: "logs" and "app.log" give "logs", the separator, then
                // "app.log".
                try (FileInputStream fis = new FileInputStream("/its.properties")) {
                    Properties p = new Properties();
                    p.load(fis);
                    String dir = p.getProperty("itslogdir");
                    if ((dir != null) && (filename != null)) {
                        dir += File.separator;
                        filename = dir + filename;
                    }
                } catch (Exception e) {
                    // if this doesn't exist, or itslogdir is not specified, that's okay!
                    // if this doesn't exist we just write to the filename relative to the current
                    // directory
                }

                this.filename = filename;
                // With appendExisting false, the file is truncated on the first open only. open()
                // then sets append, so later writes in the same run add to it.
                this.append = appendExisting;   // default append = true but if user
                // needs the file to be overwritten he'll need to
                // set the flag to false
                sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
            }
        }
    }

    /**
     * Open the log file and assign it to this.log. If the file name is null
     * then do not do anything. First open will set the flag append to
     * true.
     */
    private void open() {
        if (log == null && filename != null) {
            try {
                log = new BufferedWriter(new FileWriter (filename, this.append));
            }
            catch (IOException e) {
                System.err.println ("ErrorLogger couldn't open log file: "+e.getMessage());
            }
            // The flag is flipped even when the open failed, so a later successful open appends.
            if (!this.append) this.append = true;
        }
    }

    private void close() {
        if (log != null) {

            try{
            	log.flush(); //make sure all contents buffered has been flushed to the disk.
            	log.close(); //close the log file
            }
           
            catch (IOException e){

                System.err.println ("ErrorLogger couldn't close log file: "+e.getMessage());

            }
            finally{
	
		log = null;
            }
        }
    }

    /**
     * The file is opened and closed around every message, so a changed filename takes effect on
     * the next write and nothing stays buffered between calls. Each file line holds a timestamp, a
     * numeric level (1 debug to 4 fatal) and the message. stderr gets the bare message.
     */
    private synchronized void write(int priority, String message) {
        open();
        String loginput = sdf.format(new Date())+" "+Integer.toString(priority) +
                       " "+message+"\n";  // Get this once only not twice
        if (log != null) {
            try {
                log.write(loginput, 0, loginput.length()); 
            
            }
            catch (IOException e) {
                System.err.println("ErrorLogger couldn't write to log file: "+e.getMessage());
            }
        }
        close();
        if (toStderr) System.err.println(message);
    }

    /**
     * The static entry points do nothing until some instance has been constructed.
     */
    public static void debug(String message) {
        if (theInstance != null)
            theInstance.write(DEBUG, message);
    }

    public static void status(String message) {
        if (theInstance != null)
            theInstance.write(STATUS, message);
    }

    public static void warning(String message) {
        if (theInstance != null)
            theInstance.write(WARNING, message);
    }

    public static void fatal(String message) {
        if (theInstance != null)
            theInstance.write(FATAL, message);
    }

    public static void debug(Throwable t) {
        stackTrace(t, DEBUG);
    }

    public static void status(Throwable t) {
        stackTrace(t, STATUS);
    }

    public static void warning(Throwable t) {
        stackTrace(t, WARNING);
    }

    public static void fatal(Throwable t) {
        stackTrace(t, FATAL);
    }

    private static void stackTrace(Throwable t, int level) {
        if (null != theInstance) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            String msg = sw.toString();
            theInstance.write(level,msg);
        }
    }

    // Call this to change the log file
    public void changeFileName(String newLogFileName) {
       // Takes effect at the next write, and the itslogdir prefix is not applied here. With a null
       // name, only stderr output remains.
       this.filename = newLogFileName;
    }
}
