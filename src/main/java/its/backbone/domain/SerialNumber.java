package its.backbone.domain;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Makes SDD serial numbers: the 17-digit time yyyyMMddHHmmssSSS.
 */
public class SerialNumber {

    /**
     * Returns the serial number of the present time.
     */
    public static String getSerialNumber() {
        return getSerialNumber(new Date());
    }

    /**
     * Returns the serial number of the given time.
     */
    public static String getSerialNumber(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date);
    }
}
