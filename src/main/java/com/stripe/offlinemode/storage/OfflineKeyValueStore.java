/*
 * Contract for saving, reading, observing through a StateFlow and clearing a saved account id.
 */
package com.stripe.offlinemode.storage;

import kotlinx.coroutines.flow.StateFlow;

public interface OfflineKeyValueStore {
    void saveAccountId(String accountId);

    StateFlow<String> getSavedAccountIdStateFlow();

    String getAccountId();

    void clear();
}
