// Stand-in for the card-reader SDK's authenticated REST client; the SDK is not served.
package com.stripe.core.transaction

import com.stripe.core.restclient.RestClient
import com.stripe.proto.model.rest.UserAgent
import javax.inject.Provider

class AuthenticatedRestClient(val restClient: RestClient, val userAgent: Provider<UserAgent>, val transactionRepository: TransactionRepository)
