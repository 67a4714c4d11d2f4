/*
 * Serializable key-value pair that keeps its third constructor argument as other. Its font title
 * and type default to empty text and its font size to zero.
 */
package com.evdedor.Models

import java.io.Serializable

class KeyValueData(var key: String = "", var value: String = "", filterType: Any? = null) : Serializable {
    var other: Any? = filterType
    var fontTitle = ""
    var fontType = ""
    var fontSize = 0
}
