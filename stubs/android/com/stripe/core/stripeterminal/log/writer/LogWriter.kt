// Stand-in for the card-reader SDK's log writers; the SDK is not served.
package com.stripe.core.stripeterminal.log.writer

import com.stripe.loggingmodels.LogLevel

interface LogWriter
class TerminalLogWriter(val logLevel: LogLevel, val logWriter: LogWriter) : LogWriter
