// Stand-in for the card-reader SDK's ReactiveReaderUpdateListener type; the SDK is not served.
package com.stripe.core.hardware.reactive.updates

interface ReactiveReaderUpdateListener
