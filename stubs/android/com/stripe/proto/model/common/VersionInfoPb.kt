// Stand-in for the card-reader SDK's version message; the SDK is not served.
package com.stripe.proto.model.common

data class VersionInfoPb(val client_type: ClientType, val client_version: String) {
    enum class ClientType { UNKNOWN, ANDROID_SDK }
}
