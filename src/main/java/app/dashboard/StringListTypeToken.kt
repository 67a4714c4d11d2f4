/*
 * A Gson TypeToken that captures ArrayList<String?>?, so JSON can be parsed back into a list of
 * strings despite generic erasure.
 */
package app.dashboard

import com.google.gson.reflect.TypeToken

internal class StringListTypeToken : TypeToken<ArrayList<String?>?>()
