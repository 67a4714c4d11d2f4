// Stand-in for the card-reader SDK's EventLoggers type; the SDK is not served.
package com.stripe.core.paymentcollection.metrics

interface EventLoggers
