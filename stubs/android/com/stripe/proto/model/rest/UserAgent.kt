// Stand-in for the card-reader SDK's user agent message; the SDK is not served.
package com.stripe.proto.model.rest

class UserAgent
