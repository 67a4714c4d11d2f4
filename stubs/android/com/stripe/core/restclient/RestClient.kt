// Stand-in for the card-reader SDK's RestClient type; the SDK is not served.
package com.stripe.core.restclient

interface RestClient
