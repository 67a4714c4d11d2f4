// Stand-in for the card-reader SDK's Dagger qualifiers; the SDK is not served.
package com.stripe.core.dagger

import javax.inject.Qualifier

@Qualifier @Retention(AnnotationRetention.RUNTIME) annotation class IO

@Qualifier @Retention(AnnotationRetention.RUNTIME) annotation class IsNetworkAvailable
