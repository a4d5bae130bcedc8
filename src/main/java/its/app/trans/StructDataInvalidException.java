package its.app.trans;

/**
 * Thrown when a frame's bytes do not hold the struct of its type.
 */
public class StructDataInvalidException extends Exception
{
    public StructDataInvalidException(String message)
    {
        super(message);
    }
}
