/*
 * Menu item that exposes its title as preferenceKey and its details text as defaultName.
 */
package com.evdedor.Models

class SlidingMenuModel(title: String, val image: Int, showDetails: String) {
    val preferenceKey = title
    val defaultName = showDetails
}
