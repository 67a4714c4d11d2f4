/*
 * Immutable set of template style values. Font, colors, paper size, scaling, alignment, page and
 * border settings are held as strings, along with the template name. Four int values hold top,
 * bottom, left and right.
 */
package com.evdedor.Models

data class TemplateStyle(
    val fontName: String,
    val fontSize: String,
    val fontColor: String,
    val lineColor: String,
    val fillColor: String,
    val fillTextColor: String,
    val paperSize: String,
    val scallingType: String,
    val horizontalAlignment: String,
    val verticalAlignment: String,
    val fullPDFPage: String,
    val outer_border: String,
    val templateName: String,
    val top: Int,
    val bottom: Int,
    val left: Int,
    val right: Int
)
