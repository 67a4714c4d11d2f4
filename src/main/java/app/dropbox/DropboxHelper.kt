package app.dropbox

/** The local copy of the file picked in Dropbox's FilesActivity, read by ImportExportActivity on RESULT_OK. */
object DropboxHelper {
    @JvmStatic var selectedFilePath: String = ""
}
