/*
 * Three fixed choices: descending, ascending, or no ordering at all.
 */
package app.detail

sealed class OrderMode {
    object DescendingOrder : OrderMode()
    object AscendingOrder : OrderMode()
    object NoOrder : OrderMode()
}
