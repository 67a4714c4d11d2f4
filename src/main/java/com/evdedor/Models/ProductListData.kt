/*
 * Pairs a product list with a mutable selected position; equality compares both.
 */
package com.evdedor.Models

data class ProductListData(
    var selectedPos : Int,
    val list : ArrayList<ProductListModel>
)
