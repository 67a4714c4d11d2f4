// Stand-in for the card-reader SDK's NetworkStatus type; the SDK is not served.
package com.stripe.stripeterminal.external.models

interface NetworkStatus
