// Stand-in for the card-reader SDK's observability message; the SDK is not served.
package com.stripe.proto.terminal.clientlogger.pub.message.observability_schema

class ObservabilityData
