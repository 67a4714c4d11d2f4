/*
 * Read-only extension properties that give the checkout list binding's views and the scanner
 * fragment's three values other names. Each getter returns the underlying member on every read and
 * stores nothing of its own.
 */
package app.orders

import app.databinding.CheckoutListBinding
import app.template.settings.ScannerFragment

// PosFragment's names for CheckoutListBinding's views and ScannerFragment's number format triple.
internal val CheckoutListBinding.itemQuickSale get() = searchView
internal val CheckoutListBinding.layoutSearch get() = relativeToolbar
internal val CheckoutListBinding.layoutCheckoutBar get() = layoutTotal
internal val CheckoutListBinding.tvCheckout get() = tvProducts
internal val CheckoutListBinding.layoutCart get() = targetView
internal val ScannerFragment.taxType get() = firstValue
internal val ScannerFragment.decSeparator get() = secondValue
internal val ScannerFragment.thousandSeparator get() = thirdValue
