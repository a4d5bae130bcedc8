package its.backbone.frame;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * A stream that {@link ItsFrame}s are written to, in network byte order.
 */
public class ItsOutputStream extends DataOutputStream {

    /**
     * Creates an ItsOutputStream that writes to the given stream.
     */
    public ItsOutputStream(OutputStream out) {
        super(out);
    }
}
