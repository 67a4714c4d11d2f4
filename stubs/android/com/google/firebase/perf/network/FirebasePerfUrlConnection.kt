// Stand-in for Firebase Performance (com.google.firebase:firebase-perf): only 22.x is served, which needs a newer Firebase core; connections are returned as they are, untraced.
package com.google.firebase.perf.network

object FirebasePerfUrlConnection {
    @JvmStatic
    fun instrument(connection: Any): Any = connection
}
