/*
 * Wraps one HTTP client connection leased from a HttpClientConnectionManager and decides how it
 * goes back to that manager. Whichever comes first of release, discard or close sets the discarded
 * flag while holding the connection's lock, and later calls do nothing. release hands a keep-alive
 * connection back with its state and idle timeout so it can be reused. Otherwise, and on discard,
 * the connection is shut down or closed and handed back with no state and a zero timeout.
 */
package connectionpool;

import org.apache.http.HttpClientConnection;
import conn.Connection;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.commons.logging.Log;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

class PooledConnection implements Connection, Closeable {

    private final HttpClientConnectionManager pool;
    private final HttpClientConnection socket;

    /**
     * The fields are volatile so the plain getters see changes made by other threads, while
     * changes to them are made while holding the socket lock.
     */
    private volatile Object state;
    private volatile boolean keepAlive;
    private volatile long idleDuration;
    private volatile TimeUnit idleTimeUnit;
    private volatile boolean discarded;

    public Log log;

    public PooledConnection(Log log, HttpClientConnectionManager pool, HttpClientConnection socket) {
        super();
        this.log = log;
        this.pool = pool;
        this.socket = socket;
    }

    public void setState(Object state) {
        this.state = state;
    }

    public void setIdleTimeout(final long duration, final TimeUnit timeUnit) {
        synchronized (this.socket) {
            this.idleDuration = duration;
            this.idleTimeUnit = timeUnit;
        }
    }

    /**
     * shutdown() is used instead of close(), so the connection is dropped right away rather than
     * closed gracefully.
     */
    public void discard() {
        synchronized (socket) {
            if (this.discarded) {
                return;
            }
            this.discarded = true;

            try {
                this.socket.shutdown();
                log.debug("Connection discarded");
            } catch (final IOException ex) {
                if (log.isDebugEnabled()) {
                    log.debug(ex.getMessage(), ex);
                }
            } finally {
                // The connection goes back to the manager even when shutdown throws, with null
                // state and 0 ms, so the manager does not keep it for reuse.
                this.pool.releaseConnection(this.socket,null, 0L, TimeUnit.MILLISECONDS);
            }
        }
    }


    @Override
    public void close() {
        // Calling close (for example from try-with-resources) always discards, so release must be
        // called first for a keep-alive connection to be reused.
        discard();
    }

    public boolean isDiscarded() {
        return this.discarded;
    }

    public boolean isKeepAlive() {
        return this.keepAlive;
    }

    public void clearKeepAlive() {
        this.keepAlive = false;
    }

    public void markKeepAlive() {
        this.keepAlive = true;
    }

    public void release() {
        synchronized (this.socket) {
            if (this.discarded) {
                return;
            }
            this.discarded = true;
            // When keepAlive is set, the state and the idle timeout from setIdleTimeout go to the
            // manager, which may hand this connection out again for that long.
            if (this.keepAlive) {
                this.pool.releaseConnection(this.socket, this.state, this.idleDuration, this.idleTimeUnit);
            } else {
                try {
                    // Without keep-alive, the connection is closed gracefully, and the finally
                    // block still returns it to the manager with null state and a zero timeout.
                    this.socket.close();
                    log.debug("Connection discarded");
                } catch (final IOException ex) {
                    if (log.isDebugEnabled()) {
                        log.debug(ex.getMessage(), ex);
                    }
                } finally {
                    this.pool.releaseConnection(this.socket, null, 0L, TimeUnit.MILLISECONDS);
                }
            }
        }
    }
}
