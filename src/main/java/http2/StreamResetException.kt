package http2

import okhttp3.internal.http2.ErrorCode
import java.io.IOException

/**
 * Signals that a stream was reset.
 *
 * @property errorCode the error.
 */
class StreamResetException(val errorCode: ErrorCode) : IOException("stream was reset: $errorCode")
