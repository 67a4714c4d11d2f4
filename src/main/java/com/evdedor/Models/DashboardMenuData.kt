/*
 * Names a menu and copies the given items into its own mutable ArrayList.
 */
package com.evdedor.Models

class DashboardMenuData(val menuName: String, list: List<SlidingMenuModel>) {
    val list = ArrayList(list)
}
