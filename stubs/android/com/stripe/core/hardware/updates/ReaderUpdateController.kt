// Stand-in for the card-reader SDK's ReaderUpdateController type; the SDK is not served.
package com.stripe.core.hardware.updates

interface ReaderUpdateController
