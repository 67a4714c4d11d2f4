/*
 * Payment image entry with a fixed id, name, path and library flag, plus a selection flag that can
 * change.
 */
package com.evdedor.Models

class PaymentMethodImagesModel(val payment_id: Int, val name: String, val image_path: String, val show_in_lib: Int) {
    var isSelected = false
}
