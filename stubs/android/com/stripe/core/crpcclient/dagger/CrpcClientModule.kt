// Stand-in for the card-reader SDK's cRPC client module; the SDK is not served.
package com.stripe.core.crpcclient.dagger

import com.stripe.proto.model.common.VersionInfoPb

object CrpcClientModule {
    fun provideVersionInfoPb(clientType: VersionInfoPb.ClientType, versionName: String) = VersionInfoPb(clientType, versionName)
}
