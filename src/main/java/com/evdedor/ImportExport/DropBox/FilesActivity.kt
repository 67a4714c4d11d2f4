/*
 * Lists and downloads run on plain background threads and post their results back with
 * runOnUiThread. The client field is set before either thread starts, and both threads use it. A
 * picked file's local path is handed over through DropboxHelper.selectedFilePath rather than
 * through the result Intent.
 */
package com.evdedor.ImportExport.DropBox

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.dropbox.DropboxHelper
import com.dropbox.core.DbxHost
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.android.Auth
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FileMetadata
import java.io.File
import java.io.FileOutputStream

/**
 * Lists the files of the user's Dropbox (the served client; the host comes from the system property
 * "dropbox.host", else Dropbox itself) and downloads the one picked into the cache. Any failure
 * reports that Dropbox isn't reachable and returns RESULT_CANCELED.
 */
class FilesActivity : AppCompatActivity() {
    private lateinit var client: DbxClientV2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("MI_Pref", MODE_PRIVATE)
        // A token saved earlier wins over one from the OAuth flow. With neither, the screen closes
        // through fail().
        val token = prefs.getString("drop-access-token", null) ?: Auth.getOAuth2Token()
        if (token == null) return fail()
        // The token is saved so that later visits skip the sign-in result.
        prefs.edit().putString("drop-access-token", token).apply()
        val host = System.getProperty("dropbox.host")?.let { DbxHost(it, it, it, it) } ?: DbxHost.DEFAULT
        client = DbxClientV2(DbxRequestConfig.newBuilder(packageName).build(), token, host)
        val list = ListView(this)
        setContentView(list)
        // Network calls run off the main thread. Any error there posts fail() back to it.
        Thread {
            try {
                var result = client.files().listFolder("")
                val entries = result.entries.toMutableList()
                // Results come in pages. Each cursor fetches the next page until hasMore is false.
                while (result.hasMore) {
                    result = client.files().listFolderContinue(result.cursor)
                    entries += result.entries
                }
                // Folders are dropped, so list positions map straight to the files list.
                val files = entries.filterIsInstance<FileMetadata>()
                runOnUiThread {
                    list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, files.map { it.name })
                    list.setOnItemClickListener { _, _, i, _ -> download(files[i]) }
                }
            } catch (e: Exception) {
                runOnUiThread { fail() }
            }
        }.start()
    }

    private fun download(file: FileMetadata) = Thread {
        try {
            // The download is named after the remote file, so a file of the same name in the cache
            // is overwritten.
            val out = File(cacheDir, file.name)
            // use closes the stream even if the download throws, and the error then reaches
            // fail().
            FileOutputStream(out).use { client.files().download(file.pathLower).download(it) }
            // The path is set before finishing, so the caller can read it once RESULT_OK arrives.
            DropboxHelper.selectedFilePath = out.absolutePath
            runOnUiThread { setResult(RESULT_OK); finish() }
        } catch (e: Exception) {
            runOnUiThread { fail() }
        }
    }.start()

    private fun fail() {
        val prefs = getSharedPreferences("MI_Pref", MODE_PRIVATE)
        Toast.makeText(this, prefs.getString("DropboxNotReachableKey", "Dropbox isn't reachable"), Toast.LENGTH_LONG).show()
        setResult(RESULT_CANCELED)
        finish()
    }
}
