/*
 * Turns a content, document or file Uri into a filesystem path string. resolvePath picks a branch
 * from the Uri's scheme and the document-provider checks: some Uris map straight to storage paths,
 * while downloads, media and generic content Uris are copied into app-private storage and the
 * copy's path is returned. saveToAppFiles and the getEncodedDisplayName extension both read the
 * provider's display name and URL-encode it for use as the file name.
 */
package app.document

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.util.Log
import com.google.api.client.util.IOUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URLEncoder

object UriPathResolver {

    /**
     * Copies the content behind the uri into the app's files directory.
     *
     * @param context
     * @param uri
     * @param folderName
     * @return filePath
     */
    @Suppress("UNUSED_VALUE")
    private fun saveToAppFiles(
        context: Context,
        uri: Uri,
        folderName: String
    ): String {
        // These keep their initial values if the query returns no cursor or no rows; only the
        // first row is read.
        var displayName = ""
        var size = ""
        uri.let { returnUri ->
            context.contentResolver.query(
                returnUri,
                arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
                null, null, null
            )
        }?.use { cursor ->
            if (cursor.count > 0) {
                val nameIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)
                cursor.moveToFirst()
                displayName = cursor.getString(nameIndex)
                size = cursor.getLong(sizeIndex).toString()
            }
        }
        var file: File
        // With a folder name the copy goes to filesDir/folderName, created with mkdir, which makes
        // only that last directory level; URL-encoding the display name turns a slash into %2F and
        // a space into +, so "my file.pdf" is stored as "my+file.pdf".
        if (folderName != "") {
            val fileDir =
                File(context.filesDir.toString() + "/" + folderName)

            if (!fileDir.exists()) {
                fileDir.mkdir()
            }

            file = File(
                context.filesDir.toString() + "/" + folderName + "/"
                    + URLEncoder.encode(displayName, "utf-8")
            )
        } else {
            file = File(
                (context.filesDir.toString() + "/"
                    + URLEncoder.encode(displayName, "utf-8"))
            )
        }
        // The stream is copied in 1024-byte chunks until read returns -1; any exception, including
        // a null stream reaching the !! check, is only logged, and the target path is returned
        // either way.
        try {
            context.contentResolver.openInputStream(uri).use { inputStream ->
                FileOutputStream(file).use { outputStream ->
                    var read = 0
                    val bufferSize = 1024
                    val buffers = ByteArray(bufferSize)
                    while (inputStream!!.read(buffers).also { read = it } != -1) {
                        outputStream.write(buffers, 0, read)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("Exception", e.message ?: e.toString())
        }

        return file.path
    }

    /**
     * Exposed as a static method for Java callers; it only forwards to resolvePath.
     */
    @JvmStatic
    fun getPath2(context: Context, uri: Uri?): String {
        return resolvePath(context, uri)
    }

    /**
    * Encodes the display name using "UTF-8" encoding and returns
    * the encoded string.
    *
    * @param fileUri The content URI of the file to be read.
    * @return The encoded display name or an empty string if it is not found.
    */
    fun ContentResolver.getEncodedDisplayName(fileUri: Uri): String {
        // The query asks for all columns and reads the display name from the first row, throwing
        // if the provider has no display name column; when no cursor comes back the initial value
        // is what gets encoded.
        var result = ""

        val returnCursor =
            this.query(fileUri, null, null, null, null)
        returnCursor?.use { cursor ->
            val nameIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
            cursor.moveToFirst()
            result = cursor.getString(nameIndex)
        }
        return URLEncoder.encode(result, "utf-8")
    }

    /**
     *
     * @param context The context.
     * @param uri The Uri to query.
     */
    @SuppressLint("NewApi")
    fun resolvePath(context: Context, uri: Uri?): String {
        // The returns inside this inline let leave resolvePath itself, so falling out of the let
        // means no branch produced a path.
        uri?.let {
            // DocumentProvider
            if (DocumentsContract.isDocumentUri(context, uri)) {
                // Local documents
                if (DocumentUriChecks.isLocalStorageDocument(uri) || DocumentUriChecks.isLocalDocument(uri)) {
                    return DocumentUriChecks.getLocalDocumentPath(uri, context)
                } else if (DocumentUriChecks.isExternalStorageDocument(uri)) {
                    // ExternalStorageProvider
                    val docId: String = DocumentsContract.getDocumentId(uri)
                    // limit = 2 splits only at the first colon, so "primary:Docs/a:b.pdf" gives
                    // the volume "primary" (matched ignoring case) and the path "Docs/a:b.pdf",
                    // which is appended to the external storage directory.
                    val split: List<String> = docId.split(":", limit = 2)
                    // For other volumes every colon becomes a slash, e.g. "1234-5678:Docs" gives
                    // "/storage/1234-5678/Docs".
                    return if ("primary".equals(split[0], ignoreCase = true)) {
                        if (split.size > 1) {
                            Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                        } else {
                            Environment.getExternalStorageDirectory().toString() + "/"
                        }
                    } else {
                        "/storage/" + docId.replace(":", "/")
                    }
                } else if (DocumentUriChecks.isDownloadsDocument(uri)) {
                    // DownloadsProvider
                    return if (uri.path.equals("/tree/downloads/document/downloads", ignoreCase = false)) {
                        // Only this exact tree path maps to the public Downloads folder; any other
                        // downloads document is copied into the cache directory under its encoded
                        // display name, and an empty string is returned if no file descriptor is
                        // opened.
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            .toString()
                    } else {
                        val cacheDir = context.cacheDir
                        return context.contentResolver.openFileDescriptor(uri, "r", null)
                            ?.use { descriptor ->
                                val inputStream = FileInputStream(descriptor.fileDescriptor)
                                val file = File(cacheDir, context.contentResolver.getEncodedDisplayName(uri))
                                // FileOutputStream replaces any cache file that already has the
                                // same encoded name.
                                FileOutputStream(file).use { IOUtils.copy(inputStream, it) }
                                file.path
                            }
                            .orEmpty()
                    }
                } else if (DocumentUriChecks.isMediaDocument(uri)) {
                    // MediaProvider
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split =
                        docId.split(":", limit = 2)
                    split[0]
                    val packageName = context.packageName
                    // Media documents are not mapped to a storage path; they are copied into
                    // filesDir under a folder named after the app's package.
                    return saveToAppFiles(context, uri, packageName)
                }
            } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                // MediaStore (and general)
                if (DocumentUriChecks.isGooglePhotosUri(uri)) {
                    // GooglePhotosProvider
                    return uri.lastPathSegment!!
                } else {
                    val packageName = context.packageName
                    // Content Uris that are not document Uris are copied the same way as media
                    // documents.
                    return saveToAppFiles(context, uri, packageName)
                }
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                // File
                return uri.path!!
            }
        }
        // Reached for a null Uri, a scheme other than content or file, or a document Uri that none
        // of the checks accepts.
        return ""
    }
}
