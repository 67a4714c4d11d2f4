// Stand-in for the card-reader SDK's public API: not served; a reader is a device.
package com.stripe.stripeterminal.log

enum class LogLevel { NONE, ERROR, WARNING, INFO, VERBOSE }
