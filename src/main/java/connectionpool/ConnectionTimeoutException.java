package connectionpool;

import java.io.InterruptedIOException;

/**
 * Signals a connection timeout. Extending InterruptedIOException lets callers that catch it or
 * IOException handle it too.
 */
public class ConnectionTimeoutException extends InterruptedIOException {

    private static final long serialVersionUID = 4973849966012490112L;

    /**
     * Creates a ConnectionTimeoutException with a detail message.
     *
     */
    public ConnectionTimeoutException(final String message) {
        super(message);
    }

    /**
     * Creates a ConnectionTimeoutException with a detail message and a
     * reference to the <code>Throwable</code> that caused this
     * <code>ConnectionTimeoutException</code>.
     *
     */
    public ConnectionTimeoutException(final String message, final Throwable cause) {
        super(message);
        // InterruptedIOException has no constructor taking a cause, so it is attached afterwards.
        // A null cause leaves it unset.
        if (cause != null) {
            initCause(cause);
        }
    }

}
