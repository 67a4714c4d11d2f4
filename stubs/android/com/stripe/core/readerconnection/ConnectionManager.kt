// Stand-in for the card-reader SDK's ConnectionManager type; the SDK is not served.
package com.stripe.core.readerconnection

interface ConnectionManager
