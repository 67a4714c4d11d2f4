// Stand-in for the card-reader SDK's kernel controller; the SDK is not served.
package com.stripe.core.bbpos.hardware.emv

import com.stripe.core.bbpos.hardware.api.DeviceControllerWrapper
import dagger.Lazy

class BbposKernelController(val deviceController: Lazy<DeviceControllerWrapper>)
