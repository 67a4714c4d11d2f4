/*
 * Converts a spreadsheet file into column headers and string rows. It reads the file's bytes,
 * sends them as Base64 to the convertFile script in a bundled WebView page, and parses the JSON
 * that comes back. parseFile only builds an ExcelParser: its init reads the file and loads the
 * page, and parseJson passes the result to the ExcelCallback. The callback stores both lists
 * before calling onComplete. Read and parse failures that are caught report two empty lists.
 */
package app.document

import android.util.Base64
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream

class ExcelConverter {
    /**
     * Replaced, not appended to, by each completed parse; stays empty until the first one
     * finishes.
     */
    var headers = ArrayList<String>()
    var rows = ArrayList<ArrayList<String>>()

    interface ExcelCallback {
        fun onParsed(headers: ArrayList<String>, rows: ArrayList<ArrayList<String>>)
    }

    fun parseFile(
        file: String,
        UTF8_BOM: String,
        deliminator: String,
        weviewExcel: WebView,
        onComplete: () -> Unit
    ) {

        // All the work starts in ExcelParser's init, so building it is enough and no reference is
        // kept.
        ExcelParser(file, weviewExcel, object : ExcelCallback {
            override fun onParsed(
                allHeader: ArrayList<String>,
                arrayList: ArrayList<ArrayList<String>>
            ) {
                headers = allHeader
                rows = arrayList
                onComplete.invoke()
            }
        })

    }

    class ExcelParser(
        filePath: String?,
        webView: WebView,
        private val callback: ExcelCallback
    ) {

        init {
            val file = File(filePath)
            try {
                FileInputStream(file).use { inputStream ->

                    //init a byte array by length of the file
                    if (file.length() > Int.MAX_VALUE) {
                        Log.e("File too big", "file too big")
                    }
                    val bytes = ByteArray(file.length().toInt())

                    //read file
                    var offset = 0
                    var numRead = 0
                    // A read may return fewer bytes than asked for, so the loop repeats until the
                    // buffer is full or read returns -1; a 10-byte file read as 6 then 4 ends with
                    // offset 10.
                    while (offset < bytes.size
                        && inputStream.read(bytes, offset, bytes.size - offset).also { numRead = it } >= 0
                    ) {
                        offset += numRead
                    }

                    // Ensure all the bytes have been read in
                    if (offset < bytes.size) {
                        // Reaching end of stream early leaves offset short; throwing sends control
                        // to the catch, which reports the empty result.
                        throw Exception("Could not completely read file")
                    }

                    //convert byte array to base64 string
                    val excel_base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)

                    // Convert file
                    val webSettings: WebSettings = webView.getSettings()
                    webSettings.javaScriptEnabled = true
                    webView.loadUrl("file:///android_asset/AndroidParseExcel.html")
                    // convertFile is evaluated only from onPageFinished, after the page reports
                    // that it has loaded.
                    webView.webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView, url: String) {
                            // NO_WRAP Base64 has no line breaks or quote characters, so it can sit
                            // inside a single-quoted JavaScript literal.
                            val javaScriptWithParam = "convertFile('" + excel_base64 + "');"
                            webView.evaluateJavascript(
                                javaScriptWithParam
                            ) { s ->
                                parseJson(s!!)
                            }
                        }
                    }
                }

            } catch (e: java.lang.Exception) {
                Log.e("Convert Excel failure", e.message!!)
                // Empty lists still reach the callback, so parseFile's onComplete runs on failure
                // too.
                callback.onParsed(ArrayList<String>(), ArrayList())
            }
        }

        private fun parseJson(json: String) {

            try {
                // Convert String to JSONObject (sheet object)
                val jsonSheet = json.substring(1, json.length - 1)
                // The script result arrives as a quoted, escaped string: drop the outer quotes,
                // remove escaped newlines and turn \" back into " so JSONObject can read it.
                val jsonSheetFormated1 =
                    jsonSheet.replace("\\\\n".toRegex(), "")
                val jsonSheetFormated2 =
                    jsonSheetFormated1.replace("\\\\\"".toRegex(), "\"")
                val jsonSheetFormated3 =
                    jsonSheetFormated2.replace("\\\\\\\\\"".toRegex(), "\'")
                val sheet = JSONObject(jsonSheetFormated3)

                // Take the first sheet
                val sheetName: String = sheet.keys().next()
                // Only the sheet under the first key is used; an empty object throws here and ends
                // in the empty result.
                val jsonCell = sheet.optJSONArray(sheetName)
                val rows = ArrayList<ArrayList<String>>()
                var headers = ArrayList<String>()

                // Get all row
                for (indexRow in 0..(jsonCell.length() - 1)) {
                    val dataRow = ArrayList<String>()
                    val jsonRow = jsonCell.getJSONObject(indexRow)
                    val columns = jsonRow.keys()

                    // if this column header not yet exist
                    for (key in columns) {
                        // Headers become the union of keys in first-seen order, but each row's
                        // cells follow only that row's own keys: rows {A,B} then {B,C} give
                        // headers [A,B,C] and rows [[a,b],[b,c]].
                        if (headers.contains(key) == false) {
                            headers.add(key)
                        }

                        var value: String = jsonRow.getString(key)

                        dataRow.add(value)
                    }
                    rows.add(dataRow)
                }
                callback.onParsed(headers, rows)

            } catch (e: java.lang.Exception) {
                Log.e("Error in parse JSON", e.message!!)
                callback.onParsed(ArrayList<String>(), ArrayList())
            }
        }
    }
}
