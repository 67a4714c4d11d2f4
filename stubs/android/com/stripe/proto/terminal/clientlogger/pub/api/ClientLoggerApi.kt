// Stand-in for the card-reader SDK's client logger API; the SDK is not served.
package com.stripe.proto.terminal.clientlogger.pub.api

interface ClientLoggerApi
