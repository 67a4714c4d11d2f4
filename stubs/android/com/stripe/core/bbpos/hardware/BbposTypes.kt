// Stand-in for the card-reader SDK's reader hardware types; the SDK is not served.
package com.stripe.core.bbpos.hardware

interface BbposPaymentCollectionListener
interface BbposReaderInfoFactory
interface DeviceListenerRegistry
