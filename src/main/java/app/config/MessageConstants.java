/*
 * Returns one fixed format string with a single %s placeholder.
 */
package app.config;

public class MessageConstants {
    public static String getMessageFormat() { return "%s report"; }
}
