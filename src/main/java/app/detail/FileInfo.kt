/*
 * Holds a file's name, type and path strings together with its Uri, each set once at construction
 * and read back only through the getters.
 */
package app.detail

import android.net.Uri

class FileInfo(fileName: String, fileType: String, filePath: String, uri: Uri) {
    private var name: String
    private var type:String
    private var path: String
    private var uri: Uri

    init{
        name = fileName
        type = fileType
        path = filePath
        this.uri = uri
    }

    fun getName() : String { return name }
    fun getPath() : String { return path }
    fun getType() : String { return type }
    fun getUri() : Uri { return uri }
}
