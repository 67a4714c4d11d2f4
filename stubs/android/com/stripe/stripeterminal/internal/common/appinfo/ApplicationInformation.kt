// Stand-in for the card-reader SDK's ApplicationInformation type; the SDK is not served.
package com.stripe.stripeterminal.internal.common.appinfo

interface ApplicationInformation
