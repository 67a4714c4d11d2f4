/*
 * Rounds a double to the nearest int with halves going up: 2.5 gives 3, and -2.5 gives -2.
 */
package app.util;

public class MathUtils {
    public static int roundToInt(double v) { return (int) Math.round(v); }
}
