/*
 * Parses an import file into a header row and data rows, replacing both on every parse. A CSV file
 * is read at once by a small character state machine. Any other extension goes to ExcelConverter,
 * whose results arrive later through a callback, so callers should read headers and rows only
 * inside onComplete.
 */
package app.document

import android.webkit.WebView
import java.io.File

/**
 * Reads an import file into a header row and data rows. CSV is read here with the chosen column
 * separator and text delimiter (parts[0], parts[1]); XLS/XLSX go to ExcelConverter's WebView page.
 */
class CsvReader {
    var headers = ArrayList<String>()
    var rows = ArrayList<ArrayList<String>>()

    fun parse(filePath: String, parts: Array<String>, webView: WebView, onComplete: () -> Unit) {
        // The extension check ignores case, so "DATA.CSV" is read as CSV.
        if (!filePath.lowercase().endsWith(".csv")) {
            val excel = ExcelConverter()
            // Only the separator is passed on, defaulting to "," when parts is empty.
            excel.parseFile(filePath, "\uFEFF", parts.getOrElse(0) { "," }, webView) {
                headers = excel.headers
                rows = excel.rows
                onComplete()
            }
            return
        }
        // The separator and quote fall back to ',' and '"' when missing or empty, and only their
        // first character counts. For example, parts ["; ", ""] gives separator ';' and quote '"'.
        // A leading byte-order mark is dropped so it does not stick to the first header.
        val all = read(File(filePath).readText(Charsets.UTF_8).removePrefix("\uFEFF"),
            parts.getOrElse(0) { "" }.ifEmpty { "," }[0], parts.getOrElse(1) { "" }.ifEmpty { "\"" }[0])
        // An empty file gives empty headers and rows.
        headers = all.firstOrNull() ?: ArrayList()
        rows = ArrayList(all.drop(1))
        onComplete()
    }

    private fun read(text: String, sep: Char, quote: Char): ArrayList<ArrayList<String>> {
        val out = ArrayList<ArrayList<String>>()
        var row = ArrayList<String>()
        val cell = StringBuilder()
        var quoted = false
        var i = 0
        while (i < text.length) {
            val c = text[i]
            when {
                // Inside a quoted cell a doubled quote yields one quote, so "a""b" reads as a"b.
                quoted && c == quote && i + 1 < text.length && text[i + 1] == quote -> { cell.append(c); i++ }
                c == quote -> quoted = !quoted
                // Inside quotes, separators and line breaks are kept as cell text.
                quoted -> cell.append(c)
                c == sep -> { row.add(cell.toString()); cell.setLength(0) }
                c == '\n' || c == '\r' -> {
                    // A "\r\n" pair counts as one line break.
                    if (c == '\r' && i + 1 < text.length && text[i + 1] == '\n') i++
                    row.add(cell.toString()); cell.setLength(0)
                    // A line whose cells are all blank is dropped, so blank lines never become
                    // rows.
                    if (row.any { it.isNotBlank() }) out.add(row)
                    row = ArrayList()
                }
                else -> cell.append(c)
            }
            i++
        }
        // Adds the last line even when the text does not end with a line break.
        row.add(cell.toString())
        if (row.any { it.isNotBlank() }) out.add(row)
        return out
    }
}
