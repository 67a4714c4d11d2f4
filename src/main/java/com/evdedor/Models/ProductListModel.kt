/*
 * Describes one plan product. Its text fields default to empty, a nested Limit holds user, company
 * and contact limits as text, and position is marked transient.
 */
package com.evdedor.Models

class ProductListModel {
    var productId = ""
    var title = ""
    var desc = ""
    var price = ""
    var monthlyEffectivePrice = ""
    var durartion = ""
    var list_order = ""
    var planGroup = ""
    var planGroupPos = ""
    var status = ""
    var platform = ""
    var expire_date = ""
    var otherPlatformStatus = ""
    var showOnIap = ""
    var limit = Limit()
    /** Index in the plan screen's flat list (set there, not served). */
    @Transient var position = 0
    /**
     * Read-only alias that always returns title.
     */
    val name: String get() = title

    class Limit {
        var users = ""
        var company = ""
        var contact = ""
    }
}
