package app.checkout

/** The screen holding ReturnOrderListFragment: told whether any line has a return quantity. */
interface ReturnOrderHost {
    fun setHasReturnItems(hasReturnItems: Boolean)
}
