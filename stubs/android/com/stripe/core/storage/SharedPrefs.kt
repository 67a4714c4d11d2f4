// Stand-in for the card-reader SDK's SharedPrefs type; the SDK is not served.
package com.stripe.core.storage

interface SharedPrefs
