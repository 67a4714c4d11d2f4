/*
 * Gives ItemParcel a second name, CategoryItem, with no separate type.
 */
package app.detail

typealias CategoryItem = ItemParcel
