/*
 * Implements OrderDetailAdapter.OrderDetailListener while declaring no members, so it uses only
 * what the interface itself provides.
 */
package app.orders;

import adapters.OrderDetailAdapter;

public final class EmptyDiscountListener implements OrderDetailAdapter.OrderDetailListener {
}
