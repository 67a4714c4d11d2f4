/*
 * Wraps a trimmed string in single quotes; for example, "  ab " becomes 'ab'.
 */
package app.dashboard

internal object QuotedTrimFunction : (String) -> CharSequence {
    override operator fun invoke(str: String): CharSequence {
        return "'" + str.trim() + "'"
    }
}
