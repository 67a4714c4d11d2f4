// Stand-in for the card-reader SDK's ProxyOfflineListener type; the SDK is not served.
package com.stripe.stripeterminal.internal.common.callable

interface ProxyOfflineListener
