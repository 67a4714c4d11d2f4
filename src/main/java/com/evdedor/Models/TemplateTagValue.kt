/*
 * Immutable triple of a tag, its gartaLinKey and a default name.
 */
package com.evdedor.Models

data class TemplateTagValue(val tag: String, val gartaLinKey: String, val defaultName: String)
