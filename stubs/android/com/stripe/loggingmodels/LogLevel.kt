// Stand-in for the card-reader SDK's log level; the SDK is not served.
package com.stripe.loggingmodels

enum class LogLevel { NONE, VERBOSE }
