// Stand-in for the card-reader SDK's string helpers; the SDK is not served.
package com.stripe.core.strings

/** "abc" becomes "\"abc\"", the form WifiManager uses for SSIDs. */
fun String.surroundInDoubleQuotes() = "\"" + this + "\""
