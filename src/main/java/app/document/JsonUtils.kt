package app.document

import org.json.JSONArray

object JsonUtils {
    /** The rows of a JSON array text (as Gson writes a list of maps); empty when it is not one. */
    @JvmStatic
    fun parseJson(json: String): JSONArray = try { JSONArray(json) } catch (e: Exception) { JSONArray() }
}
