/*
 * Holds a module name together with an integer type, as an immutable value pair.
 */
package com.evdedor.Models

data class AppSettingsModel(val moduleName: String, val type: Int)
