// Stand-in for the card-reader SDK's ProxyResourceRepository type; the SDK is not served.
package com.stripe.stripeterminal.internal.common.resourcerepository

interface ProxyResourceRepository
