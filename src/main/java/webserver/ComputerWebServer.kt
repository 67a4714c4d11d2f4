/*
 * run accepts connections until the socket closes and handles each one on its own thread. handle
 * reads the request head, then a POST body of Content-Length bytes, and lets saveFile write the
 * first named file part; every request, whatever its method, gets the same upload page back. While
 * running, the server is registered in MultipartRequest.activeServer, and stopServer clears that
 * only if it still points here, then closes the socket, which ends the accept loop.
 */
package webserver

import android.content.Context
import android.util.Log
import app.webserver.MultipartRequest
import app.webserver.WebServerState
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.ServerSocket
import java.net.Socket

/**
 * The app's own small HTTP server for the same Wi-Fi: GET shows an upload form, a multipart POST
 * saves the file and publishes its path in WebServerState.
 */
class ComputerWebServer(port: Int, private val root: String, context: Context) : Thread() {
    /**
     * Bound at construction, so a port already in use fails when the server is created.
     */
    private val serverSocket = ServerSocket(port)

    override fun run() {
        MultipartRequest.activeServer = this
        while (!serverSocket.isClosed) {
            try {
                val socket = serverSocket.accept()
                Thread { handle(socket) }.start()
            } catch (e: IOException) {
                // Closing the socket makes accept throw; that case is not logged.
                if (!serverSocket.isClosed) Log.e("ComputerWebServer", "accept", e)
            }
        }
    }

    @Throws(IOException::class)
    fun stopServer() {
        if (MultipartRequest.activeServer === this) MultipartRequest.activeServer = null
        serverSocket.close()
    }

    private fun handle(socket: Socket) = socket.use {
        val input = it.getInputStream()
        // ISO_8859_1 maps each byte to one char; a stream ending before the blank line closes the
        // connection with no reply.
        val head = String(readUntil(input, "\r\n\r\n".toByteArray()) ?: return@use, Charsets.ISO_8859_1)
        val lines = head.split("\r\n")
        // Names are lower-cased; lines without a colon, or starting with one, are dropped, and a
        // repeated header keeps its last value.
        val headers = lines.drop(1).mapNotNull { l -> l.indexOf(':').takeIf { i -> i > 0 }?.let { i -> l.substring(0, i).trim().lowercase() to l.substring(i + 1).trim() } }.toMap()
        var message = ""
        if (lines[0].startsWith("POST")) {
            // A missing, non-numeric or negative length counts as 0.
            val length = (headers["content-length"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
            val buffer = ByteArrayOutputStream()
            val chunk = ByteArray(8192)
            // Reads in chunks of at most 8192 bytes, stopping early at end of stream; a length of
            // 20000 reads 8192, 8192, then 3616.
            while (buffer.size() < length) { val n = input.read(chunk, 0, minOf(chunk.size, length - buffer.size())); if (n < 0) break; buffer.write(chunk, 0, n) }
            val body = buffer.toByteArray()
            // boundary="x" gives x; with no boundary parameter, nothing is saved.
            val boundary = headers["content-type"]?.substringAfter("boundary=", "")?.trim('"') ?: ""
            val saved = if (boundary.isEmpty()) null else saveFile(body, "--$boundary")
            message = if (saved != null) { WebServerState.uploadedFilePath = saved.absolutePath; "<p>Uploaded ${saved.name}</p>" } else "<p>No file received</p>"
        }
        val page = "<html><body><h3>Upload CSV, XLS or XLSX</h3>$message<form method=\"post\" enctype=\"multipart/form-data\">" +
            "<input type=\"file\" name=\"file\"/> <input type=\"submit\" value=\"Upload\"/></form></body></html>"
        val bytes = page.toByteArray(Charsets.UTF_8)
        it.getOutputStream().apply {
            write("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: ${bytes.size}\r\nConnection: close\r\n\r\n".toByteArray())
            write(bytes)
            flush()
        }
    }

    /** Saves the first file part of a multipart body; null when it holds none. */
    private fun saveFile(body: ByteArray, boundary: String): File? {
        var start = indexOf(body, boundary.toByteArray(), 0)
        while (start >= 0) {
            val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
            if (headEnd < 0) return null
            val partHead = String(body, start, headEnd - start, Charsets.UTF_8)
            // Content runs from after the blank line (headEnd + 4) to the CRLF before the next
            // delimiter.
            val end = indexOf(body, ("\r\n" + boundary).toByteArray(), headEnd + 4)
            if (end < 0) return null
            // Only the last path segment is kept, so a name like dir\sub\items.csv becomes
            // items.csv.
            val name = Regex("filename=\"([^\"]*)\"").find(partHead)?.groupValues?.get(1)?.substringAfterLast('/')?.substringAfterLast('\\')
            // Parts without a usable file name, such as plain form fields, are skipped.
            if (!name.isNullOrEmpty() && name != "." && name != "..") {
                val dir = File(MultipartRequest.uploadFolder.ifEmpty { root })
                dir.mkdirs()
                val file = File(dir, name)
                // An existing file of the same name is overwritten.
                file.writeBytes(body.copyOfRange(headEnd + 4, end))
                return file
            }
            // end points at the CRLF, so end + 2 is the next delimiter.
            start = end + 2
        }
        return null
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    private fun readUntil(input: InputStream, end: ByteArray): ByteArray? {
        val out = ByteArrayOutputStream()
        var matched = 0
        while (matched < end.size) {
            val b = input.read()
            if (b < 0) return null
            out.write(b)
            // On a mismatch the count restarts at 1 if the byte begins the pattern: bytes CR LF CR
            // CR count 1, 2, 3, then back to 1.
            matched = if (b.toByte() == end[matched]) matched + 1 else if (b.toByte() == end[0]) 1 else 0
        }
        // The returned head still ends with the terminator.
        return out.toByteArray()
    }
}
