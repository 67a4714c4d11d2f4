// Stand-in for the card-reader SDK's ReaderInfoController type; the SDK is not served.
package com.stripe.core.hardware

interface ReaderInfoController
