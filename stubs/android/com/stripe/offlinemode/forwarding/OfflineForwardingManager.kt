// Stand-in for the card-reader SDK's OfflineForwardingManager type; the SDK is not served.
package com.stripe.offlinemode.forwarding

interface OfflineForwardingManager
