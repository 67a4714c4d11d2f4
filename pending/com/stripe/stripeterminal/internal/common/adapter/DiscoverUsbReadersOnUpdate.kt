/*
 * Passes the updated reader list to the discovery operation's listener, and hands any exception
 * that the listener throws to the adapter's unexpected-failure handler.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.stripeterminal.external.models.Reader

/**
 * Helper function to modularize on update callback
 */
private fun onUpdateDiscoveredReadersBlock(
    discoverUsbReadersOperation: BbposUsbAdapterLegacy.DiscoverUsbReadersOperation,
    returnList: List<Reader>,
    bbposUsbAdapterLegacy: BbposUsbAdapterLegacy
) {
    try {
        discoverUsbReadersOperation.listener.onUpdateDiscoveredReaders(
            returnList
        )
    } catch (ex: Exception) {
        // The exception is not rethrown, so the caller carries on normally.
        bbposUsbAdapterLegacy.onUnexpectedFailure(ex)
    }
}
