package com.evdedor.Models

import java.io.Serializable

class KeyValueData(var key: String = "", var value: String = "", var other: Any? = null) : Serializable {
    var fontTitle = ""
    var fontType = ""
    var fontSize = 0
}
