// Stand-in for the card-reader SDK's TerminalStatusManager type; the SDK is not served.
package com.stripe.stripeterminal.internal.common

interface TerminalStatusManager
