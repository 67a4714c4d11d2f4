package app.document

import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/** CSV text from rows of JSON objects: a header line of the keys, then one line per row. */
object CsvWriter {
    /** One line; with a delimiter each value is wrapped in it (and a delimiter inside is doubled). */
    @JvmStatic
    fun join(values: Array<String>, separator: String, delimiter: String): String =
        values.joinToString(separator.ifEmpty { "," }) { if (delimiter.isEmpty()) it else delimiter + it.replace(delimiter, delimiter + delimiter) + delimiter }

    @JvmStatic
    fun buildCsv(rows: JSONArray, separator: String, delimiter: String): String {
        val keys = LinkedHashSet<String>()
        for (i in 0 until rows.length()) rows.optJSONObject(i)?.keys()?.forEach { keys.add(it) }
        val sb = StringBuilder(join(keys.toTypedArray(), separator, delimiter)).append("\r\n")
        for (i in 0 until rows.length()) {
            val row = rows.optJSONObject(i) ?: JSONObject()
            sb.append(join(keys.map { if (row.isNull(it)) "" else row.opt(it).toString() }.toTypedArray(), separator, delimiter)).append("\r\n")
        }
        return sb.toString()
    }

    @JvmStatic
    fun writeToFile(csv: String, file: File): Boolean = try {
        file.parentFile?.mkdirs()
        file.writeText(csv, Charsets.UTF_8)
        true
    } catch (e: Exception) {
        false
    }
}
