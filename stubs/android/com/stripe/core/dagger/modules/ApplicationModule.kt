// Stand-in for the card-reader SDK's application module; the SDK is not served.
package com.stripe.core.dagger.modules

import android.content.ContentResolver
import android.content.Context

class ApplicationModule(private val context: Context) {
    fun provideContentResolver(): ContentResolver = context.contentResolver
}
