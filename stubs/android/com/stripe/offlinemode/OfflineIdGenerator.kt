// Stand-in for the card-reader SDK's OfflineIdGenerator type; the SDK is not served.
package com.stripe.offlinemode

interface OfflineIdGenerator
