package its.app.trans;

/**
 * Thrown when a frame's type has no struct in [InputFrames].
 */
public class StructTypeUnknownException extends Exception
{
}
