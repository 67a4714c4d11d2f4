package app.document

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract

/**
 * Which provider a document Uri comes from, by the authorities the system and local providers use.
 */
object DocumentUriChecks {
    private fun authority(uri: Uri) = uri.authority ?: ""
    private fun documentId(uri: Uri) = runCatching { DocumentsContract.getDocumentId(uri) }.getOrDefault("")

    /** A local storage provider (".localstorage.documents"), whose document id is the file path. */
    fun isLocalStorageDocument(uri: Uri) = authority(uri).endsWith(".localstorage.documents")

    /** Any other document whose id already is a path ("/..." or "raw:/..."). */
    fun isLocalDocument(uri: Uri) = documentId(uri).let { it.startsWith("/") || it.startsWith("raw:") }

    fun getLocalDocumentPath(uri: Uri, context: Context): String = documentId(uri).removePrefix("raw:")

    fun isExternalStorageDocument(uri: Uri) = authority(uri) == "com.android.externalstorage.documents"

    fun isDownloadsDocument(uri: Uri) = authority(uri) == "com.android.providers.downloads.documents"

    fun isMediaDocument(uri: Uri) = authority(uri) == "com.android.providers.media.documents"

    fun isGooglePhotosUri(uri: Uri) = authority(uri) == "com.google.android.apps.photos.content"
}
