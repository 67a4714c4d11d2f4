/*
 * Declares callbacks for incoming HTTP/2 frames, each tied to a stream id: request headers, data,
 * response headers and GOAWAY with its error code. DEFAULT returns true from every Boolean
 * callback and ignores GOAWAY.
 */
package http2

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

interface Http2Listener {

    fun requestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean

    fun data(streamId: Int, source: BufferedSource, byteCount: Int, inFinished: Boolean): Boolean

    fun responseHeaders(
        streamId: Int,
        responseHeaders: List<Header>,
        inFinished: Boolean
    ): Boolean

    fun goAway(streamId: Int, errorCode: ErrorCode)

    companion object {
        @JvmField
        val DEFAULT: Http2Listener = NoOpHttp2Listener()

        /** Accepts every callback and discards any received data bytes. */
        private class NoOpHttp2Listener : Http2Listener {

            override fun goAway(streamId: Int, errorCode: ErrorCode) {
            }

            override fun data(
                streamId: Int,
                source: BufferedSource,
                byteCount: Int,
                inFinished: Boolean
            ): Boolean {
                // Skipping exactly byteCount bytes consumes this frame's payload from the source
                // without buffering it.
                source.skip(byteCount.toLong())
                return true
            }

            override fun requestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean = true

            override fun responseHeaders(
                streamId: Int,
                responseHeaders: List<Header>,
                inFinished: Boolean
            ): Boolean = true
        }
    }
}
