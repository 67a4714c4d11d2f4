package app.model

import java.io.Serializable

/** Page margins of a PDF template, in points. */
class MarginModel(var left: Int, var right: Int, var top: Int, var bottom: Int) : Serializable
