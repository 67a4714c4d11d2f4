package com.evdedor.stripepayment.data

/** The reply of "connection_tokens": the secret the card reader connects with. */
data class ConnectionToken(val secret: String?)
