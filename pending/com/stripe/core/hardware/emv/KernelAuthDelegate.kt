/*
 * Gives kernel automators one shared contract for each step of a transaction: the auth request,
 * the auth response, the final data, the result, cancel and reset. Subclasses supply those steps,
 * while doHandleAuthRequest holds the common auth-request logic. That logic parses the TLV blob,
 * maps the 9F39 value to an interface type and hands an AuthRequest to the automator's transaction
 * listener. If parsing or mapping fails, it reports DEVICE_FAILURE and cancels the kernel callback
 * instead.
 */
package com.stripe.core.hardware.emv

import android.util.Log
import kotlinx.coroutines.Deferred

/**
 * Shared handling of kernel authorization requests for [KernelAutomator]s.
 */
internal abstract class KernelAuthDelegate {
  abstract fun handleAuthResponse(
    kernelAutomator: KernelAutomator,
    authResponse: String
  ): Deferred<TransactionResult>

  abstract fun cancel()

  abstract fun handleResult(
    kernelAutomator: KernelAutomator,
    result: TransactionResult.Result
  )

  abstract fun handleAuthRequest(
    kernelAutomator: KernelAutomator,
    tlvBlob: String,
    callbackInterface: CombinedKernelInterface,
    transactionType: TransactionType,
    logTag: String
  )

  abstract fun handleFinalData(opaque: String)

  abstract fun reset()

  /**
   * The listener gets a DEVICE_FAILURE result with null as its second argument before the callback
   * is cancelled. Both failure branches in doHandleAuthRequest end here and then return.
   */
  private fun sendTransactionFailure(
    kernelAutomator: KernelAutomator,
    callbackInterface: CombinedKernelInterface
  ) {
    kernelAutomator.transactionListener.handleTransactionResult(
      TransactionResult(TransactionResult.Result.DEVICE_FAILURE, null)
    )

    callbackInterface.cancel()
  }

  /**
   * onSuccess runs on the automator only after the listener has received the request. Neither
   * failure path calls it.
   */
  protected fun doHandleAuthRequest(
    kernelAutomator: KernelAutomator,
    tlvBlob: String,
    callbackInterface: CombinedKernelInterface,
    transactionType: TransactionType,
    tag: String,
    onSuccess: KernelAutomator.() -> Unit = {}
  ) {
    val tlvMap = TlvMap.toTlvMap(tlvBlob)

    if (tlvMap == null) {
      Log.w(tag, "EMV blob was unable to be parsed")
      sendTransactionFailure(kernelAutomator, callbackInterface)
      return
    }

    // 9F39: POS entry mode
    val entryMode = tlvMap["9F39"]
    // For example, "05" gives CONTACT, and "07" or "91" gives CONTACTLESS. A missing tag or any
    // other value gives null, which leads to failure.
    val interfaceType = when (entryMode) {
      "05" -> InterfaceType.CONTACT
      "07", "91" -> InterfaceType.CONTACTLESS
      else -> null
    }

    if (interfaceType == null) {
      Log.w(tag, "Received unknown entry mode of $entryMode")
      sendTransactionFailure(kernelAutomator, callbackInterface)
      return
    }

    // The request carries the raw tlvBlob string, not the parsed map, along with the source type
    // read from the map.
    val authRequest = AuthRequest(
      transactionType,
      interfaceType,
      tlvMap.getSourceType(),
      tlvBlob,
      callbackInterface
    )
    kernelAutomator.transactionListener.handleAuthRequest(authRequest)
    onSuccess(kernelAutomator)
  }
}
