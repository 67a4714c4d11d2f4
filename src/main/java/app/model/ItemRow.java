/*
 * A list row of view type 1 that carries one PaymentDetails item, which is set and read through
 * its accessors.
 */
package app.model;

import app.detail.PaymentDetails;

public final class ItemRow extends BaseRow {
    private PaymentDetails item;

    @Override
    public int getViewType() {
        return 1;
    }

    public final PaymentDetails getItem() {
        return this.item;
    }

    public final void setItem(PaymentDetails item) {
        this.item = item;
    }
}
