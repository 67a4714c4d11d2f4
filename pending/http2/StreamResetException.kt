package http2

import java.io.IOException

/**
 * Signals that a stream was reset.
 *
 * @property errorCode the error.
 */
class StreamResetException(val errorCode: ErrorCode) : IOException("stream was reset: $errorCode")
