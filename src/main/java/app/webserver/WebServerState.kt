package app.webserver

/** Path of the last file uploaded through the Wi-Fi server; the import screen polls it. */
object WebServerState {
    @Volatile
    @JvmStatic
    var uploadedFilePath = ""
}
