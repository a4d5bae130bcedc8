package its.backbone.domain.tms;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * Class for storing and retrieving ITS date/times such as the timestamps associated with
 * TMS data. 
 */
public class TmsTimestamp {

    private Date date;
    private String stringRep;

    /**
     * SimpleDateFormat keeps internal state, so each formatter belongs to one instance and is used
     * only under synchronized methods.
     */
    private SimpleDateFormat sn = null;
    private SimpleDateFormat dow = null;

    /*
     * Construct a timestamp from the given date
     * 
     */
    public TmsTimestamp(Date date) {
        this.date = date;
        // Both patterns use the default time zone and locale, so the serial number and day name
        // depend on the host settings.
        sn = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        dow = new SimpleDateFormat("EEE");
        stringRep = null;

    }

    /*
     * Construct a timestamp from a time in milliseconds
     * 
     */
    public TmsTimestamp(long timeInMilliseconds) {
        this(new Date(timeInMilliseconds));
    }

    /*
     * Construct a timestamp from a time in seconds
     * 
     */
    public TmsTimestamp(int timeInSeconds) {
        // Multiplying by 1000L widens to long first. An int product would overflow past about 2.1
        // million seconds.
        this(timeInSeconds * 1000L);
    }

    /*
     * Get the time in milliseconds
     *
     * @return the time in milliseconds
     */
    public long getTime() {
        return date.getTime();
    }

    /*
     * Get the time as a 17-digit YYYYMMDDhhmmssSSS time string that gets used by TMS
     * as the serial number of the object (loop, station, etc.)
     * 
     */
    synchronized public String getSerialNumber() {
        return sn.format(date);
    }

    /*
     * Get the day of the week (Mon, Tue, etc.)
     * 
     */
    synchronized public String getDayOfWeek() {
        return dow.format(date);
    }

    /*
     * Return a string representation of this object (reuses existing if not null)
     * 
     */
    public String toString() {

        // The text is built on first use and cached. The shown code never changes date afterwards.
        if (stringRep == null) {
            stringRep = date.toString();
        }

        return stringRep;
    }
}
