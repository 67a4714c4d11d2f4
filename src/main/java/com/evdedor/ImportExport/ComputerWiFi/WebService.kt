/*
 * Runs ComputerWebServer on port 8686 for as long as this service lives, serving from
 * AppUtils.getWebServerRoot. onCreate builds the server and starts it on its own thread, and
 * onDestroy stops it. Binding returns null, so callers can only start and stop the service.
 */
package com.evdedor.ImportExport.ComputerWiFi

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import app.detail.AppUtils
import java.io.IOException
import webserver.ComputerWebServer

class WebService : Service() {

    private var server: ComputerWebServer? = null
    private var serverThread: Thread? = null

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.e("SERVICE_START", "START")

        try {
            server = ComputerWebServer(8686, AppUtils.getWebServerRoot(this), this)
            // ComputerWebServer is itself a Thread, so the same object is stored in both fields
            // and is started directly.
            serverThread = server
            server!!.isDaemon = false
            serverThread!!.start()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        try {
            // the server is missing when it failed to start in onCreate
            server?.stopServer()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
}
