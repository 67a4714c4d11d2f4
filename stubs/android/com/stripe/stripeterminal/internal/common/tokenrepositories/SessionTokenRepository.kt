// Stand-in for the card-reader SDK's SessionTokenRepository type; the SDK is not served.
package com.stripe.stripeterminal.internal.common.tokenrepositories

interface SessionTokenRepository
