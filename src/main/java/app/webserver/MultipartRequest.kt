package app.webserver

import android.content.Context
import app.detail.AppUtils
import webserver.ComputerWebServer

/** Prepares an upload from a computer: uploaded files are saved in the app's export folder. */
class MultipartRequest(context: Context) {
    init {
        uploadFolder = AppUtils.exportFolderPath(context)
    }

    companion object {
        /** The server taking uploads now, if any. */
        @JvmStatic
        var activeServer: ComputerWebServer? = null
        @JvmStatic
        var uploadFolder = ""
    }
}
