package app.detail;

/** Amount arithmetic on stored (text) amounts. */
public class AmountUtils {
    public static double difference(double amount, String minus) { return Math.abs(amount - AppUtils.num(minus)); }
}
