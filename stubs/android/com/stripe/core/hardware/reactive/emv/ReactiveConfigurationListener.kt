// Stand-in for the card-reader SDK's ReactiveConfigurationListener type; the SDK is not served.
package com.stripe.core.hardware.reactive.emv

interface ReactiveConfigurationListener
