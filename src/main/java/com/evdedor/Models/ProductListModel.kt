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
    var showOnIap = ""
    var limit = Limit()

    class Limit {
        var users = ""
        var company = ""
        var contact = ""
    }
}
