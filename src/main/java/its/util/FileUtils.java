package its.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * @return the lines of the file, in order, without line terminators.
     */
    public static List loadLines(File f) throws IOException {
        Vector result = new Vector();
        try (BufferedReader br = new BufferedReader(new FileReader(f))) {
            String s;
            while ((s = br.readLine()) != null) {
                result.addElement(s);
            }
        }
        return result;
    }
}
