// Stand-in for the card-reader SDK's reader status listener; the SDK is not served.
package com.stripe.core.hardware.reactive.status

interface ReactiveReaderStatusListener
