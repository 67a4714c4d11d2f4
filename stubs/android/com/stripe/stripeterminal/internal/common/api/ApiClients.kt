// Stand-in for the card-reader SDK's ApiClient / PosInfoFactory types; the SDK is not served.
package com.stripe.stripeterminal.internal.common.api

interface ApiClient
interface PosInfoFactory
