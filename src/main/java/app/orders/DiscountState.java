package app.orders;

/** The cart discount chosen in the POS (DiscountActivity, req 23), read by the cart and the payment. */
public class DiscountState {
    public static String discountPk = "";
}
