// Stand-in for the card-reader SDK's UsbPermissionReceiverManager type; the SDK is not served.
package com.stripe.stripeterminal.internal.common.usb

interface UsbPermissionReceiverManager
