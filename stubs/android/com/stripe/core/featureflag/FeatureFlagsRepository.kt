// Stand-in for the card-reader SDK's FeatureFlagsRepository type; the SDK is not served.
package com.stripe.core.featureflag

interface FeatureFlagsRepository
