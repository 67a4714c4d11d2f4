/*
 * Gives items of view type 0 one grid span and every other view type two.
 */
package com.evdedor.Invoice

import androidx.recyclerview.widget.GridLayoutManager
import app.adapter.DetailHeaderAdapter

class InvoiceSpanSizeLookup (private val adapter: DetailHeaderAdapter

    ): GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return if (adapter.getItemViewType(position) == 0) 1 else 2
    }
}
