/*
 * Supplies okio AsyncTimeout behaviour for a Socket. On expiry the socket is closed, and waiting
 * I/O fails with a SocketTimeoutException that carries any cause.
 */
package app.socket

import okio.AsyncTimeout
import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

/** `Timeout` for a `Socket` that closes the socket when it times out.  */
internal class SocketTimeout(private val socket: Socket) : AsyncTimeout() {
    override fun newTimeoutException(cause: IOException?): IOException {
        val e = SocketTimeoutException("timeout")
        if (cause != null) {
            e.initCause(cause)
        }
        return e
    }

    /**
     * A close failure is logged, not thrown. An AssertionError is logged only when
     * Assertions.isAndroidGetsocknameError accepts it, and any other is rethrown.
     */
    override fun timedOut() {
        try {
            socket.close()
        } catch (e: Exception) {
            Logging.logger().log(Level.WARNING, "Failed to close timed out socket $socket", e)
        } catch (e: AssertionError) {
            if (Assertions.isAndroidGetsocknameError(e)) {
                Logging.logger().log(Level.WARNING, "Failed to close timed out socket $socket", e)
            } else {
                throw e
            }
        }
    }
}
