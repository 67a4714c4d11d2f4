/*
 * Holds one java.util.logging Logger named "okio.Okio", created once and returned by logger().
 */
package app.socket

import java.util.logging.Logger

internal object Logging {
    private val logger: Logger = Logger.getLogger("okio.Okio")

    fun logger(): Logger = logger
}
