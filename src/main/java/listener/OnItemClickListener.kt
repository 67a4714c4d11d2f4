package listener

/** Tap on the row at [position] of a menu list. */
interface OnItemClickListener {
    fun onItemClick(position: Int)
}
