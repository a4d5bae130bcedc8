/*
 * Checks a condition and, if checking is enabled and the condition fails, logs the message with
 * the current stack trace as fatal, then ends the JVM if stop is set.
 */
package its.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Use to insert assertions into code.
 */

public final class Assert
{
    public static final void assert_(boolean condition, String msg) {
        assertTrue(condition, msg);
    }
    
    public static final void assert_(boolean condition) {
        assertTrue(condition);
    }

    public static final void assertTrue(boolean condition, String msg) {
        // Not necessary, but optimizing compilers would also suppress _this_
        // compilation at the macro level.
        if (enabled) {
            if (!condition) {
                StringWriter sw = new StringWriter();
                // The new Exception is only used to capture the caller's stack trace as text.
                new Exception().printStackTrace(new PrintWriter(sw));

                ErrorLogger.fatal("Assertion failure:  " + msg + "\n" + 
                                   sw.toString());

                // Exits with status 1; when stop is false, execution continues after logging.
                if (stop) System.exit(1);
            }
        }
    }

    public static final void assertTrue(boolean condition) {
        assertTrue(condition, "");
    }

    /**
     * Static and mutable: setting it false skips every check.
     */
    public static boolean enabled = true;
    public static boolean stop = true;
}
