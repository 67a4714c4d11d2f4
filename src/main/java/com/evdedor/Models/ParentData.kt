/*
 * Expandable group made of an optional title, a list of children, an integer type, and an expanded
 * flag that starts false.
 */
package com.evdedor.Models

class ParentData(
    var parentTitle: String? = null,
    var subList: List<ChildData> = ArrayList(),
    var type: Int = 0,
    var isExpanded: Boolean = false
)
