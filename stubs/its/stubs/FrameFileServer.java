/*
 * Stand-in for the upstream ITS frame source that SddTranslator reads
 * ([InputSourceHost], [InputSourcePort]); the real source cannot be had here.
 * It serves, to every client that connects on the port, one ITS frame per
 * type/file pair, the frame's bytes being the file's bytes, and sends them
 * again every given number of seconds.
 *
 * Usage: FrameFileServer port seconds type file [type file ...]
 */
package its.stubs;

import its.backbone.frame.ItsFrame;
import its.element.ConnectionDaemon;
import its.element.OutputQueue;

import java.nio.file.Files;
import java.nio.file.Paths;

public class FrameFileServer
{
    public static void main(String[] argv) throws Exception
    {
        OutputQueue queue = new OutputQueue();
        new ConnectionDaemon(Integer.parseInt(argv[0]), queue);
        long millis = Integer.parseInt(argv[1])*1000L;
        while (true)
        {
            for (int i = 2; i+1 < argv.length; i += 2)
                queue.add(new ItsFrame(Short.parseShort(argv[i]), Files.readAllBytes(Paths.get(argv[i+1]))));
            Thread.sleep(millis);
        }
    }
}
